// Stand-in for Minecraft 1.20.1's Overlay (the resource-loading overlay; never shown here), so this project runs here without the game.
package net.minecraft.client.gui.screens;

public abstract class Overlay {}
