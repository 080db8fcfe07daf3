// Stand-in for Minecraft 1.20.1's MutableComponent (literal or translatable contents, a style, siblings), so this project runs here without the game.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent m = c instanceof MutableComponent mc ? new MutableComponent(mc.literal, mc.key, mc.args)
                : new MutableComponent(c.contentsText(), null, new Object[0]);
        m.style = c.getStyle();
        m.siblings.addAll(c.getSiblings());
        return m;
    }

    public String getKey() { return key; }

    @Override
    public String contentsText() {
        if (literal != null) return literal;
        String pattern = Language.getInstance().getOrDefault(key);
        return format(pattern, args);
    }

    /**
     * An out-of-range argument gives "" here and a bad % sequence stays as written, whereas the
     * game then shows the whole pattern unformatted.
     */
    static String format(String pattern, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char ch = pattern.charAt(i);
            if (ch != '%' || i + 1 >= pattern.length()) {
                sb.append(ch);
                continue;
            }
            char n = pattern.charAt(i + 1);
            if (n == '%') {
                sb.append('%');
                i++;
            } else if (n == 's') {
                sb.append(arg(args, next++));
                i++;
            } else if (Character.isDigit(n)) {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (pattern.startsWith("$s", j)) {
                    sb.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else sb.append(ch);
            } else sb.append(ch);
        }
        return sb.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        // A component argument is flattened to plain text here and loses its style, which the game
        // keeps.
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent m_130948_(Style s) {
        style = s;
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_130948_(op.apply(style)); }

    public MutableComponent m_130940_(ChatFormatting f) { return m_130948_(style.applyFormat(f)); }

    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) style = style.applyFormat(f);
        return this;
    }

    /**
     * Style is ignored here, whereas the game also compares styles.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent m && java.util.Objects.equals(m.literal, literal) && java.util.Objects.equals(m.key, key)
                && java.util.Arrays.equals(m.args, args) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return getString().hashCode(); }

    @Override
    public String toString() { return getString(); }
}
