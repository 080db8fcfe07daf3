package com.daltafen.csmenu.data;

import java.util.List;

/**
 * Каталог музыкальных паков. Звук трека — music.{pack}.{track}.
 */
public final class CsMusicCatalog {
    /** Namespace звуков. */
    public static final String SOUND_NAMESPACE = "cs2lootbox";
    /** MVP-трек по умолчанию. */
    public static final String DEFAULT_MVP_TRACK = "roundmvpanthem_01";
    /** Трек главного меню. */
    public static final String MENU_TRACK = "mainmenu";
    /** Трек начала матча. */
    public static final String START_TRACK = "startofmatch";
    /** Пак по умолчанию. */
    public static final String DEFAULT_KIT = "valve_cs2_01";
    /** Пак повышенной редкости. */
    public static final String EPIC_KIT = "bbnos_01";

    /**
     * Музыкальный пак: id, отображаемое имя и MVP-трек.
     */
    public record Kit(String id, String name, String mvpTrack) {
        /** Путь звука MVP-трека. */
        public String soundPath() {
            return soundPath(mvpTrack);
        }

        /** Путь звука трека: music.{pack}.{track}. */
        public String soundPath(String track) {
            return "music." + id + "." + track;
        }

        public String coverPath() {
            return "textures/gui/music/" + id + ".png";
        }
    }

    /** Пак с MVP-треком по умолчанию. */
    private static Kit kit(String id, String name) {
        return new Kit(id, name, DEFAULT_MVP_TRACK);
    }

    /** Паки синей редкости (milspec) в музыкальном кейсе. */
    public static final List<String> CASE_BLUE = List.of(
        "ghost_01", "hotlinemiami_01", "killermike_01", "mateomessina_01", "perfectworld_01", "timhuling_01", "mordfustang_01");

    public static final List<Kit> KITS = List.of(
        kit("valve_cs2_01", "Valve, CS2"),
        kit("bbnos_01", "bbno$, u mad!"),
        kit("ghost_01", "Ghost"),
        kit("hotlinemiami_01", "Hotline Miami"),
        kit("killermike_01", "Killer Mike"),
        kit("mateomessina_01", "Mateo Messina"),
        kit("perfectworld_01", "Perfect World"),
        kit("timhuling_01", "Tim Huling"),
        kit("mordfustang_01", "Mord Fustang")
    );

    private CsMusicCatalog() {}

    public static Kit byId(String id) {
        if (id == null) return null;
        for (Kit k : KITS) if (k.id().equals(id)) return k;
        return null;
    }
}
