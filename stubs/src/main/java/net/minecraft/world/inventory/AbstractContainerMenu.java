// Stand-in for Minecraft 1.20.1's AbstractContainerMenu, so this project runs here without the game.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private static int nextId = 1;
    public final int containerId;

    protected AbstractContainerMenu(int id) { containerId = id; }

    /**
     * Shared by all players and never wraps, unlike the game's per-player count that runs from 1
     * to 100.
     */
    protected static int nextContainerId() { return nextId++; }

    /** Would send the slots to the client; the stand-in's client reads the server's inventory directly. */
    public void m_38946_() {}
}
