// Stand-in for Mojang's Window: a 1920x1080 framebuffer at GUI scale 2, so this project runs here without the game.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 1920, height = 1080;
    private double guiScale = 2;

    public int m_85441_() { return width; }

    public int m_85442_() { return height; }

    public double m_85449_() { return guiScale; }

    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    public int m_85446_() { return (int) Math.ceil(height / guiScale); }

    public long getWindow() { return 1L; }

    public void setGuiScale(double s) { guiScale = s; }
}
