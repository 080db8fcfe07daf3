/*
 * Plays interface sounds on the client by string id, with constants for the ids used by menus,
 * contracts, medals, rank changes, experience progress, the wheel and upgrades. Each id becomes a
 * SoundEvent once, is cached, and is then played as a UI sound instance through the client.
 */
package com.daltafen.csmenu.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class SoundUtil {
    /**
     * Entries are keyed by the raw id string and never removed, so each distinct id creates one
     * SoundEvent for the life of the class.
     */
    private static final Map<String, SoundEvent> CACHE = new HashMap<>();

    public static final String CLICK = "cs2lootbox:buttonclick";
    public static final String ACCEPT = "cs2lootbox:menu_accept";
    public static final String INVALID = "cs2lootbox:menu_invalid";
    public static final String INSPECT = "cs2lootbox:csgo_ui_crate_item_scroll";
    public static final String CONTRACT_INK = "csmenu:ui.contract_ink";
    public static final String CONTRACT_STAMP = "csmenu:ui.contract_stamp";
    public static final String CONTRACT_WIN = "csmenu:ui.contract_win";
    public static final String CONTRACT_KNIFE = "csmenu:ui.contract_knife";
    /** Медаль получена — тот же звук, что у штампа контракта. */
    public static final String MEDAL_CLAIM = CONTRACT_STAMP;

    // EoM: ранг вверх, вниз, без изменений.
    public static final String EOM_RANK_UP = "csmenu:ui.eom_rankup";
    public static final String EOM_RANK_DOWN = "csmenu:ui.eom_rankdown";
    public static final String EOM_RANK_SAME = "csmenu:ui.eom_rankneutral";

    // Прогресс опыта: тик, новый уровень, завершение.
    public static final String XP_TICK = "csmenu:ui.xp_tick";
    public static final String XP_LEVEL_UP = "csmenu:ui.xp_levelup";
    public static final String XP_SETTLE = "csmenu:ui.xp_settle";

    // Колесо: выигрыш / проигрыш.
    public static final String WHEEL_WIN = "csmenu:ui.wheel_win";
    public static final String WHEEL_LOSE = "csmenu:ui.wheel_lose";
    /** Успешный апгрейд. */
    public static final String UPGRADE_WIN = "csmenu:ui.upgrade_win";


    private SoundUtil() {}

    public static void play(String id) {
        // The defaults are volume 0.5 here and pitch 1.0 in the next overload.
        play(id, 0.5f);
    }

    public static void play(String id, float volume) {
        play(id, volume, 1.0f);
    }

    public static void play(String id, float volume, float pitch) {
        // computeIfAbsent builds the event only on the first request for an id, and later plays
        // reuse it.
        SoundEvent event = CACHE.computeIfAbsent(id, k -> SoundEvent.m_262824_(ResourceLocation.m_135820_(k)));
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(event, pitch, volume));
    }
}
