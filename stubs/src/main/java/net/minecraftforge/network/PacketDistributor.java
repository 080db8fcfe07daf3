// Stand-in for Forge's PacketDistributor, so this project runs here without the game.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** Players within this distance of an entity track it. */
    public static final double TRACKING_RANGE = 128;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((s, p) -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((s, v) -> new ArrayList<>(s.m_6846_().m_11314_()));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((s, e) -> tracking(s, e.get(), false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((s, e) -> tracking(s, e.get(), true));

    private final java.util.function.BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> resolver;

    private PacketDistributor(java.util.function.BiFunction<MinecraftServer, Supplier<T>, List<ServerPlayer>> resolver) { this.resolver = resolver; }

    /**
     * Forge takes the players its entity tracker reports, with a range that depends on the entity.
     * This stub uses the fixed TRACKING_RANGE, measured between m_20182_ values.
     */
    private static List<ServerPlayer> tracking(MinecraftServer s, Entity e, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : s.m_6846_().m_11314_()) {
            if (p == e) {
                if (self) out.add(p);
            } else if (p.m_9236_() == e.m_9236_() && p.m_20182_().distanceTo(e.m_20182_()) <= TRACKING_RANGE) out.add(p);
        }
        return out;
    }

    public PacketTarget with(Supplier<T> arg) { return new PacketTarget(s -> resolver.apply(s, arg)); }

    public PacketTarget noArg() { return new PacketTarget(s -> resolver.apply(s, () -> null)); }

    public static final class PacketTarget {
        private final Function<MinecraftServer, List<ServerPlayer>> players;

        PacketTarget(Function<MinecraftServer, List<ServerPlayer>> players) { this.players = players; }

        public List<ServerPlayer> players() { return players.apply(ServerLifecycleHooks.getCurrentServer()); }
    }
}
