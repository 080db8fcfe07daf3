/*
 * Tells a client which crosshair config the server holds for it. A leading boolean says whether a
 * tag follows, and the client handler passes either the parsed config or null to
 * ClientState.onSync.
 */
package com.renlelia.net;

import com.renlelia.client.ClientState;
import com.renlelia.config.CrosshairConfig;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncCrosshairPacket {
    private final boolean has;
    private final CompoundTag tag;

    public SyncCrosshairPacket(boolean has, CompoundTag tag) {
        this.has = has;
        this.tag = tag;
    }

    public static void encode(SyncCrosshairPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.has);
        // Nothing follows the flag when has is false, and decode mirrors this by reading a tag
        // only after a true flag.
        if (msg.has) {
            buf.m_130079_(msg.tag);
        }
    }

    public static SyncCrosshairPacket decode(FriendlyByteBuf buf) {
        boolean has = buf.readBoolean();
        CompoundTag t = has ? buf.m_130260_() : null;
        // has stays true only when the flag was set and a tag was actually read, so a flagged
        // packet whose tag reads as null is treated as having no config.
        return new SyncCrosshairPacket(has && t != null, t);
    }

    public static void handle(SyncCrosshairPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // DistExecutor runs the inner lambda only on the client side, so ClientState is never
        // touched on a dedicated server.
        c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            ClientState.onSync(msg.has ? CrosshairConfig.fromTag(msg.tag) : null);
        }));
        c.setPacketHandled(true);
    }
}
