// Stand-in for BlockOffensive (FPSMatch's CS mode): its CS HUD, MVP event, banner and music, side switch, and /standin match mvp|switch, so this project runs here without the mod.
package com.ptcrys.blockoffensive;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.ptcrys.blockoffensive.client.screen.hud.CSGameHud;
import com.ptcrys.blockoffensive.event.CSGameMapEvent;
import com.ptcrys.blockoffensive.event.CSGamePlayerGetMvpEvent;
import com.ptcrys.blockoffensive.network.CSGameMvpS2CPacket;
import com.ptcrys.blockoffensive.sound.MVPMusicManager;
import com.ptcrys.fpsmatch.FPSMatch;
import com.ptcrys.fpsmatch.common.client.FPSMGameHudManager;
import com.ptcrys.fpsmatch.core.FPSMCore;
import com.ptcrys.fpsmatch.core.map.BaseMap;
import com.ptcrys.fpsmatch.core.music.MvpMusicManager;
import com.ptcrys.fpsmatch.core.team.BaseTeam;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("blockoffensive")
public class BlockOffensive {
    private static final String PROTOCOL = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(new ResourceLocation("blockoffensive", "network"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    public BlockOffensive() {
        INSTANCE.registerMessage(0, CSGameMvpS2CPacket.class, CSGameMvpS2CPacket::encode, CSGameMvpS2CPacket::decode, CSGameMvpS2CPacket::handle);
        MVPMusicManager.getInstance().clear();
        // the CS HUD joins FPSMatch's HUD manager once every mod is constructed
        FMLJavaModLoadingContext.get().getModEventBus().addListener((FMLClientSetupEvent e) ->
                FPSMGameHudManager.INSTANCE.registerHud("cs", new CSGameHud()));
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("standin").then(Commands.m_82127_("match").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("mvp").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> mvp(c, "Most eliminations"))
                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString()).executes(c -> mvp(c, StringArgumentType.getString(c, "reason"))))))
                .then(Commands.m_82127_("switch").executes(c -> switchSides(c.getSource())))));
    }

    private static void say(CommandSourceStack src, String text) { src.m_288197_(() -> Component.m_237113_("[blockoffensive] " + text), true); }

    /** The player is the round's MVP: the event, then the banner and the player's MVP music (else FPSMatch's default) for the map. */
    private static int mvp(CommandContext<CommandSourceStack> c, String why) throws CommandSyntaxException {
        ServerPlayer p = EntityArgument.m_91474_(c, "player");
        BaseMap map = FPSMCore.getInstance().getMapByPlayer(p).orElse(null);
        if (map == null) {
            c.getSource().m_81352_(Component.m_237113_("[blockoffensive] " + p.m_36316_().getName() + " is in no match"));
            return 0;
        }
        CSGamePlayerGetMvpEvent.MvpReason reason = new CSGamePlayerGetMvpEvent.MvpReason(Component.m_237113_(why));
        MinecraftForge.EVENT_BUS.post(new CSGamePlayerGetMvpEvent(p, reason));
        MVPMusicManager.Music m = MVPMusicManager.getInstance().getMvpMusic(p.m_20148_().toString());
        ResourceLocation music = m != null ? m.sound() : MvpMusicManager.getDefaultMvpMusic();
        CSGameMvpS2CPacket msg = new CSGameMvpS2CPacket(p.m_36316_().getName(), why, reason.extraInfo2 == null ? "" : reason.extraInfo2.getString(), music);
        for (ServerPlayer q : map.getMapTeams().getOnline()) INSTANCE.send(PacketDistributor.PLAYER.with(() -> q), msg);
        say(c.getSource(), "MVP " + p.m_36316_().getName() + ": " + why + ", music " + music);
        return 1;
    }

    /** Halftime: ct and t swap players and scores, clients learn their new team, then TeamSwitchEvent. */
    private static int switchSides(CommandSourceStack src) {
        BaseMap map = FPSMatch.current(src);
        if (map == null) return 0;
        BaseTeam ct = map.getMapTeams().getTeamByName("ct").orElseThrow(), t = map.getMapTeams().getTeamByName("t").orElseThrow();
        ct.swapWith(t);
        FPSMatch.syncClients(src.m_81377_());
        MinecraftForge.EVENT_BUS.post(new CSGameMapEvent.TeamSwitchEvent(map));
        say(src, "sides switched on " + map.getMapName());
        return 1;
    }
}
