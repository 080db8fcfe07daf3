/*
 * Carries one shot from server to client: shooter entity id, start and end points, speed, tracer
 * flag, camera kick and two spray values. encode and decode must keep the same field sequence,
 * because Net sends the bytes as message 0. handle queues ClientEffects.onShot for the main thread
 * and runs it only on the client dist.
 */
package com.zalvabex;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** One shot, sent to clients for bullet tracers + camera kick. */
public final class ShotPacket {
    public final int shooterId;
    public final Vec3 start, end;
    public final float speed;
    public final boolean tracer;
    /** Camera kick for this shot. */
    public final float kick;
    /** Vertical spray value for this shot. */
    public final float sprayUp;
    /** Horizontal spray value for this shot. */
    public final float sprayRight;

    public ShotPacket(int shooterId, Vec3 start, Vec3 end, float speed, boolean tracer,
                      float kick, float sprayUp, float sprayRight) {
        this.shooterId = shooterId;
        this.start = start;
        this.end = end;
        this.speed = speed;
        this.tracer = tracer;
        this.kick = kick;
        this.sprayUp = sprayUp;
        this.sprayRight = sprayRight;
    }

    /**
     * This order is the wire format. decode reads the same sequence, so any change must touch both
     * methods together.
     */
    public static void encode(ShotPacket p, FriendlyByteBuf b) {
        // shooterId is written with m_130130_ and read back with m_130242_ in decode, so those two
        // calls must stay paired.
        b.m_130130_(p.shooterId);
        b.writeDouble(p.start.f_82479_); b.writeDouble(p.start.f_82480_); b.writeDouble(p.start.f_82481_);
        b.writeDouble(p.end.f_82479_); b.writeDouble(p.end.f_82480_); b.writeDouble(p.end.f_82481_);
        b.writeFloat(p.speed);
        b.writeBoolean(p.tracer);
        b.writeFloat(p.kick);
        b.writeFloat(p.sprayUp);
        b.writeFloat(p.sprayRight);
    }

    public static ShotPacket decode(FriendlyByteBuf b) {
        int id = b.m_130242_();
        Vec3 s = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
        Vec3 e = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
        float speed = b.readFloat();
        boolean tracer = b.readBoolean();
        float kick = b.readFloat();
        float sprayUp = b.readFloat();
        float sprayRight = b.readFloat();
        return new ShotPacket(id, s, e, speed, tracer, kick, sprayUp, sprayRight);
    }

    public static void handle(ShotPacket p, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the call off the network thread. The nested supplier means
        // ClientEffects is only referenced when running on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientEffects.onShot(p)));
        // Marking the packet handled here happens right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
