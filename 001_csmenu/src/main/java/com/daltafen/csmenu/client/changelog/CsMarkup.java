/*
 * Turns a changelog string into a chat component by scanning it once, character by character, and
 * collecting plain text in a buffer until a marker changes the style. At each marker, parse hands
 * the buffer to emit with the style in force before the marker, then switches to the new style, so
 * each styled run becomes one child appended to the root. Text left at the end is emitted with the
 * final style.
 */
package com.daltafen.csmenu.client.changelog;

import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Markdown-lite for the changelog body: {@code **bold**}, {@code *italic*},
 * {@code __underline__}, {@code ~~strike~~} and a colour tag
 * {@code {colour}…{/}} ({@code {red} {gold} …} or {@code {#RRGGBB}}), plus a
 * backslash escape ({@code \*}).
 *
 * <p>Parsed as a state machine (not regex); an unknown or unterminated tag is
 * kept as literal text.</p>
 */
public final class CsMarkup {

    /** The named colour set ({@code {name} … {/}}). */
    public static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("white", 0xFFFFFF), Map.entry("gray", 0x9A9AA2), Map.entry("grey", 0x9A9AA2),
            Map.entry("red", 0xEB4B4B), Map.entry("orange", 0xFF9A3C), Map.entry("yellow", 0xF2D14B),
            Map.entry("green", 0x4ADE80), Map.entry("aqua", 0x4DD0E1), Map.entry("blue", 0x4B69FF),
            Map.entry("purple", 0x8847FF), Map.entry("pink", 0xD32EE6), Map.entry("gold", 0xFFD700));

    private CsMarkup() {
    }

    public static MutableComponent parse(String s) {
        MutableComponent root = Component.m_237119_();
        StringBuilder buf = new StringBuilder();
        boolean bold = false, italic = false, under = false, strike = false;
        Integer color = null;
        int i = 0, n = s.length();

        while (i < n) {
            char c = s.charAt(i);
            boolean flush = false;
            int skip = 0;
            // The next style starts as a copy of the current one and a marker changes only its own
            // part; nothing takes effect until the buffered text has been flushed.
            boolean nb = bold, ni = italic, nu = under, ns = strike;
            Integer nc = color;

            // A trailing backslash with no character after it is kept as ordinary text.
            if (c == '\\' && i + 1 < n) { // escape: next char is literal
                buf.append(s.charAt(i + 1));
                i += 2;
                continue;
            }
            // Two-character markers are tested before the single '*', so '***' reads as bold then
            // italic. For '**a**b' the first marker flushes nothing, 'a' is emitted bold at the
            // second, and 'b' plain at the end.
            if (s.startsWith("**", i)) {
                nb = !bold;
                skip = 2;
                flush = true;
            } else if (s.startsWith("__", i)) {
                nu = !under;
                skip = 2;
                flush = true;
            } else if (s.startsWith("~~", i)) {
                ns = !strike;
                skip = 2;
                flush = true;
            } else if (c == '*') {
                ni = !italic;
                skip = 1;
                flush = true;
            } else if (c == '{') {
                // A '{' with no later '}' gives -1 and stays literal.
                int e = s.indexOf('}', i);
                if (e > i) { // unterminated `{` falls through as literal
                    String tag = s.substring(i + 1, e).trim().toLowerCase(Locale.ROOT);
                    Integer col = null;
                    boolean ok = false;
                    if (tag.equals("/")) {
                        nc = null;
                        ok = true;
                    } else if (tag.startsWith("#") && tag.length() == 7) {
                        try {
                            col = Integer.parseInt(tag.substring(1), 16);
                            ok = true;
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (COLORS.containsKey(tag)) {
                        col = COLORS.get(tag);
                        ok = true;
                    }
                    if (ok) {
                        // The closing tag leaves col null, so the reset to null above stands;
                        // colours do not nest, and a new colour replaces the old one.
                        if (col != null) nc = col;
                        skip = e - i + 1;
                        flush = true;
                    }
                }
            }

            // Unknown tags also land here: only the '{' is appended, and the tag's other
            // characters are read as text on later steps.
            if (!flush) {
                buf.append(c);
                i++;
                continue;
            }
            emit(root, buf, bold, italic, under, strike, color);
            bold = nb;
            italic = ni;
            under = nu;
            strike = ns;
            color = nc;
            i += skip;
        }
        emit(root, buf, bold, italic, under, strike, color);
        return root;
    }

    private static void emit(MutableComponent root, StringBuilder buf,
                             boolean b, boolean i, boolean u, boolean s, Integer color) {
        // Empty runs, such as one before a leading marker, add no child.
        if (buf.length() == 0) return;
        // Each active flag and the colour add one setting to the base style.
        Style st = Style.f_131099_;
        if (b) st = st.m_131136_(true);
        if (i) st = st.m_131155_(true);
        if (u) st = st.m_131162_(true);
        if (s) st = st.m_178522_(true);
        if (color != null) st = st.m_178520_(color);
        root.m_7220_(Component.m_237113_(buf.toString()).m_130948_(st));
        // Clearing the buffer lets parse reuse it for the next run.
        buf.setLength(0);
    }
}
