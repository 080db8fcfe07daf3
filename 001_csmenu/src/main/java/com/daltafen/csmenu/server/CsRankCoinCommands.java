/*
 * Registers two command trees on the server dispatcher: /rankreset sets rank points to 0 for each
 * player in the server's player list and pushes their data, and /coins reads, credits, clears or
 * withdraws a per-player coin balance kept through CsKnifeData. Each branch that changes a balance
 * writes it with setCoinBalance and then calls CsPlayerData.sendData for that player, so the sent
 * data follows the stored value. Withdrawing turns balance into kubejs:cs_coin stacks of one in
 * the player's inventory, and only the number actually placed is deducted.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * /rankreset and /coins (withdraw | give | clear)
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsRankCoinCommands {

    /**
     * The item is looked up by this key on every withdraw rather than held as an Item. The lookup
     * result is checked against both null and Items.f_41852_ before any coin is created.
     */
    private static final ResourceLocation COIN = new ResourceLocation("kubejs", "cs_coin");

    private CsRankCoinCommands() {
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // /rankreset — op only, resets the rank points of every online player to 0.
        event.getDispatcher().register(Commands.m_82127_("rankreset")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    int n = 0;
                    for (ServerPlayer p : ctx.getSource().m_81377_().m_6846_().m_11314_()) {
                        CsKnifeData.setRankPoints(p, 0);
                        CsPlayerData.sendData(p);
                        n++;
                    }
                    // This copy of n exists because the message lambda can only capture an
                    // effectively final local, and n is reassigned in the loop.
                    int count = n;
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Звание сброшено всем игрокам на сервере (" + CsKnifeCatalog.RANKS[0] + "), игроков: " + count),
                            true);
                    // The command result equals the number of players reset, and is zero when the
                    // player list is empty.
                    return n;
                }));

        // /coins — shows the bank balance
        event.getDispatcher().register(Commands.m_82127_("coins")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    int balance = CsKnifeData.coinBalance(p);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("У вас " + balance + " CS Монет в хранилище"), false);
                    return 1;
                })
                // /coins withdraw <amount> — move bank → inventory (amount>=1, or "all")
                .then(Commands.m_82127_("withdraw")
                        .then(Commands.m_82127_("all").executes(ctx -> withdraw(ctx, -1)))
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> withdraw(ctx, IntegerArgumentType.getInteger(ctx, "amount")))))
                // /coins give <target> <amount> — op only, credits the bank
                .then(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer t = EntityArgument.m_91474_(ctx, "target");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            // The new balance is the old balance plus the
                                            // requested amount, so a balance of 40 given 15 stores
                                            // 55.
                                            int balance = CsKnifeData.coinBalance(t) + amount;
                                            CsKnifeData.setCoinBalance(t, balance);
                                            CsPlayerData.sendData(t);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    t.m_36316_().getName() + ": +" + amount + " CS Монет (баланс: " + balance + ")"), true);
                                            return 1;
                                        }))))
                // /coins clear <target> — op only, wipes the bank to 0
                .then(Commands.m_82127_("clear").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer t = EntityArgument.m_91474_(ctx, "target");
                                    // The old value is read before zeroing so that the feedback
                                    // message can report it.
                                    int was = CsKnifeData.coinBalance(t);
                                    CsKnifeData.setCoinBalance(t, 0);
                                    CsPlayerData.sendData(t);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            t.m_36316_().getName() + ": баланс CS Монет обнулён (было " + was + ")"), true);
                                    return 1;
                                }))));
    }

    /** /coins withdraw — gives up to {@code requested} (or the whole balance if -1) kubejs:cs_coin
     *  items, stopping gracefully if the inventory doesn't have enough free slots. Reports an error
     *  and returns 0 if the kubejs item is not registered. */
    private static int withdraw(CommandContext<CommandSourceStack> ctx, int requested) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().m_81375_();
        int balance = CsKnifeData.coinBalance(p);
        // Here -1 can only come from the "all" literal, because the amount argument is bounded to
        // at least 1, and -1 maps to the whole balance.
        int want = requested < 0 ? balance : requested;
        // This is reachable only through "all" with a balance of zero or less. It replies with a
        // message and returns 1 without changing anything.
        if (want <= 0) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Укажите количество больше 0"), false);
            return 1;
        }
        // Requests above the balance are rejected before the inventory is touched, so nothing is
        // given; for example, a balance of 5 with a request of 8 stops here.
        if (want > balance) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Недостаточно монет в хранилище (у вас " + balance + ")"), false);
            return 1;
        }

        Item coin = ForgeRegistries.ITEMS.getValue(COIN);
        // This check comes after the balance checks. When it fails, it returns 0 and leaves the
        // balance unchanged.
        if (coin == null || coin == Items.f_41852_) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "Предмет kubejs:cs_coin не зарегистрирован: проверь, что cs_coin_item.js лежит в kubejs/startup_scripts, и перезапусти сервер полностью."));
            return 0;
        }

        int placed = 0;
        // Coins are inserted one at a time so that placed counts exactly how many fitted. For
        // example, want 10 with room for 6 ends with placed at 6.
        for (; placed < want; placed++) {
            if (!p.m_150109_().m_36054_(new ItemStack(coin, 1))) break; // inventory full
        }
        // Only the coins actually placed are deducted, so the rest stays in the bank: a balance of
        // 20 with want 10 and placed 6 stores 14.
        CsKnifeData.setCoinBalance(p, balance - placed);
        CsPlayerData.sendData(p);

        // done is an effectively final copy of placed for use in the message lambdas.
        int done = placed;
        if (placed < want) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Инвентарь заполнен - забрано только " + done + " из " + want + ", остальное осталось в хранилище"), false);
        } else {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Забрано " + done + " CS Монет в инвентарь"), false);
        }
        return 1;
    }
}
