package com.zalvabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.vertex.BufferUploader;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;
import standin.Network;

/** SPR-01..SPR-06: TACZ guns fired through the stand-in (/standin tacz), as a player would. */
class SprayJobsTest {
    /**
     * Captures the shot index, yaw, pitch and tracer flag of one printed bullet; the bullet number
     * and direction are skipped, and find() lets the line carry a prefix.
     */
    private static final Pattern SHOT = Pattern.compile("shot (\\d+) \\S+: bullet \\d+ dir .* yaw (\\S+) pitch (\\S+) tracer (\\w+)");

    @TempDir
    Path dir;

    /**
     * The config files must exist before Launcher.start reads them; when patterns is null, no
     * patterns.json is written.
     */
    private Launcher boot(String patterns) throws Exception {
        Files.createDirectories(dir.resolve("config")); // the gun follows a shot for 2 s (0.15 s by default), however slow the frame after it
        Files.writeString(dir.resolve("config/zalvabex-client.toml"), "[viewmodel]\nrecoverDelay = 2.0\n");
        if (patterns != null) {
            Files.createDirectories(dir.resolve("config/zalvabex"));
            Files.writeString(dir.resolve("config/zalvabex/patterns.json"), patterns);
        }
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        // Levels the view, so the first shot of a spray reads as yaw 0 and pitch 0.
        l.run("look 0 0");
        return l;
    }

    /** Each printed bullet as {shot, yaw (right), -pitch (up)}; every one had TACZ's tracer flag cleared. */
    private static List<double[]> shots(List<String> out) {
        List<double[]> r = new ArrayList<>();
        for (String s : out) {
            Matcher m = SHOT.matcher(s);
            if (!m.find()) continue;
            // Fails the test if any printed bullet kept its tracer flag.
            assertEquals("false", m.group(4));
            // Pitch is negated because a negative pitch looks up, so a line with pitch -0.97 gives
            // 0.97.
            r.add(new double[] { Integer.parseInt(m.group(1)), Double.parseDouble(m.group(2)), -Double.parseDouble(m.group(3)) });
        }
        return r;
    }

    private static void close(Launcher l) {
        l.run("tick 6"); // tracers fly out
        l.quit();
    }

    private static void near(double want, double got) { assertEquals(want, got, 0.12); }

    @Test
    void explicitPatternClimbsAndRestartsAfterAPause() throws Exception {
        // Entries read as [up, right] scaled by 0.97: [1,0.5] is expected as 0.97 up and 0.485
        // right, and [3] has no second value.
        Launcher l = boot("{\"guns\":{\"mcs2:cs_ak\":{\"pattern\":[[0,0],[1,0.5],[2,-0.5],[3]]}}}");
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("/standin tacz shoot 3");
        List<double[]> s = shots(l.run("tick 6"));
        assertEquals(3, s.size());
        near(0, s.get(0)[2]);
        near(0.97, s.get(1)[2]);
        near(0.485, s.get(1)[1]);
        near(1.94, s.get(2)[2]);
        near(-0.485, s.get(2)[1]);
        // The fourth entry, [3], is expected as 3 × 0.97 = 2.91 up.
        l.run("/standin tacz shoot 1");
        near(2.91, shots(l.run("tick 2")).get(0)[2]); // 2 ticks later: the spray goes on
        // Twelve idle ticks plus the two before make a pause long enough to restart the pattern.
        l.run("tick 12");
        l.run("/standin tacz shoot 1");
        near(0, shots(l.run("tick 2")).get(0)[2]); // after more than resetTicks: shot 0 again
        close(l);
    }

    @Test
    void proceduralPatternClimbsAndPelletsShareOneShot() throws Exception {
        Launcher l = boot(null);
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("/standin tacz shoot 8");
        List<double[]> s = shots(l.run("tick 16"));
        assertEquals(8, s.size());
        // The first three procedural shots stay level; from the fourth on, each must rise more
        // than 0.3 above the one before.
        for (int i = 0; i < 3; i++) near(0, s.get(i)[2]);
        for (int i = 3; i < 8; i++) assertTrue(s.get(i)[2] > s.get(i - 1)[2] + 0.3, "shot " + i + " climbs");
        int packets = l.network().sent(ShotPacket.class, "Player").size();
        l.run("/standin tacz give mcs2:cs_xm1014");
        l.run("/standin tacz shoot 2");
        s = shots(l.run("tick 4"));
        // Two shotgun shots print 12 bullets, six pellets each.
        assertEquals(12, s.size());
        for (double[] b : s) near(0, b[2]); // pellets 4..6 would climb if each counted as a shot
        // There is one ShotPacket per trigger pull, not one per pellet.
        assertEquals(packets + 2, l.network().sent(ShotPacket.class, "Player").size());
        close(l);
    }

    @Test
    void pistolsAreNotBentAndScopedAccurateSnipersOnlyWhenNotAiming() throws Exception {
        // With one pattern entry, [2,1], the unscoped AWP's first shot is expected 2 × 0.97 = 1.94
        // up.
        Launcher l = boot("{\"guns\":{\"mcs2:cs_awp\":{\"scopedAccurate\":true,\"pattern\":[[2,1]]}}}");
        l.run("/standin tacz give mcs2:cs_glock");
        l.run("/standin tacz shoot 4");
        // Every Glock bullet leaves at yaw 0 and pitch 0, to within 0.005.
        for (double[] b : shots(l.run("tick 8"))) assertArrayEquals(new double[] { 0, 0 }, new double[] { b[1], b[2] }, 0.005);
        assertTrue(l.network().sent(ShotPacket.class, "Player").stream().allMatch(p -> p.tracer)); // no spray: always a tracer
        for (ShotPacket p : l.network().sent(ShotPacket.class, "Player")) // each reaches its range, past the earlier bullets in its way
            assertEquals(120, p.end.distanceTo(p.start), 0.01);
        l.run("/standin tacz give mcs2:cs_awp");
        l.run("/standin tacz shoot 1");
        near(1.94, shots(l.run("tick 2")).get(0)[2]);
        // While aiming, the scopedAccurate AWP fires straight, with no pattern offset.
        l.run("/standin tacz aim true");
        l.run("/standin tacz shoot 1");
        assertEquals(0, shots(l.run("tick 2")).get(0)[2], 0.005);
        close(l);
    }

    @Test
    void shotPacketsGoToTheShooterAndTracersToTrackersUnlessSilenced() throws Exception {
        Launcher l = boot(null);
        l.run("join Bob");
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("/standin tacz shoot 4");
        assertEquals(4, shots(l.run("tick 8")).size());
        // Tracers come on every second shot, starting with the first, matching the default
        // tracerEvery = 2 written to zalvabex-common.toml.
        assertEquals(List.of(true, false, true, false), l.network().sent(ShotPacket.class, "Player").stream().map(p -> p.tracer).toList());
        for (ShotPacket p : l.network().sent(ShotPacket.class, "Player")) // Bob stands in the shooter's spot: no hit at the start
            assertEquals(p.tracer ? 120 : 16, p.end.distanceTo(p.start), 0.01);
        List<Network.Sent> bob = l.network().sent().stream().filter(s -> s.message() instanceof ShotPacket && s.player().equals("Bob")).toList();
        // Bob is sent only the two tracer packets, and both are marked dropped.
        assertEquals(2, bob.size());
        assertTrue(bob.stream().allMatch(s -> s.dropped() && ((ShotPacket) s.message()).tracer));
        l.run("tick 12");
        // None of the silenced gun's four packets carries a tracer, and Bob is sent nothing new.
        l.run("/standin tacz give mcs2:cs_m4a1s muzzle mcs2:m4a1s_silencer");
        l.run("/standin tacz shoot 4");
        l.run("tick 8");
        List<ShotPacket> mine = l.network().sent(ShotPacket.class, "Player");
        assertEquals(8, mine.size());
        assertTrue(mine.subList(4, 8).stream().noneMatch(p -> p.tracer));
        assertEquals(2, l.network().sent(ShotPacket.class, "Bob").size());
        close(l);
    }

    @Test
    void shotPacketDrawsATracerKicksTheCameraAndTiltsTheGun() throws Exception {
        Launcher l = boot(null);
        l.run("/standin tacz give mcs2:cs_ak");
        // BufferUploader's vertex counter is static and keeps counting across ticks and tests, so
        // each tick is measured as a difference.
        long v0 = BufferUploader.verticesDrawn();
        l.run("tick");
        long plain = BufferUploader.verticesDrawn() - v0;
        assertEquals(List.of("[chat] [zalvabex] test tracer + camera kick sent (40 blocks ahead)"), l.run("/zalvabex tracertest"));
        v0 = BufferUploader.verticesDrawn();
        l.run("tick");
        // The tracer frame must draw at least eight vertices beyond the plain frame.
        assertTrue(BufferUploader.verticesDrawn() - v0 >= plain + 8, "tracer drawn");
        float kicked = l.ticker().cameraPitch;
        // Negative pitch looks up, so a kick below -0.2 raised the camera.
        assertTrue(kicked < -0.2F, "camera kicked up: " + kicked);
        // The held gun's pose must differ from the identity matrix.
        assertNotEquals(new Matrix4f(), l.ticker().mainHandPose);
        l.run("tick");
        // One tick later the pitch has moved back toward 0 without reaching it.
        assertTrue(l.ticker().cameraPitch > kicked && l.ticker().cameraPitch < 0, "kick decays");
        close(l);
    }

    @Test
    void onlySnipersMayAim() throws Exception {
        Launcher l = boot(null);
        l.run("/standin tacz give mcs2:cs_ak");
        assertFalse(String.join("\n", l.run("press use 2")).contains("aiming"));
        assertEquals(List.of("[tacz] Player aiming true", "[chat] [tacz] aiming true"), l.run("/standin tacz aim true"));
        assertTrue(l.run("tick").contains("[tacz] Player aiming false")); // switched off at the end of the client tick
        l.run("/standin tacz give mcs2:cs_awp");
        List<String> out = l.run("press use 2");
        // With the AWP, the use key turns aiming on and then off again.
        assertEquals(List.of("[tacz] Player aiming true", "[tacz] Player aiming false"), out.stream().filter(s -> s.contains("aiming")).toList());
        close(l);
    }

    @Test
    void scopedSniperHidesTheCrosshairAndCustomCrosshairModsForTheFrame() throws Exception {
        Launcher l = boot(null);
        l.run("/standin tacz give mcs2:cs_awp");
        l.run("tick");
        assertEquals(0xFF00FF00, l.client().frame().getRGB(960, 540)); // Custom Crosshair Mod's, in place of the vanilla one
        l.run("press use 2"); // its last frame is drawn scoped
        // While scoped, the pixel eight to the left of centre is not white and the centre is not
        // green.
        assertNotEquals(0xFFFFFFFF, l.client().frame().getRGB(952, 540));
        assertNotEquals(0xFF00FF00, l.client().frame().getRGB(960, 540));
        l.run("tick");
        assertEquals(0xFF00FF00, l.client().frame().getRGB(960, 540)); // mod_enabled is on again
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("press use 2");
        assertEquals(0xFF00FF00, l.client().frame().getRGB(960, 540));
        close(l);
    }

    @Test
    void sprayApiGivesTheFollowOffsetAndTheCrosshairState() throws Exception {
        Launcher l = boot(null);
        assertArrayEquals(new double[] { 0, 0 }, SprayApi.getFollowOffset());
        l.run("/standin tacz give mcs2:cs_ak");
        l.run("/standin tacz shoot 10");
        l.run("tick 19");
        // After ten AK shots and 19 ticks, the first component of the offset is positive.
        assertTrue(SprayApi.getFollowOffset()[0] > 0);
        assertFalse(SprayApi.shouldHideCrosshair());
        l.run("/standin tacz give mcs2:cs_awp");
        l.run("/standin tacz aim true");
        // The crosshair is hidden only while the AWP is aimed.
        assertTrue(SprayApi.shouldHideCrosshair());
        l.run("/standin tacz aim false");
        assertFalse(SprayApi.shouldHideCrosshair());
        close(l);
    }
}
