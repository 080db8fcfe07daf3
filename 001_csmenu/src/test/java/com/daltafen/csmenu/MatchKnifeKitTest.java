/*
 * Checks the knife in the third hotbar slot during a match. It is empty before the start, follows
 * the team side, and changes when another knife is equipped.
 */
package com.daltafen.csmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.EquipKnifePacket;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** CSM-42: during an FPSMatch match the side's knife is in hotbar slot 3; a side switch or a new choice rewrites it. */
class MatchKnifeKitTest {
    @TempDir
    Path dir;

    /**
     * Hotbar index 2 is the third slot. The result is the registry id, a space, and the
     * MeleeWeaponId tag, or nothing when there is no tag.
     */
    private static String knife(Launcher l) {
        ItemStack s = l.client().f_91074_.m_150109_().m_8020_(2);
        return ForgeRegistries.ITEMS.getKey(s.m_41720_()) + " " + (s.m_41783_() == null ? "" : s.m_41783_().m_128461_("MeleeWeaponId"));
    }

    @Test
    void knifeFollowsSideAndChoice() {
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("join Bob");
        l.run("/standin match create");
        l.run("tick 5");
        // An empty slot reads as air with an empty tag.
        assertEquals("minecraft:air ", knife(l)); // not started yet
        l.run("/standin match start");
        l.run("tick 5");
        assertEquals("lrtactical:melee cs2knives:default_ct", knife(l));
        l.run("/standin match switch");
        l.run("tick 5");
        assertEquals("lrtactical:melee cs2knives:default_t", knife(l));
        l.run("/csinv give Player knife cs2knives:karambit");
        // Sent from the client just as the knives screen sends it. The tick lets the server apply
        // the change.
        CsNetwork.CHANNEL.sendToServer(new EquipKnifePacket("cs2knives:karambit", 2)); // as the knives screen does
        l.run("tick 1");
        assertEquals("lrtactical:melee cs2knives:karambit", knife(l));
        l.quit();
    }
}
