// Stand-in for Forge's FMLPaths, so this project runs here without the game.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");

    private static Path gameDir = Path.of("run").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path p = relative.isEmpty() ? gameDir : gameDir.resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException ignored) {
        }
        return p;
    }

    /** Set by the launcher at boot. */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath(); }
}
