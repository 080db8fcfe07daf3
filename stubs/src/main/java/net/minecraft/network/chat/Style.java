// Stand-in for Minecraft 1.20.1's Style, so this project runs here without the game.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * There is no equals override, so two styles with the same values are unequal, unlike the game's
 * Style.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);
    public static final Style EMPTY = f_131099_;

    @Nullable private final Integer color;
    @Nullable private final Boolean bold, italic, underlined, strikethrough;
    @Nullable private final ClickEvent clickEvent;
    @Nullable private final ResourceLocation font;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  ClickEvent clickEvent, ResourceLocation font) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined;
        this.strikethrough = strikethrough; this.clickEvent = clickEvent; this.font = font;
    }

    @Nullable
    public Integer getColor() { return color; }

    @Nullable
    public ClickEvent getClickEvent() { return clickEvent; }

    @Nullable
    public ResourceLocation getFont() { return font; }

    public Style m_178520_(int rgb) { return new Style(rgb & 0xFFFFFF, bold, italic, underlined, strikethrough, clickEvent, font); }

    /**
     * A null or non-colour formatting keeps the colour here, whereas the game clears it.
     */
    public Style withColor(@Nullable ChatFormatting f) { return f == null || !f.isColor() ? this : m_178520_(f.getColor()); }

    public Style m_131136_(@Nullable Boolean v) { return new Style(color, v, italic, underlined, strikethrough, clickEvent, font); }

    public Style m_131155_(@Nullable Boolean v) { return new Style(color, bold, v, underlined, strikethrough, clickEvent, font); }

    public Style m_131162_(@Nullable Boolean v) { return new Style(color, bold, italic, v, strikethrough, clickEvent, font); }

    public Style m_178522_(@Nullable Boolean v) { return new Style(color, bold, italic, underlined, v, clickEvent, font); }

    public Style m_131142_(@Nullable ClickEvent v) { return new Style(color, bold, italic, underlined, strikethrough, v, font); }

    public Style m_131150_(@Nullable ResourceLocation v) { return new Style(color, bold, italic, underlined, strikethrough, clickEvent, v); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> m_178522_(true);
            case OBFUSCATED -> this;
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /** This style with unset values taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                clickEvent != null ? clickEvent : parent.clickEvent,
                font != null ? font : parent.font);
    }
}
