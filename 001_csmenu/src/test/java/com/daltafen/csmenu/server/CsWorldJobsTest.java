package com.daltafen.csmenu.server;

import static com.daltafen.csmenu.server.Cs.boot;
import static com.daltafen.csmenu.server.Cs.chat;
import static com.daltafen.csmenu.server.Cs.last;
import static com.daltafen.csmenu.server.Cs.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.User;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-40 (tossed skinned gun), CSM-41 (music kit items), CSM-45 (landing sound, case session at login, world files kept). */
class CsWorldJobsTest {
    @TempDir
    Path dir;

    @Test
    void tossingASkinnedTaczGunTurnsItIntoASkin() {
        Launcher l = boot(dir);
        // The display id names the skin. The expected unlock drops its namespace and the
        // "_display" suffix.
        l.run("/give Player tacz:modern_kinetic_gun{GunId:\"mcs2:cs_ak\",GunDisplayId:\"cs2skins:cs_ak_redline_display\"}");
        // No "tossed" line means the gun never reached the world as a dropped item. It became a
        // skin unlock and the hand is left empty.
        assertTrue(l.run("toss").stream().noneMatch(s -> s.startsWith("[launcher] tossed")));
        assertEquals(List.of("cs_ak_redline"), last(l, InventoryDataPacket.class, "Player").unlockedSkins);
        assertTrue(l.player("Player").m_21205_().m_41619_());
        l.quit();
    }

    @Test
    void musicKitItemsAreRedeemedOnUseAndFromTheInventory() {
        Launcher l = boot(dir);
        // A stack of two: "use" redeems one and leaves one in hand.
        l.run("/give Player csmenu:music_kit{CscMusicKit:\"bbnos_01\"} 2");
        l.run("use");
        assertEquals(List.of("valve_cs2_01", "bbnos_01"), last(l, InventoryDataPacket.class, "Player").musicKits);
        assertEquals(1, l.player("Player").m_21205_().m_41613_());
        // The second item is redeemed from the inventory within ten ticks, with no use. The kit
        // list can hold the same kit twice.
        l.run("tick 10");
        assertEquals(List.of("valve_cs2_01", "bbnos_01", "bbnos_01"), last(l, InventoryDataPacket.class, "Player").musicKits);
        assertTrue(l.player("Player").m_21205_().m_41619_());
        l.quit();
    }

    @Test
    void landingAfterAFallPlaysTheLandingSound() {
        Launcher l = boot(dir);
        // The first ticks let the player settle before the fall from y 67 is measured.
        l.run("tick 2");
        l.run("move 0.5 67 0.5");
        assertTrue(l.run("tick 15").stream().anyMatch(s -> s.startsWith("[sound] csmenu:land.default")));
        // A half-block drop plays no landing sound.
        l.run("move 0.5 64.5 0.5");
        assertTrue(l.run("tick 15").stream().noneMatch(s -> s.startsWith("[sound] csmenu:land")));
        l.quit();
    }

    @Test
    void caseSessionLeftInThePlayerDataIsUndoneAtLogin() throws Exception {
        // Player data as left mid-case-opening: the original three apples, the case id, a flag
        // that the case came from the vault, and a gradient case in the inventory.
        CompoundTag session = new CompoundTag(), original = new CompoundTag(), data = new CompoundTag(), forge = new CompoundTag();
        original.m_128359_("id", "minecraft:apple");
        original.m_128344_("Count", (byte) 3);
        session.m_128365_("original", original);
        session.m_128359_("caseId", "gradient");
        session.m_128379_("caseFromVault", true);
        forge.m_128365_("csCaseSession", session);
        data.m_128365_("ForgeData", forge);
        CompoundTag caseItem = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", "gradient_case"))).m_41739_(new CompoundTag());
        ListTag inv = new ListTag();
        inv.add(caseItem);
        data.m_128365_("Inventory", inv);
        Files.createDirectories(dir.resolve("world/playerdata"));
        // The file is named by the offline id of "Player", so the login at boot loads it.
        NbtIo.writeCompressed(data, dir.resolve("world/playerdata/" + User.offlineId("Player") + ".dat").toFile());

        Launcher l = boot(dir);
        // At login the original stack is back in slot 0. The gradient case is returned to the
        // vault, so the listing shows one.
        assertEquals("3 minecraft:apple", l.player("Player").m_150109_().m_8020_(0).toString());
        assertEquals("[chat] Player - кейсы/ключи: gradient (кейсов 1, ключей 0), musickit (кейсов 0, ключей 1073741823)",
                chat(l, "/csinv list Player").get(1));
        l.quit();
    }

    @Test
    void worldFilesAreSavedAndLoadedAtTheNextStart() throws Exception {
        // Each of the five files starts as cut-off JSON that can't be read.
        Files.createDirectories(dir.resolve("world"));
        for (String f : List.of("profiles", "leaderboard", "clantags", "colors", "service"))
            Files.writeString(dir.resolve("world/csmenu_" + f + ".json"), "{\"cut"); // unreadable: a copy is kept
        Launcher l = boot(dir);
        l.run("join Bob");
        UUID me = l.player("Player").m_20148_(), bob = l.player("Bob").m_20148_();
        // Bob's points and clan tag are set, then he leaves, so at the next start he is ranked but
        // offline.
        CsKnifeData.setRankPoints(l.player("Bob"), 700);
        l.run("/csclan set Bob Pro");
        l.run("leave Bob");
        send(l, new SetMenuLookPacket("inferno", "mcs2:cs_m4a1s"));
        send(l, new SetPlayerColorPacket(2));
        // 15000 XP from level 1 gives level 4 at the next start.
        CsMatchEnd.send(l.player("Player"), true, 0, 0, 3 * 5000);
        l.quit();
        // At quit every file is written again, and the unreadable text is kept untouched in a
        // ".broken" copy.
        for (String f : List.of("profiles", "leaderboard", "clantags", "colors", "service"))
            assertTrue(Files.exists(dir.resolve("world/csmenu_" + f + ".json")), f);
        for (String f : List.of("profiles", "leaderboard", "clantags", "colors", "service"))
            assertEquals("{\"cut", Files.readString(dir.resolve("world/csmenu_" + f + ".json.broken")), f);

        l = boot(dir);
        assertEquals(Map.of(me, 2), last(l, PlayerColorsPacket.class, "Player").colors);
        assertEquals(new CsServiceInfo(4, ""), last(l, PlayerServicePacket.class, "Player").infos.get(me));
        ProfileDataPacket own = last(l, ProfileDataPacket.class, "Player");
        assertEquals(List.of("inferno", "mcs2:cs_m4a1s"), List.of(own.pano, own.gun));
        send(l, new RequestLeaderboardPacket());
        LeaderboardDataPacket.Row top = last(l, LeaderboardDataPacket.class, "Player").rows.get(0);
        assertEquals(List.of(bob, "Bob", "Pro", 700, false), List.of(top.id(), top.name(), top.tag(), top.points(), top.online()));
        send(l, new RequestProfilePacket(bob));
        ProfileDataPacket other = last(l, ProfileDataPacket.class, "Player");
        // Bob's 700 points put him first.
        assertEquals(List.of("Bob", "Pro", 1, false), List.of(other.name, other.tag, other.place, other.online));
        l.quit();
    }
}
