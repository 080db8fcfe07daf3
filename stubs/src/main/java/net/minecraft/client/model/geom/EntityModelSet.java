// Stand-in for Minecraft 1.20.1's EntityModelSet: bakes the player model's parts at their rest pose, so this project runs here without the game.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityModelSet {
    /** The player's parts and their pivot points, as the player model lays them out. */
    private static final Object[][] PLAYER = {
        { "head", 0f, 0f }, { "hat", 0f, 0f }, { "body", 0f, 0f }, { "jacket", 0f, 0f },
        { "right_arm", -5f, 2f }, { "left_arm", 5f, 2f }, { "right_sleeve", -5f, 2f }, { "left_sleeve", 5f, 2f },
        { "right_leg", -1.9f, 12f }, { "left_leg", 1.9f, 12f }, { "right_pants", -1.9f, 12f }, { "left_pants", 1.9f, 12f },
        { "ear", 0f, 0f }, { "cloak", 0f, 0f } };

    public ModelPart m_171103_(ModelLayerLocation layer) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (Object[] p : PLAYER) {
            ModelPart part = new ModelPart(Map.of());
            part.f_104200_ = (float) p[1];
            part.f_104201_ = (float) p[2];
            parts.put((String) p[0], part);
        }
        return new ModelPart(parts);
    }
}
