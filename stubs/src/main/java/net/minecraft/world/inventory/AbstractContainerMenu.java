// Stand-in for Minecraft 1.20.1's AbstractContainerMenu, so this project runs here without the game.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private static int nextId = 1;
    public final int containerId;
    private int broadcasts;

    protected AbstractContainerMenu(int id) { containerId = id; }

    protected static int nextContainerId() { return nextId++; }

    /** Sends the slots to the client; the stand-in counts the calls. */
    public void m_38946_() { broadcasts++; }

    public int broadcastCount() { return broadcasts; }
}
