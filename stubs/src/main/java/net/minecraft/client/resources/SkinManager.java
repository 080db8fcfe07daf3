// Stand-in for Minecraft 1.20.1's SkinManager: reads the textures property of a profile; skin images can't be downloaded here, so a skin gets a texture id without art, so this project runs here without the game.
package net.minecraft.client.resources;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** The textures named in the profile's base64 "textures" property. */
    public Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> m_118815_(GameProfile profile) {
        Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> out = new EnumMap<>(MinecraftProfileTexture.Type.class);
        for (Property p : profile.getProperties().get("textures")) {
            JsonObject root = JsonParser.parseString(new String(Base64.getDecoder().decode(p.getValue()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject textures = root.getAsJsonObject("textures");
            if (textures == null) continue;
            for (MinecraftProfileTexture.Type t : MinecraftProfileTexture.Type.values()) {
                JsonObject o = textures.getAsJsonObject(t.name());
                if (o == null) continue;
                Map<String, String> meta = new HashMap<>();
                if (o.has("metadata")) o.getAsJsonObject("metadata").entrySet().forEach(e -> meta.put(e.getKey(), e.getValue().getAsString()));
                out.put(t, new MinecraftProfileTexture(o.get("url").getAsString(), meta));
            }
        }
        return out;
    }

    public ResourceLocation m_118825_(MinecraftProfileTexture texture, MinecraftProfileTexture.Type type) {
        return new ResourceLocation("skins/" + Integer.toHexString(texture.getHash().hashCode()));
    }
}
