/*
 * Carries everything the client needs to show another player's profile: identity, leaderboard
 * standing, online state, colour, menu look and showcased skin, then collection stats and first
 * and last seen times. encode writes the fields in declaration order, with fixed length limits on
 * the strings. decode reads them back in exactly that order, and handle passes the packet to
 * ClientPacketHandler.handleProfile on the client thread. Any new field must be written and read
 * at the same position in both methods.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.client.ClientPacketHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C пакет: данные для просмотра профиля другого игрока.
 */
public class ProfileDataPacket {

    public final UUID id;
    public final String name;
    public final String tag;
    public final int points;
    public final int place;
    public final boolean online;
    public final int color;
    public final String pano;
    public final String gun;
    public final String skin;
    public final String tex;

    // === Статистика/метаданные ===
    public final boolean hasStats;
    public final int skinsTotal;
    public final int skinsUnique;
    /** Разбивка по рарности, 4 значения. */
    public final int[] rarity;
    public final int knives;
    public final int knivesTotal;
    public final String mvpKit;
    public final long firstSeen;
    public final long lastSeen;

    public ProfileDataPacket(UUID id, String name, String tag, int points, int place,
                             boolean online, int color, String pano, String gun, String skin, String tex,
                             boolean hasStats, int skinsTotal, int skinsUnique, int[] rarity,
                             int knives, int knivesTotal, String mvpKit, long firstSeen, long lastSeen) {
        this.id = id; this.name = name; this.tag = tag;
        this.points = points; this.place = place;
        this.online = online; this.color = color;
        this.pano = pano; this.gun = gun; this.skin = skin; this.tex = tex;
        this.hasStats = hasStats; this.skinsTotal = skinsTotal; this.skinsUnique = skinsUnique;
        this.rarity = rarity; this.knives = knives; this.knivesTotal = knivesTotal;
        this.mvpKit = mvpKit; this.firstSeen = firstSeen; this.lastSeen = lastSeen;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(id);
        buf.m_130072_(name, 64);
        buf.m_130072_(tag, 64);
        buf.m_130130_(points);
        buf.m_130130_(place);
        buf.writeBoolean(online);
        buf.m_130130_(color);
        buf.m_130072_(pano, 40);
        buf.m_130072_(gun, 64);
        buf.m_130072_(skin, 128);
        // tex has the largest limit here, 1 << 12 = 4096, well above the 40 to 128 used for the
        // other strings; decode passes the same limit.
        buf.m_130072_(tex, 1 << 12);
        buf.writeBoolean(hasStats);
        buf.m_130130_(skinsTotal);
        buf.m_130130_(skinsUnique);
        // Exactly four rarity values follow, with no count prefix, matching the fixed loop in
        // decode.
        for (int i = 0; i < 4; i++) buf.m_130130_(rarity[i]);
        buf.m_130130_(knives);
        buf.m_130130_(knivesTotal);
        buf.m_130072_(mvpKit, 64);
        buf.writeLong(firstSeen);
        buf.writeLong(lastSeen);
    }

    public static ProfileDataPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        String name = buf.m_130136_(64);
        String tag = buf.m_130136_(64);
        int points = buf.m_130242_();
        int place = buf.m_130242_();
        boolean online = buf.readBoolean();
        int color = buf.m_130242_();
        String pano = buf.m_130136_(40);
        String gun = buf.m_130136_(64);
        String skin = buf.m_130136_(128);
        String tex = buf.m_130136_(1 << 12);
        boolean hasStats = buf.readBoolean();
        int skinsTotal = buf.m_130242_();
        int skinsUnique = buf.m_130242_();
        // decode always builds a fresh four-element array, so on the client rarity always has
        // length 4.
        int[] rarity = new int[4];
        for (int i = 0; i < 4; i++) rarity[i] = buf.m_130242_();
        int knives = buf.m_130242_();
        int knivesTotal = buf.m_130242_();
        String mvp = buf.m_130136_(64);
        long first = buf.readLong();
        long last = buf.readLong();
        return new ProfileDataPacket(id, name, tag, points, place, online, color, pano, gun, skin, tex,
                hasStats, skinsTotal, skinsUnique, rarity, knives, knivesTotal, mvp, first, last);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.handleProfile(this)));
        ctx.get().setPacketHandled(true);
    }
}
