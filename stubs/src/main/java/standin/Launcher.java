// The stand-in launcher: plays the host's part (Forge's loader, the integrated server and the client) and reads console lines; the program's start.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Launcher {
    private static Launcher current;

    private final Path gameDir;
    private final PrintStream out;
    private final List<String> output = new ArrayList<>();
    private final Network network = new Network(this);
    private final Minecraft client;
    private final List<ModContainer> mods;
    private final List<NamedGuiOverlay> overlays = new ArrayList<>();
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    private final Level.Shared world = new Level.Shared();
    private final MinecraftServer server;
    private final Console console;
    @Nullable private ServerPlayer clientPlayer;
    private boolean running = true;

    private Launcher(Path gameDir, String playerName, PrintStream out) {
        current = this;
        this.gameDir = gameDir.toAbsolutePath();
        this.out = out;
        FMLPaths.setGameDir(this.gameDir);
        ((EventBus) MinecraftForge.EVENT_BUS).clear();
        ConfigTracker.INSTANCE.reset();
        ModList.get().containers().clear();
        net.minecraft.locale.Language.reload();
        KeyMapping.all().clear();
        Items.f_41852_.getDescriptionId();
        Blocks.AIR.defaultBlockState();
        EntityType.PLAYER.width();

        client = new Minecraft(new User(playerName));
        mods = ModLoader.load();
        // SERVER configs are never loaded here, while Forge loads them from the world's
        // serverconfig folder as the server starts.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        ModLoader.postToMods(mods, RegisterEvent::new);
        List<KeyMapping> keys = new ArrayList<>();
        ModLoader.postToMods(mods, () -> new RegisterKeyMappingsEvent(keys));
        for (KeyMapping k : keys) if (!KeyMapping.all().contains(k)) KeyMapping.all().add(k);
        ModLoader.postToMods(mods, FMLCommonSetupEvent::new).forEach(FMLCommonSetupEvent::runWork);
        ModLoader.postToMods(mods, FMLClientSetupEvent::new).forEach(FMLClientSetupEvent::runWork);
        for (VanillaGuiOverlay o : VanillaGuiOverlay.values()) overlays.add(o.type());
        ModLoader.postToMods(mods, () -> new RegisterGuiOverlaysEvent(overlays));

        server = new MinecraftServer(this.gameDir.resolve("world"), world);
        ServerLifecycleHooks.setCurrentServer(server);
        // ServerAboutToStartEvent is never posted here, while Forge posts it before
        // ServerStartingEvent.
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        VanillaCommands.register(server.m_129892_().getDispatcher());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        console = new Console(this);
        print("[launcher] mods: " + String.join(", ", mods.stream().map(ModContainer::getModId).toList()));
        connect();
    }

    /** Boots the program in the game directory with the player of that name, printing to out. */
    public static Launcher start(Path gameDir, String playerName, PrintStream out) { return new Launcher(gameDir, playerName, out); }

    public static Launcher start(Path gameDir) { return start(gameDir, "Player", System.out); }

    public static Launcher current() {
        if (current == null) throw new IllegalStateException("The launcher has not started");
        return current;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Launcher l = start(Path.of(System.getProperty("standin.gameDir", "run")), System.getProperty("standin.player", "Player"), System.out);
        l.console.paced = true;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        l.print("[launcher] ready: type /<command>, tick [n], key, click, screen, shot, quit ... (see README)");
        String line;
        while (l.running && (line = in.readLine()) != null) l.run(line);
        if (l.running) l.quit();
    }

    // ---- the API the tests use, the same as the console ----

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        int from = output.size();
        try {
            console.run(line.trim());
        } catch (RuntimeException e) {
            print("[launcher] error: " + e);
            e.printStackTrace(out);
        }
        network.pump();
        return new ArrayList<>(output.subList(from, output.size()));
    }

    public Path gameDir() { return gameDir; }

    public MinecraftServer server() { return server; }

    public Minecraft client() { return client; }

    public Network network() { return network; }

    public Ticker ticker() { return console.ticker(); }

    public List<ModContainer> mods() { return mods; }

    public List<NamedGuiOverlay> overlays() { return overlays; }

    public CommandDispatcher<CommandSourceStack> clientCommands() { return clientCommands; }

    public List<String> output() { return output; }

    public boolean running() { return running; }

    /** The server's player that the client shows, or null after disconnect. */
    @Nullable
    public ServerPlayer clientServerPlayer() { return clientPlayer; }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " online");
        return p;
    }

    public boolean isClientPlayer(ServerPlayer p) { return p != null && p == clientPlayer; }

    public void print(String line) {
        output.add(line);
        out.println(line);
    }

    public void serverLog(String line) { print("[server] " + line); }

    /** The text of a chat line, its clickable parts followed by their command in braces. */
    public static String chatText(Component c) {
        StringBuilder sb = new StringBuilder();
        c.visit((text, style) -> {
            sb.append(text);
            ClickEvent click = style.getClickEvent();
            if (click != null) sb.append('{').append(click.getValue()).append('}');
        }, net.minecraft.network.chat.Style.EMPTY);
        return sb.toString();
    }

    /** A message from the server to a player: its client shows it; other players' messages are printed with their name. */
    public void messageToClient(ServerPlayer p, Component message, boolean actionBar) {
        if (isClientPlayer(p) && client.f_91074_ != null) client.f_91074_.m_5661_(message, actionBar);
        else print("[" + (actionBar ? "actionbar" : "chat") + " -> " + p.m_36316_().getName() + "] " + chatText(message));
    }

    /** A sound the server plays near a player: its client plays it. */
    public void soundToClient(ServerPlayer p, SoundEvent sound, SoundSource source, float volume, float pitch, double x, double y, double z) {
        if (isClientPlayer(p))
            client.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, net.minecraft.util.RandomSource.m_216327_(), x, y, z));
    }

    public Screen titleScreen() { return new TitleScreen(); }

    // ---- players ----

    /** A player joins the server: loaded from the world's player data, logged in; level 4 operator for the host. */
    public ServerPlayer join(String name, boolean host) {
        if (server.m_6846_().m_11255_(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(User.offlineId(name), name);
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
        // A player with no saved data starts at this fixed point above the origin, not at the
        // world spawn the game would use.
        p.moveTo(0.5, Level.GROUND_TOP + 1, 0.5, 0, 0);
        if (host) server.setOpLevel(profile.getId(), 4);
        loadPlayer(p);
        server.m_129927_().add(profile);
        server.m_6846_().m_11314_().add(p);
        server.m_129783_().addPlayer(p);
        print("[server] " + name + " joined the game");
        if (host) clientPlayer = p; // the connecting client gets what the server sends at login
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void leave(ServerPlayer p) {
        if (p == clientPlayer) clientLogout();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        savePlayer(p);
        server.m_6846_().m_11314_().remove(p);
        server.m_129783_().removePlayer(p);
        print("[server] " + p.m_36316_().getName() + " left the game");
    }

    /** The client joins its world again (after disconnect), as the player named at the start. */
    public void connect() {
        if (clientPlayer != null) return;
        String name = client.m_91094_().m_92546_();
        ServerPlayer p = server.m_6846_().m_11255_(name);
        clientLogin(p != null ? p : join(name, true));
        client.m_91152_(null);
    }

    /** The client leaves the world: its player logs out and the title screen shows. */
    public void disconnect() {
        if (clientPlayer == null) return;
        leave(clientPlayer);
        client.m_91152_(null);
    }

    /** The client shows another online player from now on. */
    public void become(String name) {
        ServerPlayer p = player(name);
        if (p == clientPlayer) return;
        client.m_91152_(null);
        if (clientPlayer != null) clientLogout();
        clientLogin(p);
    }

    private void clientLogin(ServerPlayer p) {
        clientPlayer = p;
        ClientLevel level = new ClientLevel(world);
        client.f_91073_ = level;
        client.setConnection(new ClientPacketListener());
        LocalPlayer lp = new LocalPlayer(client, level, p.m_36316_());
        lp.setId(p.m_19879_());
        client.f_91074_ = lp;
        syncClient();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(lp, client.m_91403_()));
        network.release(p);
        network.pump();
    }

    private void clientLogout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.f_91074_, client.m_91403_()));
        clientPlayer = null;
        client.f_91074_ = null;
        client.f_91073_ = null;
        client.setConnection(null);
    }

    /** The client's view follows the server: its own player, the other players and the tab list. */
    public void syncClient() {
        if (clientPlayer == null || client.f_91073_ == null) return;
        client.f_91074_.mirror(clientPlayer);
        List<AbstractClientPlayer> seen = client.f_91073_.players();
        seen.clear();
        seen.add(client.f_91074_);
        for (ServerPlayer s : server.m_6846_().m_11314_()) {
            if (s == clientPlayer) continue;
            AbstractClientPlayer rp = remote(s);
            rp.mirror(s);
            seen.add(rp);
        }
        client.m_91403_().setPlayers(server.m_6846_().m_11314_().stream().map(ServerPlayer::m_36316_).toList());
    }

    private final java.util.Map<java.util.UUID, RemotePlayer> remotes = new java.util.HashMap<>();

    private AbstractClientPlayer remote(ServerPlayer s) {
        RemotePlayer rp = remotes.get(s.m_20148_());
        if (rp == null || rp.m_9236_() != client.f_91073_) {
            rp = new RemotePlayer(client.f_91073_, s.m_36316_());
            rp.setId(s.m_19879_());
            remotes.put(s.m_20148_(), rp);
        }
        return rp;
    }

    // ---- saving ----

    private File playerFile(ServerPlayer p) { return server.m_129843_(LevelResource.f_78176_).resolve(p.m_20148_() + ".dat").toFile(); }

    /**
     * Only the fields that savePlayer writes are read back.
     */
    private void loadPlayer(ServerPlayer p) {
        File f = playerFile(p);
        if (!f.exists()) return;
        try {
            CompoundTag tag = NbtIo.m_128937_(f);
            p.setPersistentData(tag.m_128469_("ForgeData"));
            p.setKubeJsPersistentData(tag.m_128469_("KubeJSPersistentData"));
            ListTag inv = tag.m_128437_("Inventory", 10);
            for (int i = 0; i < inv.size(); i++) {
                CompoundTag s = inv.m_128728_(i);
                p.m_150109_().m_6836_(s.getByte("Slot"), ItemStack.m_41712_(s));
            }
            p.m_150109_().f_35977_ = tag.m_128451_("SelectedItemSlot");
            if (tag.m_128441_("X")) p.moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load player data " + f, e);
        }
    }

    /**
     * Only Forge data, KubeJS data, the inventory, the selected slot, the position and the
     * rotation are written. The game saves the player's full NBT, with health, effects, the ender
     * chest and more, and keeps the position as a Pos list and the rotation as Rotation, not as
     * X/Y/Z and Yaw/Pitch.
     */
    private void savePlayer(ServerPlayer p) {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("ForgeData", p.getPersistentData().m_6426_());
        tag.m_128365_("KubeJSPersistentData", p.kjs$getPersistentData().m_6426_());
        ListTag inv = new ListTag();
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag c = s.m_41739_(new CompoundTag());
            c.m_128344_("Slot", (byte) i);
            inv.add(c);
        }
        tag.m_128365_("Inventory", inv);
        tag.m_128405_("SelectedItemSlot", p.m_150109_().f_35977_);
        tag.putDouble("X", p.m_20185_());
        tag.putDouble("Y", p.m_20186_());
        tag.putDouble("Z", p.m_20189_());
        tag.m_128350_("Yaw", p.m_146908_());
        tag.m_128350_("Pitch", p.getXRot());
        File f = playerFile(p);
        try {
            f.getParentFile().mkdirs();
            NbtIo.writeCompressed(tag, f);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save player data " + f, e);
        }
    }

    /** Stops the program as the game does: players leave, the server stops and saves, configs are written. */
    public void quit() {
        if (!running) return;
        for (ServerPlayer p : new ArrayList<>(server.m_6846_().m_11314_())) leave(p);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.m_129783_().m_8895_().save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        running = false;
        print("[launcher] stopped");
    }

    /** Runs a command as the player: a client command when the client dispatcher has it, else on the server. */
    public void command(String line) {
        String cmd = line.startsWith("/") ? line.substring(1) : line;
        String root = cmd.split(" ", 2)[0];
        if (client.f_91074_ != null && clientCommands.getRoot().getChild(root) != null) {
            CommandSourceStack src = new CommandSourceStack(server, client.f_91074_, client.f_91074_.m_20182_(), server.m_129783_(),
                    server.getProfilePermissions(clientPlayer.m_36316_()), client.f_91074_.getScoreboardName(), client.f_91074_.m_5446_());
            Commands.run(clientCommands, src, cmd);
        } else if (clientPlayer != null) {
            server.m_129892_().m_230957_(clientPlayer.m_20203_(), cmd);
        } else print("[launcher] not in a world: use connect");
    }
}
