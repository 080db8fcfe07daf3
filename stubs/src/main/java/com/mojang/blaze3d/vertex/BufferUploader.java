// Stand-in for Mojang's BufferUploader: nothing is uploaded (no GPU here), so this project runs here without the game.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static long drawn;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { drawn += buffer.vertexCount(); }

    public static long verticesDrawn() { return drawn; }
}
