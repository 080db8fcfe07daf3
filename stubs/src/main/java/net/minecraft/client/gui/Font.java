// Stand-in for Minecraft 1.20.1's Font: a fixed 6-pixel advance per character, 9-pixel lines, so this project runs here without the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;
    public final int f_92710_ = 9;

    /** Text without the game's section-sign formatting codes. */
    public static String plain(String s) { return s == null ? "" : s.replaceAll("\u00a7.", ""); }

    public int m_92895_(String s) { return plain(s).codePointCount(0, plain(s).length()) * ADVANCE; }

    public int m_92852_(FormattedText t) { return m_92895_(t.getString()); }

    public int m_92724_(FormattedCharSequence s) { return m_92895_(s.text()); }

    public String m_92834_(String s, int maxWidth) {
        String p = plain(s);
        int n = Math.max(0, Math.min(p.length(), maxWidth / ADVANCE));
        return p.substring(0, n);
    }

    /** Word-wraps the text to lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        // Every line gets only the outer component's style in this stub; the game keeps each
        // styled part's own style in the lines it splits.
        Style style = text instanceof Component c ? c.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> out = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / ADVANCE);
        for (String para : plain(text.getString()).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        out.add(FormattedCharSequence.forward(line.toString(), style));
                        line.setLength(0);
                    }
                    out.add(FormattedCharSequence.forward(word.substring(0, perLine), style));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(FormattedCharSequence.forward(line.toString(), style));
                    line.setLength(0);
                } else if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return out;
    }
}
