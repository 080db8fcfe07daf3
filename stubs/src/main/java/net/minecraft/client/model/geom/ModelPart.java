// Stand-in for Minecraft 1.20.1's ModelPart (a box of a model with its pose; drawn as nothing here), so this project runs here without the game.
package net.minecraft.client.model.geom;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) { this.children = children; }

    public ModelPart getChild(String name) {
        ModelPart p = children.get(name);
        if (p == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return p;
    }

    public void m_104315_(ModelPart other) {
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
    }

    /** Would draw the boxes; the stand-in only walks the parts. */
    public void render(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_) return;
        for (ModelPart c : children.values()) c.render(pose, vc, light, overlay, r, g, b, a);
    }
}
