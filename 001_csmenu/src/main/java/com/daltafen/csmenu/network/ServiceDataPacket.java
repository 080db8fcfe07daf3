/*
 * Sends the player's own Service Record state to the client: level, XP progress, year, next tier,
 * whether a claim is available, the owned medals, and the equipped and claimed medal ids. encode
 * writes the scalars first, then the medal list as a count plus entries, then the two ids. decode
 * reads them in that order, and handle hands the result to ClientPacketHandler.handleServiceData
 * on the client.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: личные данные Service Record.
 */
public class ServiceDataPacket {

    public final int level;
    public final int xp;
    public final int xpPerLevel;
    public final int year;
    public final int nextTier;
    public final boolean canClaim;
    public final List<String> medals;
    public final String equipped;
    public final String claimed;

    public ServiceDataPacket(int level, int xp, int xpPerLevel, int year, int nextTier,
                             boolean canClaim, List<String> medals, String equipped, String claimed) {
        this.level = level;
        this.xp = xp;
        this.xpPerLevel = xpPerLevel;
        this.year = year;
        this.nextTier = nextTier;
        this.canClaim = canClaim;
        this.medals = medals;
        this.equipped = equipped;
        this.claimed = claimed;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(level);
        buf.m_130130_(xp);
        buf.m_130130_(xpPerLevel);
        buf.m_130130_(year);
        buf.m_130130_(nextTier);
        buf.writeBoolean(canClaim);
        buf.m_130130_(medals.size());
        for (String m : medals) buf.m_130072_(m, 64);
        buf.m_130072_(equipped, 64);
        buf.m_130072_(claimed, 64);
    }

    public static ServiceDataPacket decode(FriendlyByteBuf buf) {
        // Comma-separated declarations initialise left to right, so level, xp and per take the
        // first three values in the order encode wrote them.
        int level = buf.m_130242_(), xp = buf.m_130242_(), per = buf.m_130242_();
        int year = buf.m_130242_(), next = buf.m_130242_();
        boolean can = buf.readBoolean();
        int n = buf.m_130242_();
        List<String> medals = new ArrayList<>(n);
        for (int i = 0; i < n; i++) medals.add(buf.m_130136_(64));
        // These constructor arguments are read left to right, so equipped gets the first string
        // after the medal list and claimed gets the second.
        return new ServiceDataPacket(level, xp, per, year, next, can, medals,
                buf.m_130136_(64), buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleServiceData(this)));
        ctx.get().setPacketHandled(true);
    }
}
