package com.zalvabex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** SPR-07 and SPR-08: the /zalvabex commands and the config files, run from the launcher as a player would. */
class ZalvaBexCommandsTest {
    @TempDir
    Path dir;

    private Launcher boot() { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    @Test
    void commandsAnswerAnOperator() {
        Launcher l = boot();
        // The default patterns.json has an empty guns map, so reload counts 0.
        assertEquals(List.of("[chat] [zalvabex] reloaded, 0 explicit gun patterns"), chat(l.run("/zalvabex reload")));
        assertEquals(List.of("[chat] [zalvabex] debug true"), chat(l.run("/zalvabex debug true")));
        // The debug flag is static, so it stays set after this launcher quits.
        assertTrue(SprayHandler.debug);
        assertEquals(List.of("[chat] [zalvabex] main hand has no TACZ GunId"), chat(l.run("/zalvabex info")));
        l.quit();
    }

    @Test
    void playerWithoutPermissionIsRefused() {
        Launcher l = boot();
        l.run("join Bob");
        // Commands from here on are issued as Bob.
        l.run("as Bob");
        List<String> out = chat(l.run("/zalvabex reload"));
        // The refusal reads like an unknown command, and reload never runs.
        assertEquals("[chat] Unknown or incomplete command, see below for error", out.get(0));
        assertTrue(out.stream().noneMatch(s -> s.contains("reloaded")));
        l.quit();
    }

    @Test
    void configFilesAreWrittenAndReadBack() throws Exception {
        Launcher l = boot();
        // Quitting right after boot is enough for all three files to exist.
        l.quit();
        Path common = dir.resolve("config/zalvabex-common.toml");
        assertTrue(Files.readString(common).contains("tracerEvery = 2"));
        assertTrue(Files.readString(dir.resolve("config/zalvabex-client.toml")).contains("[camera_shake]"));
        assertEquals("{\"default\":{},\"silencers\":[],\"guns\":{}}", Files.readString(dir.resolve("config/zalvabex/patterns.json")).trim());

        Files.writeString(common, Files.readString(common).replace("tracerEvery = 2", "tracerEvery = 5"));
        Files.writeString(dir.resolve("config/zalvabex/patterns.json"), "{\"guns\":{\"mcs2:cs_ak\":{\"pattern\":[[0],[1]]}}}");
        // A second boot in the same directory reads the edited tracerEvery and the one explicit
        // gun.
        l = boot();
        assertEquals(5, SprayConfig.TRACER_EVERY.get());
        assertEquals(List.of("[chat] [zalvabex] reloaded, 1 explicit gun patterns"), chat(l.run("/zalvabex reload")));
        l.quit();
    }

    private static List<String> chat(List<String> lines) { return lines.stream().filter(s -> s.startsWith("[chat]")).toList(); }
}
