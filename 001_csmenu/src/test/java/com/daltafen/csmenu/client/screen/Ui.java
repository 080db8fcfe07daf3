package com.daltafen.csmenu.client.screen;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import standin.Launcher;

/** What the menu tests share: a boot with saved player data, clicks in the screens' design coordinates, real-time frames. */
final class Ui {
    private Ui() {}

    /** Boots with ForgeData ints ("csSvcLevel=40") already in the player's saved file, as the server keeps them. */
    static Launcher boot(Path dir, String... forgeData) throws Exception {
        // With no entries no file is written and the player starts with fresh data.
        if (forgeData.length > 0) {
            CompoundTag data = new CompoundTag(), tag = new CompoundTag();
            // Each entry must be "key=int". A missing '=' or a non-integer value throws here,
            // before the launch.
            for (String kv : forgeData) data.m_128405_(kv.split("=")[0], Integer.parseInt(kv.split("=")[1]));
            tag.m_128365_("ForgeData", data);
            // The UUID an offline server derives from "OfflinePlayer:" + name, so the file is the
            // one loaded for Player.
            UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
            File f = dir.resolve("world/playerdata/" + id + ".dat").toFile();
            f.getParentFile().mkdirs();
            // Written before the start so the server reads it when Player logs in.
            NbtIo.writeCompressed(tag, f);
        }
        Launcher l = Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream()));
        l.run("bind key.cs2minimap.settings none"); // cs2minimap binds N too
        return l;
    }

    /** Boots and opens the main menu with N; the warm-up's first data requests are answered. */
    static Launcher menu(Path dir, String... forgeData) throws Exception {
        Launcher l = boot(dir, forgeData);
        l.run("key n");
        l.run("tick 14");
        return l;
    }

    static Screen screen(Launcher l) { return l.client().f_91080_; }

    /** A click at design coordinates x, y: the window gets them times the screen's uiScale (1 at 960x540). */
    static List<String> click(Launcher l, double x, double y, String... right) {
        // Screens that are not CsScaledScreen take the coordinates unscaled. At uiScale 2, design
        // 480, 270 becomes 960, 540.
        float s = screen(l) instanceof CsScaledScreen c ? c.uiScale() : 1f;
        return l.run("click " + x * s + " " + y * s + (right.length > 0 ? " right" : ""));
    }

    /** A click on the middle of the first widget with that label; returns its x, y. */
    static int[] press(Launcher l, String label, String... right) {
        // Takes the first match in the screen's listener order; later widgets with the same label
        // are never pressed.
        for (GuiEventListener g : screen(l).m_6702_())
            if (g instanceof AbstractWidget w && w.m_6035_().getString().equals(label)) {
                int x = w.m_252754_() + w.m_5711_() / 2, y = w.m_252907_() + w.m_93694_() / 2;
                click(l, x, y, right);
                return new int[] {x, y};
            }
        throw new AssertionError("no widget " + label + " in " + l.run("screen"));
    }

    /** n frames 60 ms apart, for the animations that run on the wall clock. */
    static void frames(Launcher l, int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            // Real time must pass before each tick, or the wall-clock animations do not move.
            Thread.sleep(60);
            l.run("tick");
        }
    }

    /** Labels of the open screen's widgets, as `screen` prints them. */
    static List<String> widgets(Launcher l) { return l.run("screen").stream().filter(s -> s.startsWith("[widget]")).toList(); }

    static Object field(Object o, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so a private field declared in
        // a parent is found.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // Once no superclass is left, the last NoSuchFieldException is rethrown; the loop
                // never ends any other way.
                if (c.getSuperclass() == null) throw e;
            }
    }
}
