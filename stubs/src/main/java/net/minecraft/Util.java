// Stand-in for Minecraft 1.20.1's Util, so this project runs here without the game.
package net.minecraft;

import java.io.File;

import standin.Launcher;

public class Util {
    private static final OS PLATFORM = new OS();

    /** Milliseconds from System.nanoTime(), as the game counts them. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    public static OS m_137581_() { return PLATFORM; }

    public static class OS {
        /** Would open the file in the desktop's file browser; here it prints what it would open. */
        public void m_137644_(File file) { Launcher.current().print("[open] " + file.getAbsolutePath()); }
    }
}
