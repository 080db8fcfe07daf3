// Stand-in for Forge's VanillaGuiOverlay (the HUD parts, in drawing order), so this project runs here without the game.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    /**
     * Fewer parts than Forge's enum, which also has, for example, potion icons, jump bar and title
     * text.
     */
    VIGNETTE("vignette"), SPYGLASS("spyglass"), HELMET("helmet"), FROSTBITE("frostbite"), PORTAL("portal"),
    HOTBAR("hotbar"), CROSSHAIR("crosshair"), BOSS_EVENT_PROGRESS("boss_event_progress"), PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), AIR_LEVEL("air_level"), EXPERIENCE_BAR("experience_bar"),
    ITEM_NAME("item_name"), SCOREBOARD("scoreboard"), CHAT_PANEL("chat_panel"), PLAYER_LIST("player_list");

    private final ResourceLocation id;
    private NamedGuiOverlay type;

    VanillaGuiOverlay(String name) { this.id = new ResourceLocation("minecraft", name); }

    public ResourceLocation id() { return id; }

    public NamedGuiOverlay type() {
        if (type == null) type = new NamedGuiOverlay(id, (gui, g, pt, w, h) -> gui.renderVanilla(this, g, w, h));
        return type;
    }
}
