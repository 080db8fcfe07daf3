/*
 * Sends each packet the menu sends and checks the packets the server answers with and the files it
 * writes. Cs.last returns the newest packet of a type sent to a player, so each assertion reads
 * the answer to the send just before it. The tests cover plain data requests and shop buys,
 * upgrade spins and contracts under a value table written to config, the leaderboard with
 * profiles, clan tags and colours, and equipping items with the new-skin marks. Bob is joined
 * where a second player's view or a second cooldown is needed, and "as" picks whose client sends.
 */
package com.daltafen.csmenu.server;

import static com.daltafen.csmenu.server.Cs.boot;
import static com.daltafen.csmenu.server.Cs.last;
import static com.daltafen.csmenu.server.Cs.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.data.CsContractRules;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.*;
import com.ixbevo.cs2minimap.api.Cs2MinimapApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The server halves of the menu jobs (CSM-12..CSM-30): each packet the menu sends, answered as the player would see it. */
class CsMenuRequestsTest {
    @TempDir
    Path dir;

    @Test
    void requestsAreAnsweredWithTheirDataAndTheShopSells() {
        Launcher l = boot(dir);
        // Each request mapped to the reply types it must produce; an inventory request is answered
        // with service data as well.
        Map<Object, List<Class<?>>> asks = Map.of(new RequestInventoryPacket(), List.of(InventoryDataPacket.class, ServiceDataPacket.class),
                new RequestKnivesPacket(), List.of(KnivesDataPacket.class), new RequestCasesPacket(), List.of(CasesDataPacket.class),
                new RequestUpgradeDataPacket(), List.of(UpgradeDataPacket.class), new RequestShopPacket(), List.of(ShopDataPacket.class));
        asks.forEach((ask, answers) -> {
            // The sent log is cleared before each request, so a non-null reply can only have come
            // from that request.
            l.network().sent().clear();
            send(l, ask);
            for (Class<?> c : answers) assertNotNull(last(l, c, "Player"), c.getSimpleName());
        });

        // With a balance of 1, two gradient cases leave the balance at 0, so the buy took all of
        // it and the cases land in the vault.
        l.run("/csmoney give Player 1");
        send(l, new ShopBuyPacket(CsShop.KIND_CASE, "gradient", 2));
        ShopDataPacket shop = last(l, ShopDataPacket.class, "Player");
        assertEquals(List.of("shop.bought", 0L), List.of(shop.message, shop.balance));
        assertEquals(2, last(l, CasesDataPacket.class, "Player").entries.get(0).vaultCases());
        // With nothing left, a key buy fails with shop.err.funds and ok false.
        send(l, new ShopBuyPacket(CsShop.KIND_KEY, "gradient", 1));
        shop = last(l, ShopDataPacket.class, "Player");
        assertEquals(List.of("shop.err.funds", false), List.of(shop.message, shop.ok));
        l.quit();
    }

    @Test
    void upgradeSpinsAndContracts() throws Exception {
        Launcher l = boot(dir);
        // houseEdge 0 with minChance 0 and maxChance 1 makes the chance plain stake value over
        // target value: 99999 / 100000 = 0.99999 for the first spin, 1 / 100000 = 0.00001 for the
        // candy apple.
        Files.writeString(dir.resolve("config/csmenu_values.json"), "{\"configVersion\":3,\"houseEdge\":0,\"maxChance\":1,\"minChance\":0,"
                + "\"skins\":{\"p250_sanddunes\":99999,\"tec9_aizek\":100000,\"cs_glock_candy_apple\":1}}");
        // The written file only takes effect after this reload.
        l.run("/csvalues reload");
        l.run("/csinv give Player skin p250_sanddunes");
        l.run("/csinv give Player skin cs_glock_candy_apple");
        send(l, new UpgradePacket(CsUpgradeService.MODE_SKIN, "p250_sanddunes", "tec9_aizek", 0));
        assertTrue(last(l, UpgradeResultPacket.class, "Player").success);
        send(l, new UpgradePacket(CsUpgradeService.MODE_SKIN, "cs_glock_candy_apple", "tec9_aizek", 0));
        // A second spin right after a first is refused by the cooldown before anything is staked.
        assertEquals("upg.err.cooldown", last(l, UpgradeResultPacket.class, "Player").message);
        l.run("join Bob");
        l.run("/csinv give Bob skin cs_glock_candy_apple");
        l.run("as Bob");
        // Bob spins at once with no cooldown refusal, so the cooldown is kept per player.
        send(l, new UpgradePacket(CsUpgradeService.MODE_SKIN, "cs_glock_candy_apple", "tec9_aizek", 0));
        UpgradeResultPacket lost = last(l, UpgradeResultPacket.class, "Bob");
        // A lost spin is still ok: the request was valid, only success is false.
        assertTrue(lost.ok && !lost.success);
        send(l, new RequestInventoryPacket());
        // The lost stake is spent, leaving Bob no skins.
        assertEquals(Map.of(), last(l, InventoryDataPacket.class, "Bob").skinCounts);
        l.run("as Player");
        send(l, new RequestInventoryPacket());
        // The winning stake is gone and the target added, while the candy apple refused by the
        // cooldown is still there.
        assertEquals(Map.of("tec9_aizek", 1, "cs_glock_candy_apple", 1), last(l, InventoryDataPacket.class, "Player").skinCounts);

        l.run("/csinv give Player skin cs_ak_elite_build 5");
        // Four inputs are refused with contract.err.count; the next list has five, so it fails on
        // contract.err.mixed instead.
        send(l, new ContractPacket(List.of("cs_ak_elite_build", "cs_ak_elite_build", "cs_ak_elite_build", "cs_ak_elite_build")));
        assertEquals("contract.err.count", last(l, ContractResultPacket.class, "Player").message);
        send(l, new ContractPacket(List.of("cs_ak_elite_build", "tec9_aizek", "cs_ak_redline", "tec9_aizek", "tec9_aizek")));
        assertEquals("contract.err.mixed", last(l, ContractResultPacket.class, "Player").message);
        send(l, new ContractPacket(java.util.Collections.nCopies(5, "cs_ak_elite_build")));
        // Five copies of one skin pass both checks and yield one skin.
        ContractResultPacket won = last(l, ContractResultPacket.class, "Player");
        assertTrue(won.ok);
        // The result's tier per CsContractRules is 1.
        assertEquals(1, CsContractRules.tierOf(CsSkinLookup.skin(won.id)));
        // The contract sends inventory data itself; all five inputs are gone, leaving the two
        // older skins and the result.
        assertEquals(Set.of("tec9_aizek", "cs_glock_candy_apple", won.id), last(l, InventoryDataPacket.class, "Player").skinCounts.keySet());
        l.quit();
    }

    @Test
    void leaderboardProfilesClanTagAndColour() throws Exception {
        Launcher l = boot(dir);
        l.run("join Bob");
        UUID me = l.player("Player").m_20148_(), bob = l.player("Bob").m_20148_();
        // Bob gets more points than Player so the board's order and Player's own place can be
        // checked.
        CsKnifeData.setRankPoints(l.player("Bob"), 500);
        CsKnifeData.setRankPoints(l.player("Player"), 100);
        send(l, new RequestLeaderboardPacket());
        LeaderboardDataPacket board = last(l, LeaderboardDataPacket.class, "Player");
        assertEquals(List.of("Bob", "Player"), board.rows.stream().map(LeaderboardDataPacket.Row::name).toList());
        // Player's row is second, with the 100 points set above.
        assertEquals(List.of(2, 100), List.of(board.myPlace, board.myPoints));

        // Setting the menu look answers with the player's own profile and saves it to
        // csmenu_profiles.json.
        send(l, new SetMenuLookPacket("dust2", "mcs2:cs_awp"));
        ProfileDataPacket own = last(l, ProfileDataPacket.class, "Player");
        assertEquals(List.of(me, "dust2", "mcs2:cs_awp"), List.of(own.id, own.pano, own.gun));
        assertTrue(Files.readString(dir.resolve("world/csmenu_profiles.json")).contains("\"pano\": \"dust2\""));
        // Asking for Bob's profile gives his name, 500 points, first place and that he is online.
        send(l, new RequestProfilePacket(bob));
        ProfileDataPacket other = last(l, ProfileDataPacket.class, "Player");
        assertEquals(List.of("Bob", 500, 1, true), List.of(other.name, other.points, other.place, other.online));

        // The tag is filtered before it is kept, and the second tag sent straight after does not
        // replace it.
        send(l, new SetClanTagPacket("[x] Team-Alpha_#1!"));
        send(l, new SetClanTagPacket("Other"));
        // Other players get the tag by player UUID, and the player's display name shows it in
        // brackets.
        assertEquals(Map.of(me, "xTeam-Alpha_"), last(l, ClanTagsPacket.class, "Bob").tags);
        assertEquals("[xTeam-Alpha_] Player", l.player("Player").m_5446_().getString());

        // The colour index goes to other players, is saved to csmenu_colors.json, and the minimap
        // API resolves it to PURPLE for Player.
        send(l, new SetPlayerColorPacket(1));
        assertEquals(Map.of(me, 1), last(l, PlayerColorsPacket.class, "Bob").colors);
        assertTrue(Files.readString(dir.resolve("world/csmenu_colors.json")).contains("\"" + me + "\": 1"));
        assertEquals(Cs2MinimapApi.PriorityColor.PURPLE.rgb, Cs2MinimapApi.resolveColor(l.player("Player"), 3));
        l.quit();
    }

    @Test
    void equipSkinKnifeMusicKitAndSeenSkins() {
        Launcher l = boot(dir);
        for (String s : List.of("skin cs_ak_redline", "knife cs2knives:karambit", "musickit bbnos_01", "skin p250_sanddunes"))
            l.run("/csinv give Player " + s);
        // Equipping a skin runs the scripted apply command, whose line appears in the tick's
        // output.
        assertTrue(send(l, new EquipSkinPacket("mcs2:cs_ak", "cs_ak_redline")).contains("[kubejs] csskin apply Player"));
        assertEquals(Map.of("mcs2:cs_ak", "cs_ak_redline"), last(l, InventoryDataPacket.class, "Player").selectedByGun);
        send(l, new EquipKnifePacket("cs2knives:karambit", 2));
        assertEquals("cs2knives:karambit", last(l, KnivesDataPacket.class, "Player").selectedT);
        // SLOT_ALL sets all three music slots to the same kit.
        send(l, new EquipMusicKitPacket(CsMusicKits.SLOT_ALL, "bbnos_01"));
        InventoryDataPacket inv = last(l, InventoryDataPacket.class, "Player");
        assertEquals(List.of("bbnos_01", "bbnos_01", "bbnos_01"), inv.musicSelected);

        // Only the last skin given is listed as new; the redline, already equipped above, is not.
        assertEquals(List.of("p250_sanddunes"), inv.newSkins);
        assertTrue(inv.inventoryBadge);
        // An empty id only clears the inventory badge; the new list still holds the skin until
        // that skin is named.
        send(l, new SeenSkinPacket(""));
        send(l, new RequestInventoryPacket());
        inv = last(l, InventoryDataPacket.class, "Player");
        assertFalse(inv.inventoryBadge);
        assertEquals(List.of("p250_sanddunes"), inv.newSkins);
        send(l, new SeenSkinPacket("p250_sanddunes"));
        send(l, new RequestInventoryPacket());
        assertEquals(List.of(), last(l, InventoryDataPacket.class, "Player").newSkins);
        l.quit();
    }
}
