// Stand-in for Mojang's Lighting: light setup does nothing here (no GPU), so this project runs here without the game.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84931_() {}

    public static void m_84930_() {}

    public static void m_166384_() {}
}
