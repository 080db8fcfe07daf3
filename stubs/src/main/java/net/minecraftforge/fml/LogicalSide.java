// Stand-in for Forge's LogicalSide, so this project runs here without the game.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
