// Part of the stand-in launcher: carries SimpleChannel packets between the client and the server in this JVM.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Network {
    /** A packet as it was sent: to the server (from player) or to the client of player; dropped when no client shows that player. */
    public record Sent(NetworkDirection direction, String player, Object message, boolean dropped) {}

    private record Packet(SimpleChannel channel, byte[] bytes, NetworkDirection direction, ServerPlayer player) {}

    private final Launcher launcher;
    private final Deque<Packet> queue = new ArrayDeque<>();
    private final List<Sent> sent = new ArrayList<>();
    private final java.util.Map<ServerPlayer, List<Packet>> held = new java.util.HashMap<>();
    private boolean pumping;

    Network(Launcher launcher) { this.launcher = launcher; }

    public void toClient(SimpleChannel ch, ServerPlayer player, byte[] bytes, Object msg) {
        boolean shown = launcher.isClientPlayer(player);
        sent.add(new Sent(NetworkDirection.PLAY_TO_CLIENT, player.m_36316_().getName(), msg, !shown));
        Packet p = new Packet(ch, bytes, NetworkDirection.PLAY_TO_CLIENT, player);
        if (shown) queue.add(p);
        else held.computeIfAbsent(player, k -> new ArrayList<>()).add(p);
    }

    /** A client that comes to show this player (console "as") gets what the server sent it meanwhile, as its own client would have. */
    void release(ServerPlayer player) {
        List<Packet> l = held.remove(player);
        if (l != null) queue.addAll(l);
    }

    public void toServer(SimpleChannel ch, byte[] bytes, Object msg) {
        ServerPlayer sender = launcher.clientServerPlayer();
        sent.add(new Sent(NetworkDirection.PLAY_TO_SERVER, sender == null ? "?" : sender.m_36316_().getName(), msg, sender == null));
        if (sender != null) queue.add(new Packet(ch, bytes, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Delivers every queued packet (and those their handlers send) in order. */
    public void pump() {
        if (pumping) return;
        pumping = true;
        try {
            Packet p;
            while ((p = queue.poll()) != null) {
                if (p.direction == NetworkDirection.PLAY_TO_CLIENT && !launcher.isClientPlayer(p.player)) continue;
                p.channel.deliver(p.bytes, p.direction, p.direction == NetworkDirection.PLAY_TO_SERVER ? p.player : null);
            }
        } finally {
            pumping = false;
        }
    }

    /** Every packet sent since the start, in order. */
    public List<Sent> sent() { return sent; }

    /** The messages of a type sent to (or from) the named player. */
    @SuppressWarnings("unchecked")
    public <T> List<T> sent(Class<T> type, String player) {
        List<T> out = new ArrayList<>();
        for (Sent s : sent) if (type.isInstance(s.message) && s.player.equals(player)) out.add((T) s.message);
        return out;
    }
}
