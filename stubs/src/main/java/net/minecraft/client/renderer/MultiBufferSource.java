// Stand-in for Minecraft 1.20.1's MultiBufferSource: one counting buffer per render type, drawn as nothing, so this project runs here without the game.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return open.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder();
                // Every type is begun as quads with no format here, unlike Minecraft, which uses
                // the type's own mode and format.
                b.m_166779_(VertexFormat.Mode.QUADS, null);
                return b;
            });
        }

        public void m_109911_() {
            for (RenderType t : new java.util.ArrayList<>(open.keySet())) m_109912_(t);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = open.remove(type);
            if (b != null) BufferUploader.m_231202_(b.m_231175_());
        }
    }
}
