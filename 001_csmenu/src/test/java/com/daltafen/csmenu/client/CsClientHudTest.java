package com.daltafen.csmenu.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.csmenu.client.screen.CsLoadingScreen;
import com.daltafen.csmenu.client.screen.CsMatchWheelScreen;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.MatchEndPacket;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;
import com.daltafen.csmenu.network.WheelPacket;

import java.awt.Color;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import othermod.OtherModScreen;
import standin.Launcher;

/** CSM-34, 37, 38, 39 and the client half of CSM-43: name tags, click feel and scaling, /csteam, warm-up, match-end card. */
public class CsClientHudTest {
    @TempDir
    Path dir;

    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    static Screen screen(Launcher l) { return l.client().f_91080_; }

    static int pixel(Launcher l, int x, int y) { return l.client().frame().getRGB(x, y) & 0xFFFFFF; }

    /**
     * Sent by the server to Player's client, as a real match would.
     */
    static void toClient(Launcher l, Object msg) { CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> l.player("Player")), msg); }

    /** Ticks with short pauses (the loading bar eases on wall-clock time) until done, at most 6 s. */
    public static void waitFor(Launcher l, BooleanSupplier done) throws InterruptedException {
        // At most 120 × 50 ms = 6 s. The assert after the loop turns a timeout into a failure.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            l.run("tick");
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void clanTagInFrontOfOtherPlayersNameTag() {
        Launcher l = boot();
        List<Component> tags = new ArrayList<>();
        // LOWEST priority, so the listener sees the tag after csmenu's handler has changed it.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, (RenderNameTagEvent e) -> tags.add(e.getContent()));
        l.run("join Bob");
        l.run("/csclan set Bob ABC");
        assertTrue(l.run("tick").contains("[nametag] Bob: [ABC] Bob"));
        assertEquals(ChatFormatting.GRAY.getColor(), tags.get(0).getSiblings().get(0).getStyle().getColor()); // the tag is grey
        assertTrue(l.run("tick").stream().noneMatch(s -> s.startsWith("[nametag]")));
        l.run("/csclan clear Bob");
        assertTrue(l.run("tick").contains("[nametag] Bob: Bob"));
        l.quit();
    }

    @Test
    void clickFeelPauseDecorAndScaledScreens() throws Exception {
        Launcher l = boot();
        l.run("key esc");
        assertInstanceOf(PauseScreen.class, screen(l));
        l.run("tick");
        assertEquals(0xFFFFFF, pixel(l, 100, 114)); // the line under the CSC logo

        l.client().m_91152_(new OtherModScreen());
        // A zero scroll only moves the mouse, so the button is hovered before the click.
        l.run("scroll 120 110 0"); // the mouse over the button
        l.run("tick");
        // Sampled before the click to compare with the flash afterwards.
        int before = pixel(l, 240, 200);
        assertTrue(l.run("click 120 110").contains("[sound] csmenu:ui.csc_click 0.80"));
        l.run("tick");
        assertNotEquals(before, pixel(l, 240, 200)); // the click flash on the button

        l.client().m_91152_(null);
        l.client().m_91268_().setGuiScale(1); // a 1920x1080 GUI: csmenu screens at uiScale 2
        l.run("/cschangelog");
        l.run("tick");
        // The fade runs on wall-clock time, so ticks alone are not enough.
        Thread.sleep(300); // the panel fades in
        l.run("tick");
        assertTrue(new Color(pixel(l, 1500, 900)).getBlue() < 0x30); // the panel (560x440 in the middle) drawn twice as large
        l.run("click 300 300"); // inside the panel unscaled, outside it scaled: closes
        assertNull(screen(l));
        l.quit();
    }

    @Test
    void csteamPrintsTheScoreboardTeamAndColourKind() {
        Launcher l = boot();
        l.run("/team add terrorists");
        l.run("/team modify terrorists color gold");
        l.run("/team join terrorists");
        assertEquals(List.of("[chat] csmenu: команда FPSMatch = null, scoreboard = terrorists цвет=§6, HUD: T (оранжевый)\n"
                + "все команды на клиенте:\n  terrorists цвет=§6 игроков=1"), l.run("/csteam"));
        l.quit();
    }

    @Test
    void warmupRequestsDataAndFinishesTheLoadingBar() throws Exception {
        Launcher l = boot();
        // After 11 ticks the loading screen is open, but nothing has been requested yet; the 12th
        // tick sends both requests.
        l.run("tick 11");
        assertInstanceOf(CsLoadingScreen.class, screen(l));
        assertTrue(l.network().sent(RequestKnivesPacket.class, "Player").isEmpty());
        l.run("tick");
        assertEquals(1, l.network().sent(RequestKnivesPacket.class, "Player").size());
        assertEquals(1, l.network().sent(RequestInventoryPacket.class, "Player").size());
        // Both values above 0 show that the answers arrived, not only the requests.
        assertTrue(CsClientData.inventoryAt > 0 && CsClientData.svcLevel > 0); // the answers reached CsClientData
        waitFor(l, () -> !(screen(l) instanceof CsLoadingScreen)); // the bar reached 100% and handed over to the menu
        assertEquals(1f, CsWarmup.progress());
        l.quit();
    }

    @Test
    void matchEndCardShowsThenTheWheel() throws Exception {
        Launcher l = boot();
        l.run("tick 13"); // the loading screen is open: the card goes over it
        int refreshes = l.network().sent(RequestInventoryPacket.class, "Player").size();
        // 1000 ms is also the overlay's minimum duration, so the card lasts exactly 1 s.
        toClient(l, new MatchEndPacket(true, 250, 310, 3, 4900, 4, 100, 1000)); // Silver III -> Silver IV, level 3 -> 4, shown 1 s
        toClient(l, new WheelPacket(true, new int[] {0, 50, 100}, 2));
        List<String> out = l.run("tick");
        // The rank sound plays as soon as the card starts.
        assertTrue(out.contains("[sound] csmenu:ui.eom_rankup 0.50"));
        assertTrue(CsMatchEndOverlay.active());
        assertEquals(0x4CAF50, pixel(l, 800, 286)); // the card's green win stripe
        assertInstanceOf(CsLoadingScreen.class, screen(l)); // the wheel waits

        // Sleeps past the whole 1 s duration, so the next ticks finish the card.
        Thread.sleep(1100);
        out = l.run("tick 2");
        // The whole animation elapsed between ticks: one level-up and the settle sound arrive
        // together.
        assertTrue(out.contains("[sound] csmenu:ui.xp_levelup 0.50") && out.contains("[sound] csmenu:ui.xp_settle 0.50"));
        assertFalse(CsMatchEndOverlay.active());
        assertInstanceOf(CsMatchWheelScreen.class, screen(l));
        // No refresh yet: the wheel is busy, so finish() deferred it.
        assertEquals(refreshes, l.network().sent(RequestInventoryPacket.class, "Player").size()); // held back for the wheel
        l.run("key space"); // skip the spin
        l.run("tick");
        Thread.sleep(300);
        l.run("key space"); // close
        assertInstanceOf(CsLoadingScreen.class, screen(l));
        // Closing the wheel released exactly one deferred refresh.
        assertEquals(refreshes + 1, l.network().sent(RequestInventoryPacket.class, "Player").size());
        l.quit();
    }

    @Test
    void lostMatchCardAndLogoutClearsIt() {
        Launcher l = boot();
        // Level and remainder are unchanged, so the first tick has no XP sounds. The settle sound
        // would only come after 0.55 × 5000 = 2750 ms.
        toClient(l, new MatchEndPacket(false, 310, 290, 4, 100, 4, 100, 5000)); // Silver IV -> Silver III, no XP
        List<String> out = l.run("tick");
        assertTrue(out.contains("[sound] csmenu:ui.eom_rankdown 0.50") && out.stream().noneMatch(s -> s.contains("xp_")));
        assertEquals(0xE53935, pixel(l, 800, 286)); // the red loss stripe over the HUD
        // The logout handler clears the card.
        l.run("disconnect");
        assertFalse(CsMatchEndOverlay.active());
        l.quit();
    }
}
