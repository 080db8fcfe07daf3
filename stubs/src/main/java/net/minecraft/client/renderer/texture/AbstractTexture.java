// Stand-in for Minecraft 1.20.1's AbstractTexture (no GPU: an id and a filter flag), so this project runs here without the game.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 1;
    private int id = -1;
    protected boolean blur, mipmap;

    public int m_117963_() {
        if (id == -1) id = nextId++;
        return id;
    }

    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void m_117966_() { m_117963_(); }

    public void releaseId() { id = -1; }

    @Override
    public void close() { releaseId(); }
}
