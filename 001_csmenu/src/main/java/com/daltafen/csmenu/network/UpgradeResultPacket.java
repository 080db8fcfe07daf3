/*
 * Reports the outcome of an upgrade request back to the client, along with the values the client
 * uses to animate the wheel. encode writes acceptance, message, outcome, chance, landing angle,
 * duration, mode and target id in that order. decode reads them back in the same order through the
 * constructor's argument list. handle hands the packet to ClientPacketHandler.handleUpgradeResult
 * on the client main thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S2C: the outcome of an upgrade request and how the client animates it. */
public class UpgradeResultPacket {

    /** Whether the server accepted the request. */
    public final boolean ok;
    public final String message;

    /**
     * Distinct from ok, which is documented as the server's acceptance. Both flags are sent every
     * time, whatever their values.
     */
    public final boolean success;
    public final float chance;
    /** Final wheel rotation the animation lands on. */
    public final float landingAngle;
    public final int durationTicks;

    public final int mode;
    public final String targetId;

    public UpgradeResultPacket(boolean ok, String message,
                               boolean success, float chance,
                               float landingAngle, int durationTicks,
                               int mode, String targetId) {
        this.ok = ok;
        this.message = message;
        this.success = success;
        this.chance = chance;
        this.landingAngle = landingAngle;
        this.durationTicks = durationTicks;
        this.mode = mode;
        this.targetId = targetId;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(ok);
        buf.m_130070_(message);
        buf.writeBoolean(success);
        buf.writeFloat(chance);
        buf.writeFloat(landingAngle);
        buf.m_130130_(durationTicks);
        buf.m_130130_(mode);
        buf.m_130070_(targetId);
    }

    public static UpgradeResultPacket decode(FriendlyByteBuf buf) {
        // Both strings are read with m_130277_, matching the m_130070_ used for them in encode.
        // The argument order here must track the write order exactly.
        return new UpgradeResultPacket(buf.readBoolean(), buf.m_130277_(),
                buf.readBoolean(), buf.readFloat(),
                buf.readFloat(), buf.m_130242_(), buf.m_130242_(), buf.m_130277_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleUpgradeResult(this)));
        ctx.get().setPacketHandled(true);
    }
}
