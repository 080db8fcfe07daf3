/*
 * Hooks two server events. On player login it runs seen-state and default-knife setup for
 * server-side players. On command registration it adds /csvalues reload, which calls
 * CsValues.reload, and /cscase give, which passes case grants to CsCaseVault. Both trees apply
 * their requires check at the root literal. The case command validates the id against
 * CsCaseCatalog once, then grants and sends the vault to each selected player.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsCaseCatalog;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Server-side lifecycle + admin commands. */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsServerEvents {

    private CsServerEvents() {
    }

    /**
     * On join: initialises the player's seen state and makes sure the default knife is set.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances get the setup; any other entity returns at once.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Both setup calls run on every login, not only on the first one.
        CsPlayerData.ensureSeenInitialised(sp);
        CsKnifeData.ensureDefaultKnife(sp);
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("csvalues")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> {
                            CsValues.reload();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Ценности апгрейдов перечитаны"), true);
                            return 1;
                        })));

        // /cscase give <targets> <caseId> [amount] — op only: puts cases into the players' vault.
        event.getDispatcher().register(Commands.m_82127_("cscase")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("caseId", StringArgumentType.word())
                                        .executes(ctx -> giveCase(ctx, 1))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 100))
                                                .executes(ctx -> giveCase(ctx, IntegerArgumentType.getInteger(ctx, "amount"))))))));
    }

    /** /cscase give — grants {@code amount} of the case to every target and returns the number of players. */
    private static int giveCase(CommandContext<CommandSourceStack> ctx, int amount) throws CommandSyntaxException {
        // The caseId is a single-word argument, and a null catalog lookup is the only validation.
        // On failure no player receives anything and the command returns 0.
        String id = StringArgumentType.getString(ctx, "caseId");
        if (CsCaseCatalog.byId(id) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Неизвестный кейс: " + id));
            return 0;
        }
        int n = 0;
        // Every player resolved by the selector gets the same amount. That amount is 1 when the
        // argument is omitted and is otherwise bounded to 1..100.
        for (ServerPlayer p : EntityArgument.m_91477_(ctx, "targets")) {
            CsCaseVault.grant(p, id, amount);
            // The vault is sent right after each grant, so each target receives its updated
            // contents.
            CsCaseVault.send(p, "", true);
            n++;
        }
        // The copy is needed for the lambda. The result counts players, not cases: a selector
        // matching 3 players with amount 5 returns 3, while each player gets 5.
        int count = n;
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Выдано в хранилище: " + amount + " x " + id + " (кейс+ключ), игроков: " + count), true);
        return n;
    }
}
