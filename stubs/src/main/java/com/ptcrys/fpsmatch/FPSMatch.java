// Stand-in for FPSMatch: its maps and teams, events, music packet, client data and game HUD, and /standin match to run a match as its game flow would, so this project runs here without the mod.
package com.ptcrys.fpsmatch;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ptcrys.fpsmatch.common.client.FPSMClient;
import com.ptcrys.fpsmatch.common.client.FPSMGameHudManager;
import com.ptcrys.fpsmatch.common.event.FPSMapEvent;
import com.ptcrys.fpsmatch.common.packet.FPSMGlobalDataS2CPacket;
import com.ptcrys.fpsmatch.common.packet.FPSMusicPlayS2CPacket;
import com.ptcrys.fpsmatch.core.FPSMCore;
import com.ptcrys.fpsmatch.core.data.PlayerData;
import com.ptcrys.fpsmatch.core.map.BaseMap;
import com.ptcrys.fpsmatch.core.team.BaseTeam;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("fpsmatch")
public class FPSMatch {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(new ResourceLocation("fpsmatch", "network"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    public FPSMatch() {
        INSTANCE.registerMessage(0, FPSMusicPlayS2CPacket.class, FPSMusicPlayS2CPacket::encode, FPSMusicPlayS2CPacket::decode, FPSMusicPlayS2CPacket::handle);
        INSTANCE.registerMessage(1, FPSMGlobalDataS2CPacket.class, FPSMGlobalDataS2CPacket::encode, FPSMGlobalDataS2CPacket::decode, FPSMGlobalDataS2CPacket::handle);
        FPSMGameHudManager.INSTANCE.clear();
        FPSMClient.getGlobalData().set("", "");
        FMLJavaModLoadingContext.get().getModEventBus().addListener((RegisterGuiOverlaysEvent e) ->
                e.registerAboveAll("game_hud", FPSMGameHudManager.INSTANCE::render));
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent e) { FPSMCore.setInstance(new FPSMCore()); }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent e) { FPSMCore.setInstance(null); }

    @SubscribeEvent
    public void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut e) { FPSMClient.getGlobalData().set("", ""); }

    /** The match the /standin match commands act on: the last map made. */
    @Nullable
    public static BaseMap current() {
        List<BaseMap> maps = FPSMCore.getInstance().getAllMaps();
        return maps.isEmpty() ? null : maps.get(maps.size() - 1);
    }

    public static BaseMap current(CommandSourceStack src) {
        BaseMap map = current();
        if (map == null) src.m_81352_(Component.m_237113_("[fpsmatch] no map: /standin match create [name]"));
        return map;
    }

    /** Every online player's client learns its map's game type and its team. */
    public static void syncClients(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            BaseMap map = FPSMCore.getInstance().getMapByPlayerWithSpec(p).orElse(null);
            String team = map == null ? "" : map.getMapTeams().getTeamByPlayer(p).map(BaseTeam::getName).orElse("");
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new FPSMGlobalDataS2CPacket(map == null ? "" : map.getGameType(), team));
        }
    }

    public static void say(CommandSourceStack src, String text) { src.m_288197_(() -> Component.m_237113_("[fpsmatch] " + text), true); }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        LiteralArgumentBuilder<CommandSourceStack> match = Commands.m_82127_("match").requires(s -> s.m_6761_(2)).executes(c -> status(c.getSource()))
                .then(Commands.m_82127_("create").executes(c -> create(c.getSource(), "dust2"))
                        .then(Commands.m_82129_("map", StringArgumentType.word()).executes(c -> create(c.getSource(), StringArgumentType.getString(c, "map")))))
                .then(Commands.m_82127_("start").executes(c -> start(c.getSource(), true)))
                .then(Commands.m_82127_("stop").executes(c -> start(c.getSource(), false)))
                .then(Commands.m_82127_("stats").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("kills", IntegerArgumentType.integer(0)).then(Commands.m_82129_("deaths", IntegerArgumentType.integer(0))
                        .then(Commands.m_82129_("assists", IntegerArgumentType.integer(0)).then(Commands.m_82129_("damage", DoubleArgumentType.doubleArg(0))
                        .then(Commands.m_82129_("scores", IntegerArgumentType.integer(0)).executes(FPSMatch::stats))))))))
                .then(Commands.m_82127_("victory").then(Commands.m_82129_("ct", IntegerArgumentType.integer(0))
                        .then(Commands.m_82129_("t", IntegerArgumentType.integer(0)).executes(FPSMatch::victory))))
                .then(Commands.m_82127_("kill").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> kill(c, null))
                        .then(Commands.m_82129_("attacker", EntityArgument.m_91466_()).executes(c -> kill(c, EntityArgument.m_91474_(c, "attacker"))))));
        e.getDispatcher().register(Commands.m_82127_("standin").then(match));
    }

    private static int status(CommandSourceStack src) {
        BaseMap map = current(src);
        if (map == null) return 0;
        StringBuilder sb = new StringBuilder("map " + map.getMapName() + " (" + map.getGameType() + ") " + (map.isStart() ? "started" : "not started"));
        for (BaseTeam t : map.getMapTeams().getNormalTeams()) {
            sb.append("; ").append(t.getName()).append(' ').append(t.getScores()).append(':');
            for (PlayerData d : t.getPlayersData())
                sb.append(' ').append(d.name).append(d.living ? "" : " (dead)").append(' ').append(d.kills).append('/').append(d.deaths)
                        .append('/').append(d.assists).append('/').append(d.damage).append('/').append(d.scores);
        }
        say(src, sb.toString());
        return 1;
    }

    /** A new map (replacing the last one) with the online players split in turn into ct and t. */
    private static int create(CommandSourceStack src, String name) {
        FPSMCore core = FPSMCore.getInstance();
        core.getAllMaps().clear();
        BaseMap map = new BaseMap("cs", name);
        core.getAllMaps().add(map);
        List<BaseTeam> teams = map.getMapTeams().getNormalTeams();
        List<ServerPlayer> online = src.m_81377_().m_6846_().m_11314_();
        for (int i = 0; i < online.size(); i++) map.getMapTeams().join(online.get(i), teams.get(i % 2));
        syncClients(src.m_81377_());
        return status(src);
    }

    /** Starting revives everyone; stopping ends the game on the map. */
    private static int start(CommandSourceStack src, boolean on) {
        BaseMap map = current(src);
        if (map == null) return 0;
        if (on) for (BaseTeam t : map.getMapTeams().getNormalTeams()) t.getPlayersData().forEach(d -> d.living = true);
        map.setStart(on);
        say(src, map.getMapName() + (on ? " started" : " stopped"));
        return 1;
    }

    @Nullable
    private static PlayerData data(CommandSourceStack src, BaseMap map, ServerPlayer p) {
        PlayerData d = map.getMapTeams().getPlayerData(p).orElse(null);
        if (d == null) src.m_81352_(Component.m_237113_("[fpsmatch] " + p.m_36316_().getName() + " is not in " + map.getMapName()));
        return d;
    }

    private static int stats(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BaseMap map = current(c.getSource());
        PlayerData d = map == null ? null : data(c.getSource(), map, EntityArgument.m_91474_(c, "player"));
        if (d == null) return 0;
        d.kills = IntegerArgumentType.getInteger(c, "kills");
        d.deaths = IntegerArgumentType.getInteger(c, "deaths");
        d.assists = IntegerArgumentType.getInteger(c, "assists");
        d.damage = (float) DoubleArgumentType.getDouble(c, "damage");
        d.scores = IntegerArgumentType.getInteger(c, "scores");
        return status(c.getSource());
    }

    /** The game ends with these round scores: VictoryEvent with every participant's tallies, then the map stops. */
    private static int victory(CommandContext<CommandSourceStack> c) {
        BaseMap map = current(c.getSource());
        if (map == null) return 0;
        Map<UUID, FPSMapEvent.Score> board = new LinkedHashMap<>();
        for (BaseTeam t : map.getMapTeams().getNormalTeams()) {
            t.setScores(IntegerArgumentType.getInteger(c, t.getName()));
            for (PlayerData d : t.getPlayersData()) board.put(d.getOwner(), new FPSMapEvent.Score(d.kills, d.deaths, d.assists, d.damage, d.scores));
        }
        say(c.getSource(), map.getMapName() + " ends " + IntegerArgumentType.getInteger(c, "ct") + ":" + IntegerArgumentType.getInteger(c, "t"));
        MinecraftForge.EVENT_BUS.post(new FPSMapEvent.VictoryEvent(map, board));
        map.setStart(false);
        return 1;
    }

    /** The player dies in the match (FPSMatch keeps it in its team, not living): DeathEvent. */
    private static int kill(CommandContext<CommandSourceStack> c, @Nullable ServerPlayer attacker) throws CommandSyntaxException {
        BaseMap map = current(c.getSource());
        ServerPlayer p = EntityArgument.m_91474_(c, "player");
        PlayerData d = map == null ? null : data(c.getSource(), map, p);
        if (d == null) return 0;
        d.living = false;
        d.deaths++;
        if (attacker != null) map.getMapTeams().getPlayerData(attacker).ifPresent(a -> a.kills++);
        say(c.getSource(), p.m_36316_().getName() + " died" + (attacker == null ? "" : ", killed by " + attacker.m_36316_().getName()));
        MinecraftForge.EVENT_BUS.post(new FPSMapEvent.PlayerEvent.DeathEvent(map, p, attacker));
        return 1;
    }
}
