package com.daltafen.csmenu.server;

import static com.daltafen.csmenu.server.Cs.boot;
import static com.daltafen.csmenu.server.Cs.chat;
import static com.daltafen.csmenu.server.Cs.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.ClanTagsPacket;
import com.daltafen.csmenu.network.InventoryDataPacket;
import com.daltafen.csmenu.network.ShopDataPacket;
import com.daltafen.csmenu.network.TradeStatePacket;
import com.daltafen.csmenu.network.WheelPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-01..CSM-10: the server commands, their answers and error paths. */
class CsCommandsTest {
    @TempDir
    Path dir;

    @Test
    void valuesCasesAndInventoryCommands() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before the boot with only two keys set.
        Files.writeString(dir.resolve("config/csmenu_values.json"), "{\"configVersion\":3,\"coinValue\":7}");
        Launcher l = boot(dir);
        assertEquals(List.of("[chat] Ценности апгрейдов перечитаны"), chat(l, "/csvalues reload"));
        String values = Files.readString(dir.resolve("config/csmenu_values.json"));
        // The reload rewrites the file in full: coinValue stays 7 and the other values are filled
        // in.
        assertTrue(values.contains("\"coinValue\": 7") && values.contains("\"cs_awp_bdyish\": 1000") && values.contains("\"mp9_gradient\": 4000"));
        String typo = "{\"configVersion\":3,\"coinValue\":9,\"maxCoins\":\"many\"}";
        Files.writeString(dir.resolve("config/csmenu_values.json"), typo);
        l.run("/csvalues reload"); // an unreadable file keeps the values in force and stays as the admin wrote it
        // coinValue keeps 7 from the last good read, and the file is not rewritten.
        assertEquals(List.of(7, typo), List.of(CsValues.coinValue, Files.readString(dir.resolve("config/csmenu_values.json"))));

        // 101 is rejected by the argument's range (at most 100) before the command runs. The error
        // takes two chat lines.
        assertEquals(List.of("[chat] Выдано в хранилище: 2 x gradient (кейс+ключ), игроков: 1", "[chat] Неизвестный кейс: nope",
                "[chat] Integer must not be more than 100, found 101", "[chat] ... gradient 101<--[HERE]"),
                chat(l, "/cscase give Player gradient 2", "/cscase give Player nope", "/cscase give Player gradient 101"));
        // The give also pushes fresh case data to the player.
        assertEquals(new CasesDataPacket.Entry("gradient", 2, 2, 0, 0), last(l, CasesDataPacket.class, "Player").entries.get(0));

        // A remove with no count takes 1 (3 → 2 Sand Dunes). Asking for 5 keys when 2 are held
        // takes the 2. valve_cs2_01 is listed although only bbnos_01 was given.
        assertEquals(List.of("[chat] Нет такого скина: nope", "[chat] Выдано: skin p250_sanddunes x3, игроков: 1",
                "[chat] Выдано: knife cs2knives:karambit, игроков: 1", "[chat] Выдано: musickit bbnos_01 x1, игроков: 1",
                "[chat] Убрано: skin p250_sanddunes - 1 шт., игроков: 1", "[chat] Убрано: key gradient - 2 шт., игроков: 1",
                "[chat] Player - скины: p250_sanddunes x2", "[chat] Player - кейсы/ключи: gradient (кейсов 2, ключей 0), musickit (кейсов 0, ключей 1073741823)",
                "[chat] Player - доп. ножи: cs2knives:karambit",
                "[chat] Player - музыкальные паки: valve_cs2_01, bbnos_01 (выбор меню/старт/MVP: valve_cs2_01/valve_cs2_01/valve_cs2_01)"),
                chat(l, "/csinv give Player skin nope", "/csinv give Player skin p250_sanddunes 3", "/csinv give Player knife cs2knives:karambit",
                        "/csinv give Player musickit bbnos_01", "/csinv remove Player skin p250_sanddunes", "/csinv remove Player key gradient 5",
                        "/csinv list Player"));
        assertEquals(Map.of("p250_sanddunes", 2), last(l, InventoryDataPacket.class, "Player").skinCounts);
        // The counts cover what is left: 2 skins, the 2 cases, 1 knife and 1 music pack.
        // valve_cs2_01 is not counted.
        assertEquals(List.of("[chat] Очищено (all): скинов 2, кейсов и ключей 2, ножей 1, музыкальных паков 1; игроков: 1"), chat(l, "/csinv clear Player"));

        l.run("join Bob");
        // Bob has no operator rights, so these commands, /rankreset included, do not exist for
        // him.
        l.run("as Bob");
        for (String cmd : List.of("/csinv list Bob", "/cscase give Bob gradient", "/csmoney give Bob 5", "/csclan set Bob x", "/rankreset"))
            assertEquals("[chat] Unknown or incomplete command, see below for error", chat(l, cmd).get(0));
        l.quit();
    }

    @Test
    void moneyWheelShopRankAndCoins() {
        Launcher l = boot(dir);
        // Dollars are held as cents: 12.5 − 2.25 = 10.25, sent as balance 1025.
        assertEquals(List.of("[chat] csmoney give $12.5, игроков: 1", "[chat] csmoney take $2.25, игроков: 1", "[chat] Player: $10.25"),
                chat(l, "/csmoney give Player 12.5", "/csmoney take Player 2.25", "/csmoney get Player"));
        assertEquals(1025, last(l, ShopDataPacket.class, "Player").balance);
        l.run("/csmoney set Player 0");
        l.run("/cswheel win Player");
        WheelPacket wheel = last(l, WheelPacket.class, "Player");
        assertTrue(wheel.win);
        // A win from a zero balance pays exactly cents[index].
        assertEquals(wheel.cents[wheel.index], last(l, ShopDataPacket.class, "Player").balance);
        assertEquals(List.of("[chat] Цены маркета перечитаны", "[chat] Звание сброшено всем игрокам на сервере (Silver I), игроков: 1"),
                chat(l, "/csshop reload", "/rankreset"));

        // 40 go to the vault and 2 are withdrawn, leaving 38. A request for 39 fails whole, so 38
        // remain.
        assertEquals(List.of("[chat] Player: +40 CS Монет (баланс: 40)", "[chat] Забрано 2 CS Монет в инвентарь",
                "[chat] Недостаточно монет в хранилище (у вас 38)", "[chat] У вас 38 CS Монет в хранилище"),
                chat(l, "/coins give Player 40", "/coins withdraw 2", "/coins withdraw 39", "/coins"));
        // Withdrawn coins arrive as an item in slot 0.
        assertEquals("2 kubejs:cs_coin", l.player("Player").m_150109_().m_8020_(0).toString());
        // Fills all 36 slots, the hotbar included, with stone. This replaces the coins and leaves
        // no room.
        for (int i = 0; i < 36; i++) l.player("Player").m_150109_().m_6836_(i, new ItemStack(Items.STONE));
        // With no room nothing is withdrawn and the vault keeps 38.
        assertEquals(List.of("[chat] Инвентарь заполнен - забрано только 0 из 5, остальное осталось в хранилище", "[chat] У вас 38 CS Монет в хранилище"),
                chat(l, "/coins withdraw 5", "/coins"));
        l.quit();
    }

    @Test
    void clanTagsAndTradeCommands() throws Exception {
        Launcher l = boot(dir);
        var me = l.player("Player").m_20148_();
        // "[Pro !]" is stored as "Pro!" and shown as "[Pro!] Player".
        assertEquals(List.of("[chat] Клан-тег [Pro!] установлен, игроков: 1"), chat(l, "/csclan set Player [Pro !]"));
        assertEquals("[Pro!] Player", l.player("Player").m_5446_().getString());
        // Kept by UUID in world/csmenu_clantags.json.
        assertTrue(Files.readString(dir.resolve("world/csmenu_clantags.json")).contains("\"" + me + "\": \"Pro!\""));
        assertEquals(Map.of(me, "Pro!"), last(l, ClanTagsPacket.class, "Player").tags);
        l.run("/csclan clear Player");
        assertEquals("Player", l.player("Player").m_5446_().getString());

        l.run("join Bob");
        // A name alone sends a trade request from the sender to that player.
        l.run("/cstrade Bob");
        TradeStatePacket bob = last(l, TradeStatePacket.class, "Bob");
        assertEquals("trade.incoming", bob.msgKey);
        assertEquals("Player", bob.incoming.get(0).name());
        l.run("as Bob");
        l.run("/cstrade decline Player");
        assertEquals("trade.declined", last(l, TradeStatePacket.class, "Player").msgKey);
        l.run("as Player");
        l.run("/cstrade Bob");
        l.run("as Bob");
        l.run("/cstrade accept Player");
        assertTrue(last(l, TradeStatePacket.class, "Player").inSession);
        assertEquals("trade.started", last(l, TradeStatePacket.class, "Bob").msgKey);
        // Bob cancels; Player is told the other side cancelled.
        l.run("/cstrade cancel");
        assertEquals("trade.cancelledByThem", last(l, TradeStatePacket.class, "Player").msgKey);
        l.quit();
    }
}
