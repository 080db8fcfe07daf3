/*
 * Entry point of the mod. It registers the common and client spray configs, hooks common setup to
 * register the channel and load patterns, and adds a /zalvabex command tree behind a requires
 * check. The subcommands reload patterns, toggle SprayHandler.debug, send a test ShotPacket to the
 * caller only, and report how the held gun resolves through PatternManager and SprayHandler.
 */
package com.zalvabex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.PacketDistributor;

@Mod(ZalvaBexMod.MODID)
public class ZalvaBexMod {
    public static final String MODID = "zalvabex";

    public ZalvaBexMod() {
        var ctx = ModLoadingContext.get();
        ctx.registerConfig(ModConfig.Type.COMMON, SprayConfig.SPEC);
        ctx.registerConfig(ModConfig.Type.CLIENT, SprayClientConfig.SPEC);

        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        // Registering on the Forge bus is what lets onCommands receive RegisterCommandsEvent.
        // commonSetup is instead a listener on the mod bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent e) {
        // Both calls run inside enqueueWork rather than directly in the event. Net.register
        // returns early if the channel is already registered.
        e.enqueueWork(() -> {
            Net.register();
            PatternManager.reload();
        });
    }

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.m_82127_("zalvabex")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    // count covers only explicit entries, not the fallback. After a failed reload
                    // it reports the unchanged previous count.
                    PatternManager.reload();
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[zalvabex] reloaded, " + PatternManager.count() + " explicit gun patterns"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("debug")
                        .then(Commands.m_82129_("on", BoolArgumentType.bool()).executes(ctx -> {
                            boolean on = BoolArgumentType.getBool(ctx, "on");
                            // Writes the static field directly, so the change applies immediately
                            // to every later read of SprayHandler.debug.
                            SprayHandler.debug = on;
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[zalvabex] debug " + on), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("tracertest").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    Vec3 eye = p.m_146892_();
                    Vec3 end = eye.m_82549_(p.m_20154_().m_82490_(40));
                    // Sent only to the calling player, with fixed speed 6, tracer on, kick 1,
                    // sprayUp 6 and sprayRight 2, so both the tracer and the camera kick can be
                    // checked.
                    Net.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                            new ShotPacket(p.m_19879_(), eye, end, 6f, true, 1f, 6f, 2f));
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[zalvabex] test tracer + camera kick sent (40 blocks ahead)"), false);
                    return 1;
                }))
                .then(Commands.m_82127_("info").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String id = SprayHandler.gunIdOf(p.m_21205_());
                    String msg;
                    // A null from gunIdOf means no gun id was found on the item in that player's
                    // main hand.
                    if (id == null) {
                        msg = "[zalvabex] main hand has no TACZ GunId";
                    } else {
                        SprayPattern sp = PatternManager.get(id);
                        // "(listed)" versus "(fallback)" follows hasExplicit. explicitShots counts
                        // pattern rows, and "procedural" appears when no "pattern" array was
                        // given.
                        msg = "[zalvabex] gun=" + id
                                + (PatternManager.hasExplicit(id) ? " (listed)" : " (fallback)")
                                + " noSpray=" + SprayHandler.noSprayFor(id) + " aiming=" + TaczAim.isAiming(p)
                                + " resetTicks=" + sp.resetTicks
                                + (sp.explicit != null ? " explicitShots=" + sp.explicit.length : " procedural");
                    }
                    // msg is assigned exactly once on each branch, which keeps it effectively
                    // final so the lambda can capture it.
                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                    return 1;
                })));
    }
}
