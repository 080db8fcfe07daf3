// Stand-in for Forge's RenderNameTagEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

@Event.HasResult
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    /**
     * Never readable here; Forge returns it from getOriginalContent.
     */
    private final Component originalContent;
    private Component content;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;
    private final float partialTick;

    public RenderNameTagEvent(Entity entity, Component content, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float partialTick) {
        this.entity = entity; this.originalContent = content; this.content = content; this.poseStack = poseStack;
        this.buffers = buffers; this.packedLight = packedLight; this.partialTick = partialTick;
    }

    public Entity getEntity() { return entity; }

    public Component getContent() { return content; }

    public void setContent(Component c) { content = c; }

    public PoseStack getPoseStack() { return poseStack; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return packedLight; }

    public float getPartialTick() { return partialTick; }
}
