/*
 * Plays short vanilla sound events as feedback for UI actions, each public method fixing an id,
 * volume and pitch for the shared play helper. Hover and slider sounds drop calls arriving too
 * soon after the last one played.
 */
package com.renlelia.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * UI interaction sounds (vanilla events); hover and slider ticks are time-throttled.
 */
public final class UiSounds {
    private UiSounds() {}

    /**
     * Millisecond timestamps of the last played hover and slider sound; starting at 0 lets the
     * first call always play.
     */
    private static long lastHover, lastTick;

    /**
     * Does nothing while m_91106_() gives null; otherwise builds a SoundEvent from the id and
     * plays it.
     */
    private static void play(String id, float volume, float pitch) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91106_() == null) return;
        SoundEvent ev = SoundEvent.m_262824_(new ResourceLocation(id));
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ev, pitch, volume));
    }

    public static void open()  { play("minecraft:block.amethyst_block.chime", 0.2f, 1.35f); }
    public static void close() { play("minecraft:block.amethyst_block.chime", 0.14f, 0.95f); }

    public static void hover() {
        long now = System.currentTimeMillis();
        // A skipped call leaves lastHover unchanged, so continuous hovering still sounds about
        // every 60 ms.
        if (now - lastHover < 60) return;
        lastHover = now;
        play("minecraft:ui.button.click", 0.05f, 1.9f);
    }

    public static void click()        { play("minecraft:ui.button.click", 0.20f, 1.15f); }

    public static void toggle()       { play("minecraft:ui.button.click", 0.18f, 0.95f); }
    public static void dropdownOpen() { play("minecraft:block.note_block.hat", 0.16f, 1.5f); }
    public static void select()       { play("minecraft:block.note_block.chime", 0.18f, 1.5f); }
    public static void accept()       { play("minecraft:block.note_block.bell", 0.16f, 1.4f); }
    public static void cancel()       { play("minecraft:block.note_block.hat", 0.14f, 0.8f); }
    public static void copied()       { play("minecraft:entity.experience_orb.pickup", 0.10f, 1.7f); }
    public static void error()        { play("minecraft:block.note_block.bass", 0.18f, 0.9f); }
    public static void reset()        { play("minecraft:ui.loom.select_pattern", 0.22f, 1.0f); }

    /** Slider tick; pitch rises with frac, throttled in time. */
    public static void slide(float frac) {
        long now = System.currentTimeMillis();
        if (now - lastTick < 45) return;
        lastTick = now;
        // frac is clamped to 0..1 and mapped linearly: 0.5 gives 0.8 + 0.45 = 1.25, while 2 clamps
        // to 1, giving 1.7.
        play("minecraft:block.note_block.hat", 0.07f,
                0.8f + 0.9f * Math.max(0f, Math.min(1f, frac)));
    }
}
