// Stand-in for Minecraft 1.20.1's TextureManager, so this project runs here without the game.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

import standin.Classpath;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> dynamicCounters = new HashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture tex) {
        AbstractTexture old = textures.put(id, tex);
        if (old != null && old != tex) old.close();
    }

    public ResourceLocation register(String prefix, DynamicTexture tex) {
        int n = dynamicCounters.merge(prefix, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation(String.format(java.util.Locale.ROOT, "dynamic/%s_%d", prefix, n));
        m_118495_(id, tex);
        return id;
    }

    /** The texture; a resource-pack texture that was never loaded is created on demand (without art). */
    public AbstractTexture m_118506_(ResourceLocation id) { return textures.computeIfAbsent(id, SimpleTexture::new); }

    public void m_118513_(ResourceLocation id) {
        AbstractTexture t = textures.remove(id);
        if (t != null) t.close();
    }

    /** The pixels a texture shows, when they are known: dynamic textures, and PNG art present in the resources. */
    @Nullable
    public NativeImage pixelsOf(ResourceLocation id) {
        try {
            if (textures.get(id) instanceof DynamicTexture d) return d.m_117991_();
        } catch (IllegalStateException e) {
            return null;
        }
        return art.computeIfAbsent(id, TextureManager::readArt).orElse(null);
    }

    private final Map<ResourceLocation, Optional<NativeImage>> art = new HashMap<>();

    private static Optional<NativeImage> readArt(ResourceLocation id) {
        try (InputStream in = Classpath.loader().getResourceAsStream("assets/" + id.m_135827_() + "/" + id.m_135815_())) {
            return in == null ? Optional.empty() : Optional.of(NativeImage.m_85058_(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
