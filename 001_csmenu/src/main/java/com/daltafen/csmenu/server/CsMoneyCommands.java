/*
 * Registers three admin command trees when Forge fires its command event: /csmoney changes or
 * reads CsWallet balances, /cswheel hands out wheel rewards through CsWheels, and /csshop reloads
 * CsShop prices. All money edits go through run, which converts the dollar argument to cents once
 * and applies the chosen operation to each selected player. Each command returns the number of
 * players it touched, or 1 for get and reload.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsDollars;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Команды валюты (уровень прав 2):
 * <ul><li>{@code /csmoney give|take|set <targets> <amount>} — сумма в долларах;</li>
 *     <li>{@code /csmoney get <target>} — баланс указанного онлайн-игрока;</li>
 *     <li>{@code /cswheel win|lose <targets>} — выдать награду рулетки;</li>
 *     <li>{@code /csshop reload} — перечитать цены маркета.</li></ul>
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsMoneyCommands {

    private CsMoneyCommands() {
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        LiteralArgumentBuilder<CommandSourceStack> money = Commands.m_82127_("csmoney")
                .requires(s -> s.m_6761_(2));
        // The three operations share one argument chain. Each executes lambda captures op, so run
        // learns which branch fired from the string alone. The parser limits amounts to
        // 0..1,000,000,000 dollars, so it rejects negative input before run is reached.
        for (String op : new String[]{"give", "take", "set"}) {
            money.then(Commands.m_82127_(op)
                    .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                            .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0, 1_000_000_000))
                                    .executes(ctx -> run(ctx, op)))));
        }
        money.then(Commands.m_82127_("get")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(ctx -> {
                    ServerPlayer p = EntityArgument.m_91474_(ctx, "target");
                    // The balance goes through CsDollars.format, the same formatter run uses for
                    // its confirmation message.
                    String s = p.m_36316_().getName() + ": " + CsDollars.format(CsWallet.get(p));
                    ctx.getSource().m_288197_(() -> Component.m_237113_(s), false);
                    return 1;
                })));
        // This is registered only after the loop and the get branch are attached, so all four
        // subcommands sit under the one csmoney node.
        event.getDispatcher().register(money);

        // cswheel is registered once per kind. Brigadier merges literal nodes with the same name,
        // so win and lose become children of a single cswheel node, and both carry the same
        // requirement.
        for (String kind : new String[]{"win", "lose"}) {
            event.getDispatcher().register(Commands.m_82127_("cswheel")
                    .requires(s -> s.m_6761_(2))
                    .then(Commands.m_82127_(kind)
                            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(ctx -> {
                                int n = 0;
                                for (ServerPlayer p : EntityArgument.m_91477_(ctx, "targets")) {
                                    // kind is mapped to a boolean. With three matched players,
                                    // /cswheel win makes three award(p, true) calls and returns 3.
                                    CsWheels.award(p, "win".equals(kind));
                                    n++;
                                }
                                return n;
                            }))));
        }

        event.getDispatcher().register(Commands.m_82127_("csshop")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("reload").executes(ctx -> {
                    CsShop.reload();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Цены маркета перечитаны"), true);
                    return 1;
                })));
    }

    private static int run(CommandContext<CommandSourceStack> ctx, String op)
            throws CommandSyntaxException {
        // The conversion happens once, before the loop, so every target receives exactly the same
        // cent amount.
        long cents = CsDollars.toCents(DoubleArgumentType.getDouble(ctx, "amount"));
        int n = 0;
        for (ServerPlayer p : EntityArgument.m_91477_(ctx, "targets")) {
            switch (op) {
                case "give" -> CsWallet.add(p, cents);
                case "take" -> CsWallet.takeUpTo(p, cents);
                // Only give, take and set are registered, so default is reached only for set.
                default -> CsWallet.set(p, cents);
            }
            n++;
        }
        // n changes inside the loop, so the message lambda cannot capture it; count is its
        // effectively final copy.
        int count = n;
        String msg = "csmoney " + op + " " + CsDollars.format(cents) + ", игроков: " + count;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
        return count;
    }
}
