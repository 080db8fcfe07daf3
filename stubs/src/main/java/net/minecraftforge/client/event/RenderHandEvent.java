// Stand-in for Forge's RenderHandEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class RenderHandEvent extends Event {
    private final InteractionHand hand;
    private final PoseStack poseStack;
    private final MultiBufferSource buffers;
    private final int packedLight;
    /**
     * The last three have no getters here, unlike Forge's getInterpolatedPitch, getSwingProgress
     * and getEquipProgress.
     */
    private final float partialTick, interpolatedPitch, swingProgress, equipProgress;
    private final ItemStack stack;

    public RenderHandEvent(InteractionHand hand, PoseStack poseStack, MultiBufferSource buffers, int packedLight, float partialTick,
                           float interpolatedPitch, float swingProgress, float equipProgress, ItemStack stack) {
        this.hand = hand; this.poseStack = poseStack; this.buffers = buffers; this.packedLight = packedLight;
        this.partialTick = partialTick; this.interpolatedPitch = interpolatedPitch; this.swingProgress = swingProgress;
        this.equipProgress = equipProgress; this.stack = stack;
    }

    public InteractionHand getHand() { return hand; }

    public PoseStack getPoseStack() { return poseStack; }

    public MultiBufferSource getMultiBufferSource() { return buffers; }

    public int getPackedLight() { return packedLight; }

    public float getPartialTick() { return partialTick; }

    public ItemStack getItemStack() { return stack; }
}
