// Stand-in for Forge's ModLoadingContext, so this project runs here without the game.
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() {
        // This stub throws when no container is set, where Forge falls back to the Minecraft
        // container.
        if (active == null) throw new IllegalStateException("No mod is being loaded");
        return active;
    }

    public void setActiveContainer(ModContainer container) { active = container; }

    public String getActiveNamespace() { return active == null ? "minecraft" : active.getModId(); }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getActiveContainer().getModId()));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, getActiveContainer().getModId(), fileName));
    }
}
