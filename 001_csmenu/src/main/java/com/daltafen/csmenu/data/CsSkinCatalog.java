/*
 * Holds a fixed catalog of guns and their skins and offers simple linear lookups over it. GUNS is
 * built once with List.of, so guns appear in the order written here, and each gun's skins keep
 * their written order too. gun finds a Gun by its gunId, and skin finds a Skin inside one Gun that
 * the caller supplies. selectedKey turns a gunId into the storage key for that gun's chosen skin.
 * CsSkinLookup builds a reverse index from skin id to skin and gun over this same list.
 */
package com.daltafen.csmenu.data;

import java.util.List;
import java.util.Map;

/**
 * Каталог оружий и их скинов. {@code color} — ARGB-цвет скина для отрисовки в меню.
 */
public final class CsSkinCatalog {

    /** {@code attachments} — замена прикрепов скина, {@code тип прикрепа -> id предмета}. */
    public record Skin(String id, String name, String displayId, Map<String, String> attachments, int color) { }

    /**
     * Оружие каталога: {@code gunId}, подпись, список скинов, типы прикрепов, которые меняются
     * вместе со скином ({@code "muzzle"}/{@code "scope"}), и масштаб превью.
     */
    public record Gun(String gunId, String label, List<Skin> skins, List<String> attachmentTypes,
                      float previewScale) { }

    /**
     * List.of and Map.of produce unmodifiable collections that reject null elements, so entries
     * cannot be added or changed at runtime. Map.of() marks a skin that replaces no attachments.
     * Guns are grouped by the namespace of their gunId, mcs2 first and then csplus. A gun with an
     * empty attachmentTypes list, such as the AK-47, has no attachment types tied to its skin. The
     * M4A1-S lists "muzzle", the same key its skins use in their attachments maps. The color
     * 0xFFB0C3D9 is the value that CsSkinLookup treats as hidden.
     */
    public static final List<Gun> GUNS = List.of(
            // ───── mcs2 ─────
            new Gun("mcs2:cs_ak", "AK-47", List.of(
                    new Skin("cs_ak_redline", "Redline", "cs2skins:cs_ak_redline_display", Map.of(), 0xFF8847FF),
                    new Skin("cs_ak_elite_build", "Elite Build", "mcs2:cs_ak_elite_build_display", Map.of(), 0xFF4B69FF),
                    new Skin("cs_ak_fire_serpent", "Fire Serpent", "mcs2:cs_ak_fire_serpent_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_ak_abyssal_apparition", "Abyssal Apparition", "mcs2:cs_ak_abyssal_apparition_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_ak_asiimov", "Asiimov", "mcs2:cs_ak_asiimov_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_ak_vulcan", "Vulcan", "mcs2:cs_ak_vulcan_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_ak_green_laminate", "Green Laminate", "mcs2:cs_ak_green_laminate_display", Map.of(), 0xFFB0C3D9)
            ), List.of(), 0.55f),
            new Gun("mcs2:cs_m4a1s", "M4A1-S", List.of(
                    new Skin("cs_m4a1s_bluewater", "Bluewater", "cs2skins:cs_m4a1s_bluewater_display", Map.of("muzzle", "cs2skins:m4a1s_silencer_bluewater"), 0xFF8847FF),
                    new Skin("cs_m4a1s_emphorosaur_s", "Emphorosaur-S", "mcs2:cs_m4a1s_emphorosaur_s_display", Map.of("muzzle", "mcs2:m4a1s_silencer_emphorosaur_s"), 0xFFD32EE6),
                    new Skin("cs_m4a1s_knight", "Knight", "mcs2:cs_m4a1s_knight_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_blue_phosphor", "Blue Phosphor", "mcs2:cs_m4a1s_blue_phosphor_display", Map.of("muzzle", "mcs2:m4a1s_silencer_blue_phosphor"), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_printstream", "Printstream", "mcs2:cs_m4a1s_printstream_display", Map.of("muzzle", "mcs2:m4a1s_silencer_printstream"), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_atomic_alloy", "Atomic Alloy", "mcs2:cs_m4a1s_atomic_alloy_display", Map.of("muzzle", "mcs2:m4a1s_silencer_atomic_alloy"), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_chantico_fire", "Chantico's Fire", "mcs2:cs_m4a1s_chantico_fire_display", Map.of("muzzle", "mcs2:m4a1s_silencer_chantico_fire"), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_hot_rod", "Hot Rod", "mcs2:cs_m4a1s_hot_rod_display", Map.of("muzzle", "mcs2:m4a1s_silencer_hot_rod"), 0xFFB0C3D9),
                    new Skin("cs_m4a1s_nitro", "Nitro", "mcs2:cs_m4a1s_nitro_display", Map.of(), 0xFFB0C3D9)
            ), List.of("muzzle"), 0.55f),
            new Gun("mcs2:cs_awp", "AWP", List.of(
                    new Skin("cs_awp_bdyish", "Bdyish!", "cs2skins:cs_awp_bdyish_display", Map.of("scope", "cs2skins:awp_scope_bdyish"), 0xFFD32EE6),
                    new Skin("cs_awp_dragon_lore", "Dragon Lore", "mcs2:cs_awp_dragon_lore_display", Map.of("scope", "mcs2:awp_scope_dragon_lore"), 0xFFB0C3D9),
                    new Skin("cs_awp_fade", "Fade", "mcs2:cs_awp_fade_display", Map.of(), 0xFFB0C3D9)
            ), List.of("scope"), 0.45f),
            new Gun("mcs2:cs_glock", "Glock-18", List.of(
                    new Skin("cs_glock_candy_apple", "Candy Apple", "mcs2:cs_glock_candy_apple_display", Map.of(), 0xFF4B69FF),
                    new Skin("cs_glock_bunsen_burner", "Bunsen Burner", "mcs2:cs_glock_bunsen_burner_display", Map.of(), 0xFF4B69FF),
                    new Skin("cs_glock_dragon_tattoo", "Dragon Tattoo", "mcs2:cs_glock_dragon_tattoo_display", Map.of(), 0xFF8847FF),
                    new Skin("cs_glock_reactor", "Reactor", "mcs2:cs_glock_reactor_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_glock_high_beam", "High Beam", "mcs2:cs_glock_high_beam_display", Map.of(), 0xFFB0C3D9),
                    new Skin("cs_glock_moonrise", "Moonrise", "mcs2:cs_glock_moonrise_display", Map.of(), 0xFFB0C3D9)
            ), List.of(), 1.05f),
            new Gun("mcs2:cs_usp", "USP-S", List.of(
                    new Skin("cs_usp_stainless", "Stainless", "mcs2:cs_usp_stainless_display", Map.of("muzzle", "mcs2:usp_silencer_stainless"), 0xFF4B69FF),
                    new Skin("cs_usp_royal_blue", "Royal Blue", "mcs2:cs_usp_royal_blue_display", Map.of("muzzle", "mcs2:usp_silencer_royal_blue"), 0xFF4B69FF),
                    new Skin("cs_usp_whiteout", "Whiteout", "mcs2:cs_usp_whiteout_display", Map.of("muzzle", "mcs2:usp_silencer_whiteout"), 0xFFD32EE6),
                    new Skin("cs_usp_printstream", "Printstream", "mcs2:cs_usp_printstream_display", Map.of("muzzle", "mcs2:usp_silencer_printstream"), 0xFFEB4B4B)
            ), List.of("muzzle"), 1.0f),

            // ───── csplus ─────
            new Gun("csplus:p250", "P250", List.of(
                    new Skin("p250_sanddunes", "Sand Dunes", "cs2skins:p250_sanddunes_display", Map.of(), 0xFF4B69FF)
            ), List.of(), 1.05f),
            new Gun("csplus:tec9", "TEC-9", List.of(
                    new Skin("tec9_aizek", "Aizek", "cs2skins:tec9_aizek_display", Map.of(), 0xFF4B69FF)
            ), List.of(), 0.85f),
            new Gun("csplus:mac10", "MAC-10", List.of(
                    new Skin("mac10_autostart", "Autostart", "cs2skins:mac10_autostart_display", Map.of(), 0xFF8847FF)
            ), List.of(), 0.8f),
            new Gun("csplus:mp9", "MP9", List.of(
                    new Skin("mp9_gradient", "Gradient", "cs2skins:mp9_gradient_display", Map.of(), 0xFFEB4B4B),
                    new Skin("mp9_airlock", "Airlock", "cs2skins:mp9_airlock_display", Map.of(), 0xFF8847FF)
            ), List.of(), 0.8f)
    );

    /**
     * Private constructor: the class only carries static data and helpers and is never
     * instantiated.
     */
    private CsSkinCatalog() { }

    /**
     * Scans GUNS in order and returns the first gun whose gunId equals the argument, or null if
     * none does. For example, gun("csplus:mp9") returns the MP9 entry, while an unknown id returns
     * null, so callers must check the result. A null argument also yields null, because equals is
     * called on the stored id, not on the argument.
     */
    public static Gun gun(String gunId) {
        for (Gun g : GUNS) if (g.gunId().equals(gunId)) return g;
        return null;
    }

    /**
     * Searches only the skins of the given gun, so an id that belongs to another gun's skin
     * returns null. gun must be non-null, or the call throws NullPointerException. For the AWP
     * entry, skin(awp, "cs_awp_fade") returns Fade, and "cs_ak_redline" returns null.
     */
    public static Skin skin(Gun gun, String skinId) {
        for (Skin s : gun.skins()) if (s.id().equals(skinId)) return s;
        return null;
    }

    /** Ключ, под которым хранится выбранный скин для оружия. */
    public static String selectedKey(String gunId) {
        // Only ':' is replaced, and every other character of the id passes through unchanged:
        // "mcs2:cs_ak" becomes "selectedSkin_mcs2_cs_ak". A null gunId throws
        // NullPointerException.
        return "selectedSkin_" + gunId.replace(':', '_');
    }
}
