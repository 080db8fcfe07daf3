// Stand-in for Forge's SimpleChannel: messages are encoded to bytes, carried to the other side in this JVM, decoded and handled, so this project runs here without the game.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.Launcher;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> m = new Message<>(id, type, encoder, decoder, handler, direction);
        Message<?> old = byId.get(id);
        // the same registration again (the program booted twice in one JVM) replaces the first
        if (old != null && old.type != type) throw new IllegalArgumentException("Duplicate message id " + id + " on channel " + name);
        byClass.put(type, m);
        byId.put(id, m);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, Optional.of(direction));
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) { return new MessageBuilder<>(this, type, id, Optional.empty()); }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M msg, NetworkDirection dir) {
        Message<M> m = (Message<M>) byClass.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName() + " on channel " + name);
        if (m.direction.isPresent() && m.direction.get() != dir)
            throw new IllegalStateException("Message " + msg.getClass().getSimpleName() + " may not be sent " + dir);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.id);
        m.encoder.accept(msg, buf);
        return buf.toByteArray();
    }

    /** Called on arrival: decodes the bytes and runs the handler with a context for that side. */
    @SuppressWarnings("unchecked")
    public Object deliver(byte[] bytes, NetworkDirection dir, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        Message<Object> m = (Message<Object>) byId.get(buf.readByte() & 0xFF);
        Object msg = m.decoder.apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        m.handler.accept(msg, () -> ctx);
        return msg;
    }

    /**
     * Forge's channel hands the packet to the client's connection; this one passes the encoded
     * bytes, with the message itself, to the launcher's Network inside this JVM.
     */
    public <M> void sendToServer(M msg) { Launcher.current().network().toServer(this, encode(msg, NetworkDirection.PLAY_TO_SERVER), msg); }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        byte[] bytes = encode(msg, NetworkDirection.PLAY_TO_CLIENT);
        for (ServerPlayer p : target.players()) Launcher.current().network().toClient(this, p, bytes, msg);
    }

    /**
     * Forge's sendTo takes a Connection and a NetworkDirection; this one takes the player and
     * always sends play-to-client through send.
     */
    public <M> void sendTo(M msg, ServerPlayer player) { send(PacketDistributor.PLAYER.with(() -> player), msg); }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final Optional<NetworkDirection> direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, Optional<NetworkDirection> direction) {
            this.channel = channel; this.type = type; this.id = id; this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { encoder = e; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { decoder = d; return this; }

        /** The handler runs as enqueued work and the packet counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) {
            consumer = (m, ctx) -> {
                ctx.get().enqueueWork(() -> c.accept(m, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() { channel.registerMessage(id, type, encoder, decoder, consumer, direction); }
    }
}
