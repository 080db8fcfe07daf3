// Stand-in for Minecraft 1.20.1's EditBox (a one-line text field), so this project runs here without the game.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos, highlightPos;
    private boolean bordered = true, editable = true, canLoseFocus = true;
    private int textColor = 0xE0E0E0;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable private Consumer<String> responder;
    @Nullable private Component hint;
    private int frame;

    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    public String m_94155_() { return value; }

    public void m_94144_(String v) {
        if (!filter.test(v)) return;
        value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        m_94201_();
        m_94208_(cursorPos);
        changed();
    }

    private void changed() { if (responder != null) responder.accept(value); }

    public void m_94151_(Consumer<String> r) { responder = r; }

    public void m_94153_(Predicate<String> f) { filter = f; }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) {
            value = value.substring(0, max);
            changed();
        }
    }

    public void m_94182_(boolean b) { bordered = b; }

    public void m_94202_(int c) { textColor = c; }

    public void m_257771_(Component h) { hint = h; }

    public int m_94207_() { return cursorPos; }

    public void m_94196_(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!Screen.m_96638_()) highlightPos = cursorPos;
    }

    public void m_94201_() { m_94196_(value.length()); }

    public void m_94208_(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    public String m_94173_() { return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos)); }

    /** Replaces the selection with the text, keeping only allowed characters and the length limit. */
    public void m_94164_(String text) {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') ok.append(c);
        int room = maxLength - value.length() + (b - a);
        String ins = ok.length() > room ? ok.substring(0, Math.max(0, room)) : ok.toString();
        String next = new StringBuilder(value).replace(a, b, ins).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(a + ins.length());
        m_94208_(cursorPos);
        changed();
    }

    private void deleteChars(int n) {
        if (!m_94173_().isEmpty()) {
            m_94164_("");
            return;
        }
        int a = Math.min(cursorPos, cursorPos + n), b = Math.max(cursorPos, cursorPos + n);
        a = Math.max(0, a);
        b = Math.min(value.length(), b);
        if (a >= b) return;
        String next = new StringBuilder(value).delete(a, b).toString();
        if (!filter.test(next)) return;
        value = next;
        m_94196_(a);
        m_94208_(cursorPos);
        changed();
    }

    public boolean canConsumeInput() { return f_93624_ && m_93696_() && editable; }

    @Override
    public boolean m_5534_(char c, int mods) {
        if (!canConsumeInput()) return false;
        if (c >= ' ' && c != 127 && c != '\u00a7') {
            if (editable) m_94164_(Character.toString(c));
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        var kb = Minecraft.m_91087_().f_91068_;
        if (Screen.m_96637_()) {
            switch (key) {
                case GLFW.GLFW_KEY_A -> { m_94201_(); m_94208_(0); return true; }
                case GLFW.GLFW_KEY_C -> { kb.m_90911_(m_94173_()); return true; }
                case GLFW.GLFW_KEY_V -> { if (editable) m_94164_(kb.m_90876_()); return true; }
                case GLFW.GLFW_KEY_X -> { kb.m_90911_(m_94173_()); if (editable) m_94164_(""); return true; }
                default -> { }
            }
        }
        switch (key) {
            // Backspace, Delete, Left and Right act on one character even with Control held,
            // unlike Minecraft, where Control makes them act on whole words.
            case GLFW.GLFW_KEY_BACKSPACE -> { if (editable) deleteChars(-1); return true; }
            case GLFW.GLFW_KEY_DELETE -> { if (editable) deleteChars(1); return true; }
            case GLFW.GLFW_KEY_LEFT -> { m_94196_(cursorPos - 1); return true; }
            case GLFW.GLFW_KEY_RIGHT -> { m_94196_(cursorPos + 1); return true; }
            case GLFW.GLFW_KEY_HOME -> { m_94196_(0); return true; }
            case GLFW.GLFW_KEY_END -> { m_94201_(); return true; }
            default -> { return false; }
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (!f_93624_) return false;
        boolean in = mx >= m_252754_() && mx < m_252754_() + f_93618_ && my >= m_252907_() && my < m_252907_() + f_93619_;
        if (canLoseFocus) m_93692_(in);
        if (m_93696_() && in && button == 0) {
            int rel = (int) mx - m_252754_() - (bordered ? 4 : 0);
            // The click is mapped from the text's start because this stub never scrolls, unlike
            // Minecraft, which offsets by the first shown character.
            m_94196_(font.m_92834_(value, Math.max(0, rel)).length());
            return true;
        }
        return false;
    }

    public void m_94120_() { frame++; }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        if (!f_93624_) return;
        int x = m_252754_(), y = m_252907_();
        if (bordered) {
            g.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x, ty = bordered ? y + (f_93619_ - 8) / 2 : y;
        if (value.isEmpty() && hint != null && !m_93696_()) g.m_280614_(font, hint, tx, ty, 0xFF707070, true);
        // Text is cut from its start to the box width and drawn in textColor even when not
        // editable, with no scrolling or selection highlight, unlike Minecraft, which scrolls to
        // the cursor, highlights the selection and has a separate uneditable color.
        g.m_280056_(font, font.m_92834_(value, f_93618_ - 8), tx, ty, textColor, true);
        if (m_93696_() && frame / 6 % 2 == 0) {
            int cx = tx + font.m_92895_(value.substring(0, cursorPos));
            g.m_280509_(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }
}
