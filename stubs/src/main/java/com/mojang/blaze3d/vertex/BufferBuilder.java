// Stand-in for Mojang's BufferBuilder: counts the vertices it is given and draws nothing (no GPU here), so this project runs here without the game.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;
    private boolean building;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        building = true;
        vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(vertices);
    }

    public boolean building() { return building; }

    @Override
    public VertexConsumer vertex(double x, double y, double z) { return this; }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer m_7421_(float u, float v) { return this; }

    @Override
    public VertexConsumer overlayCoords(int u, int v) { return this; }

    @Override
    public VertexConsumer uv2(int u, int v) { return this; }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }

    @Override
    public void m_5752_() { vertices++; }

    public record RenderedBuffer(int vertexCount) {}
}
