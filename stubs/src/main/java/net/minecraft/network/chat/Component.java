// Stand-in for Minecraft 1.20.1's Component, so this project runs here without the game.
package net.minecraft.network.chat;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends com.mojang.brigadier.Message, FormattedText {
    Style getStyle();

    /** The text of this component alone, translations resolved, without its siblings. */
    String contentsText();

    List<Component> getSiblings();

    default MutableComponent m_6881_() { return MutableComponent.copyOf(this); }

    default MutableComponent plainCopy() { return MutableComponent.copyOf(this).m_130948_(Style.EMPTY); }

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((text, style) -> sb.append(text), Style.EMPTY);
        return sb.toString();
    }

    /** Each piece of text with its resolved style, in order. */
    default void visit(BiConsumer<String, Style> out, Style parent) {
        Style s = getStyle().applyTo(parent);
        String own = contentsText();
        if (!own.isEmpty()) out.accept(own, s);
        for (Component c : getSiblings()) c.visit(out, s);
    }

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString(), getStyle()); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }

    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }

    static MutableComponent m_237119_() { return m_237113_(""); }

    static Component nullToEmpty(String s) { return s == null ? m_237119_() : m_237113_(s); }
}
