/*
 * Runs an in-game editor for changelog entries: the constructor loads the whole document, m_7856_
 * lays out a left editing column and a right preview column, and the body of the current entry in
 * the chosen language is edited as one EditBox per source line. The parallel lists lines and rows
 * are the model, and every edit flows through a row's listener into lines, marks the document
 * dirty and re-renders the preview. Toolbar tools, tag chips, the image inspector and keyboard
 * shortcuts rewrite the markup text of the selected line. The mouse and key handlers route input
 * by hand, in a fixed priority, to the boxes drawn in the last frame.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsIcons;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.changelog.CsChangelog;
import com.daltafen.csmenu.client.changelog.CsChangelogImages;
import com.daltafen.csmenu.client.changelog.CsChangelogView;
import com.daltafen.csmenu.client.changelog.CsMarkup;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game changelog editor. The document is held in memory and written on Save (Ctrl+S) or when
 * the editor is closed with unsaved changes. Body text is edited one source line per row, and the
 * preview re-renders live via {@link CsChangelogView}.
 */
public class CsChangelogEditorScreen extends CsScaledScreen {

    /**
     * Height in pixels of one line row, and also the base height of tools, fields and chips; the
     * list scrolling and row hit-testing math divides by it.
     */
    private static final int ROW = 16;

    /**
     * Screen to return to on close; when it is the changelog viewer, closing goes to that viewer's
     * own parent instead (see m_7379_).
     */
    private final Screen parent;
    /**
     * Whole changelog document; addEntry inserts at index 0 and nextId reads entry 0, so the front
     * of the list holds the latest added entry.
     */
    private final CsChangelog.Doc doc;
    /**
     * Index into doc.entries of the entry being edited; entry() reads it without a check, so it
     * must stay in range, which selectEntry's bounds check and deleteEntry's clamp keep.
     */
    private int cur;

    // ---- per-line model & parsing --------------------------------------------------------------

    private enum Kind { NORMAL, H1, H2, BULLET, SUB, NOTE, DIV, IMG }
    /**
     * Matches a bullet source line: group 1 is the leading whitespace (two or more characters
     * makes a sub-bullet), group 2 an optional [tag] word, group 3 the body. For '  - [fix] crash'
     * the groups are '  ', 'fix' and 'crash'.
     */
    private static final Pattern BULLET = Pattern.compile("^(\\s*)-\\s+(?:\\[(\\w+)]\\s*)?(.*)$");
    /**
     * Tag names offered as chips, in display order; chip labels come from the cl.tag.* language
     * keys and chip colours from CsChangelogView.tagColor.
     */
    private static final String[] TAGS = {"new", "fix", "change", "removed", "balance", "soon"};
    /**
     * Named colours for the popup grid, in cell order; each name is a key into CsMarkup.COLORS,
     * and the one grid cell past the end of this list is the reset cell.
     */
    private static final String[] COLOR_NAMES = {"white", "gray", "red", "orange", "yellow",
            "green", "aqua", "blue", "purple", "pink", "gold"};

    /**
     * Clickable toolbar cell; its id selects the action in runTool and the icon in drawTools, and
     * buildTools fills in its position.
     */
    private static final class Tool {
        final String id; final String tip; int x, y, w = 18, h = ROW;
        Tool(String id, String tip) { this.id = id; this.tip = tip; }
        /**
         * Half-open hit box: with x=30 and w=18 it covers x from 30 up to but not including 48.
         */
        boolean over(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    // ---- state ---------------------------------------------------------------------------------

    private String lang = "ru";
    /**
     * Preview renderer, created lazily in relayoutPreview once the right column has a width.
     */
    private CsChangelogView view;

    // The body of the selected lang, kept as plain strings; synced to EditBox rows for editing.
    private List<String> lines = new ArrayList<>();

    // widgets
    private EditBox idBox, dateBox, titleRuBox, titleEnBox, hexBox;
    private EditBox wBox, hBox, capBox;                 // image inspector fields
    /**
     * One EditBox per entry in lines, in the same order; insertRow, removeRow, moveRow and
     * loadEntry change both lists together so rows.get(i) edits lines.get(i).
     */
    private final List<EditBox> rows = new ArrayList<>();

    /**
     * Box that receives typed characters, key presses and ticks; it may be a header field, an
     * inspector field, the hex field, a row, or null.
     */
    private EditBox focus;
    private EditBox dragBox;                            // box whose selection follows the LMB drag
    private int dragAnchor;                             // selection anchor for the LMB drag
    // double-click detection
    private EditBox lastClickBox;
    /**
     * Time of the last click on lastClickBox; a second click on the same box within 350 ms counts
     * as a double click.
     */
    private long lastClickMs;
    private int selRow = -1;                            // row the toolbar and inspector act on (kept
                                                        // when another field takes focus)
    private boolean syncing, dirty, inspectorEditing;
    /**
     * Transient footer message set by say; it shows until statusUntil, in the error colour when
     * statusBad is set.
     */
    private String status = "";
    private long statusUntil;
    private boolean statusBad;
    /**
     * Deadline for the second click that confirms deletion; zero or a past time means the next
     * click only arms it.
     */
    private long deleteArmedUntil;
    /**
     * Hover text for the current frame; render clears it first and each hover-aware draw helper
     * sets it, so the last hovered control drawn wins.
     */
    private String tip = "";

    /**
     * runTool opens one popup and closes the other, and a click outside an open popup closes it,
     * so at most one shows at a time.
     */
    private boolean colorOpen, pickOpen;
    /**
     * File names listed in the image picker, reread each time the picker is toggled; pickScroll is
     * its pixel offset.
     */
    private List<String> pickFiles = new ArrayList<>();
    private int pickScroll;

    // ---- layout & tools ------------------------------------------------------------------------

    private final List<Tool> tools = new ArrayList<>();
    /**
     * Tag chips are kept apart from tools because a click on one calls setTag instead of runTool.
     */
    private final List<Tool> tagTools = new ArrayList<>();
    /**
     * Direct references to the colour and image tools, so the popups can anchor under them and a
     * click on the tool itself does not reopen the popup it just closed.
     */
    private Tool colorTool, imgTool;

    /**
     * Panel bounds, inset 16px from the screen edges.
     */
    private int px0, py0, px1, py1;       // panel
    private int lx, lw, rx, rw;           // left / right columns
    private int listTop, listBottom;      // line list viewport
    private int inspTop;                  // image inspector row top
    private int prevTop, prevBottom;      // preview viewport
    /**
     * Pixel scroll offsets of the line list and the preview; each scroll handler clamps them to
     * 0..maxListScroll() and 0..maxPrevScroll().
     */
    private float listScroll, prevScroll;
    /**
     * Y of the entry navigation, title, toolbar and tag rows, each 22px below the previous one;
     * the list starts 26px below the tag row.
     */
    private int navY, titleY, toolY, tagY;

    public CsChangelogEditorScreen(Screen parent) {
        super(Component.m_237113_(CsLang.t("ced.title")));
        this.parent = parent;
        this.doc = CsChangelog.loadDoc();
        // An empty document gets a starter entry so that entry() and cur=0 are valid from the
        // start.
        if (doc.entries.isEmpty()) doc.entries.add(newEntry());
    }

    // ---- init & sync ---------------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Without edit permission the editor never lays out and returns straight to the parent
        // screen.
        if (!CsChangelogScreen.canEdit()) { Minecraft.m_91087_().m_91152_(parent); return; }
        applyScale();

        // Worked layout for a 480px wide screen: px1=464, the left column starts at lx=30 with
        // lw=(448-42)*0.54=219, and the right column starts at rx=263 with rw=464-14-263=187.
        px0 = 16; py0 = 16; px1 = f_96543_ - 16; py1 = f_96544_ - 16;
        lx = px0 + 14; lw = (int) ((px1 - px0 - 42) * 0.54);
        rx = lx + lw + 14; rw = px1 - 14 - rx;

        // With py0=16 this gives navY=54, titleY=76, toolY=98, tagY=120 and listTop=146.
        navY = py0 + 38; titleY = navY + 22; toolY = titleY + 22; tagY = toolY + 22;
        listTop = tagY + 26;
        listBottom = py1 - 14 - 48;          // 48px reserved for the inspector row
        inspTop = listBottom + 6;
        // The preview spans nearly the full panel height on the right, independent of the left
        // column's rows.
        prevTop = py0 + 40; prevBottom = py1 - 14;

        // Widgets are created only on the first init; later inits, such as after a resize, keep
        // their text, focus and loaded entry and only re-render the preview for the new width.
        if (idBox == null) {
            idBox = field(CsLang.t("ced.ver"), 40, s -> { entry().id = s; touch(); });
            dateBox = field(CsLang.t("ced.date"), 12, s -> { entry().date = s; touch(); });
            titleRuBox = field(CsLang.t("ced.title.ru"), 120, s -> { entry().titleRu = s; touch(); });
            titleEnBox = field(CsLang.t("ced.title.en"), 120, s -> { entry().titleEn = s; touch(); });
            // The hex field's listener does nothing; its text is read only when the check button
            // in the colour popup is clicked.
            hexBox = field("#RRGGBB", 7, s -> { });
            // Inspector fields write straight back into the selected image line on every change.
            wBox = field(CsLang.t("ced.img.w"), 8, s -> applyInspector());
            hBox = field(CsLang.t("ced.img.h"), 8, s -> applyInspector());
            capBox = field(CsLang.t("ced.img.cap"), 200, s -> applyInspector());
            loadEntry();
        } else {
            relayoutPreview();
        }
        // Tool positions depend on lx, toolY and tagY, so they are rebuilt on every init.
        buildTools();
    }

    /**
     * Builds an unbordered header or inspector field with the given length limit and hint. Its
     * listener drops changes while syncing is set, so text put in by loadEntry, refreshInspector
     * or stepWidth does not count as an edit or get written back.
     */
    private EditBox field(String hint, int max, Consumer<String> onChange) {
        EditBox b = new EditBox(f_96547_, 0, 0, 80, 12, Component.m_237119_());
        b.m_94182_(false);
        b.m_94199_(max);
        b.m_94202_(0xFFEDEDED);
        b.m_257771_(Component.m_237113_(hint).m_130940_(ChatFormatting.DARK_GRAY));
        b.m_94151_(s -> { if (!syncing) onChange.accept(s); });
        return b;
    }

    /**
     * Current entry; callers rely on cur being a valid index.
     */
    private CsChangelog.Entry entry() { return doc.entries.get(cur); }

    /**
     * Starter entry: id 0.0.1, today's date in ISO form, and one empty body line per language so
     * the editor has a row to type in.
     */
    private static CsChangelog.Entry newEntry() {
        CsChangelog.Entry e = new CsChangelog.Entry("0.0.1");
        e.date = LocalDate.now().toString();
        e.list("ru").add("");
        e.list("en").add("");
        return e;
    }

    /**
     * Proposes the id for a new entry by incrementing the trailing number of entry 0's id and
     * keeping its zero padding: '1.4.9' becomes '1.4.10' and 'v009' becomes 'v010'. An id with no
     * trailing digits, such as 'beta', becomes 'beta-2'.
     */
    private String nextId() {
        if (doc.entries.isEmpty()) return "0.0.1";
        String id = doc.entries.get(0).id;
        Matcher m = Pattern.compile("^(.*?)(\\d+)$").matcher(id);
        if (m.matches()) {
            String num = m.group(2);
            // The loop after this left-pads the incremented number to the old digit count, so
            // '009' gives '10' and then '010'; a number that grows in length, like '99' to '100',
            // is kept as is.
            String inc = String.valueOf(Long.parseLong(num) + 1);
            while (inc.length() < num.length()) inc = "0" + inc;
            return m.group(1) + inc;
        }
        return id + "-2";
    }

    /**
     * Lays out the toolbar from 64px right of lx, which leaves room for the two 28px language
     * chips at lx and lx+30. ids and tips are parallel arrays; each '|' is a 6px gap that creates
     * no tool, and each tool is 18px wide on a 20px pitch.
     */
    private void buildTools() {
        tools.clear(); tagTools.clear();
        int x = lx + 64;
        String[] ids = {"b", "i", "u", "s", "color", "|", "h1", "h2", "bul", "sub", "note", "hr",
                "|", "img"};
        String[] tips = {CsLang.t("ced.bold"), CsLang.t("ced.italic"), CsLang.t("ced.under"),
                CsLang.t("ced.strike"), CsLang.t("ced.color"), "", CsLang.t("ced.h1"),
                CsLang.t("ced.h2"), CsLang.t("ced.bullet"), CsLang.t("ced.sub"), CsLang.t("ced.note"),
                CsLang.t("ced.divider"), "", CsLang.t("ced.image")};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals("|")) { x += 6; continue; }
            Tool t = new Tool(ids[i], tips[i]);
            t.x = x; t.y = toolY; x += 20;
            tools.add(t);
            if (t.id.equals("color")) colorTool = t;
            if (t.id.equals("img")) imgTool = t;
        }
        // Each tag chip is as wide as its label plus 12px, with 3px between chips on the tag row.
        int tx = lx;
        for (String tag : TAGS) {
            Tool t = new Tool("tag:" + tag, CsLang.t("ced.tag"));
            t.w = f_96547_.m_92895_(CsLang.t("cl.tag." + tag)) + 12;
            t.x = tx; t.y = tagY; tx += t.w + 3;
            tagTools.add(t);
        }
    }

    /**
     * Loads the current entry and language into the widgets. Header boxes are filled under syncing
     * so that their listeners neither write back nor mark the document dirty. Body rows are then
     * rebuilt from the language's line list, selection, scrolling and popups are reset, and the
     * image cache is cleared before the preview is laid out again.
     */
    private void loadEntry() {
        CsChangelog.Entry e = entry();
        syncing = true;
        idBox.m_94144_(e.id);
        dateBox.m_94144_(e.date);
        titleRuBox.m_94144_(e.titleRu);
        titleEnBox.m_94144_(e.titleEn);
        syncing = false;
        lines = e.list(lang);
        // The editor needs at least one row to focus and type in.
        if (lines.isEmpty()) lines.add("");
        rows.clear();
        for (String s : lines) rows.add(makeRow(s));
        focus = null; selRow = -1; listScroll = 0; prevScroll = 0;
        colorOpen = false; pickOpen = false;
        CsChangelogImages.clearResourceCache();
        relayoutPreview();
    }

    /**
     * Creates the box for one body line, with a 2000 character limit.
     */
    private EditBox makeRow(String text) {
        EditBox b = new EditBox(f_96547_, 0, 0, 100, ROW - 4, Component.m_237119_());
        b.m_94182_(false);
        b.m_94199_(2000);
        b.m_94202_(0xFFE6E6E6);
        b.m_94144_(text);
        // The box's index is looked up on every change instead of being captured, because
        // insertRow, removeRow and moveRow shift positions; a box no longer in rows gives -1 and
        // is ignored. The inspector is refreshed only when the focused row itself changed and
        // writeImg is not the one writing.
        b.m_94151_(s -> {
            if (syncing) return;
            int i = rows.indexOf(b);
            if (i < 0) return;
            lines.set(i, s);
            touch();
            if (b == focus && !inspectorEditing) refreshInspector();
        });
        return b;
    }

    /**
     * Every edit marks the document dirty and re-lays out the whole preview, so the preview
     * follows each keystroke.
     */
    private void touch() { dirty = true; relayoutPreview(); }

    /**
     * Skips the work until m_7856_ has given the right column a width. The preview holds only the
     * current entry, wrapped to the column width minus 30px, highlights the selected source line,
     * and re-clamps the preview scroll because the content height may have shrunk.
     */
    private void relayoutPreview() {
        if (rw <= 0) return;
        if (view == null) view = new CsChangelogView(f_96547_);
        view.setContent(List.of(entry()), lang, rw - 24 - 6);
        view.selEntry = 0;
        view.selLine = inspIdx();
        prevScroll = Math.max(0, Math.min(prevScroll, maxPrevScroll()));
    }

    /**
     * Content height plus 16px padding, minus the usable viewport (10px less than the preview
     * box): 500px of content in a 300px box gives 500+16-290=226.
     */
    private int maxPrevScroll() {
        return Math.max(0, view.height() + 16 - (prevBottom - prevTop - 10));
    }

    /**
     * 30 rows in a 200px list can scroll 30*16+8-200=288px; when every row fits, the result is 0.
     */
    private int maxListScroll() { return Math.max(0, rows.size() * ROW + 8 - (listBottom - listTop)); }

    // ---- line helpers --------------------------------------------------------------------------

    private static Kind kindOf(String s) {
        // Prefix checks run on the trimmed text, but the bullet regex runs on the raw text so the
        // indentation counts: '  - x' (two spaces) is SUB, while ' - x' is BULLET. Image lines are
        // tested first, so '{img ...}' is never classed as anything else.
        String t = s.trim();
        if (t.startsWith("{img") && t.endsWith("}")) return Kind.IMG;
        if (t.equals("---")) return Kind.DIV;
        if (t.startsWith("## ")) return Kind.H2;
        if (t.startsWith("# ")) return Kind.H1;
        if (t.startsWith("> ")) return Kind.NOTE;
        Matcher m = BULLET.matcher(s);
        if (m.matches()) return m.group(1).length() >= 2 ? Kind.SUB : Kind.BULLET;
        return Kind.NORMAL;
    }

    /** Body text without any block prefix or [tag]. */
    private static String bodyOf(String s) {
        // Each cut length matches the prefix kindOf found on the trimmed line, so '# Intro' gives
        // 'Intro' and '## Notes' gives 'Notes'; a divider has no body.
        switch (kindOf(s)) {
            case H1: return s.trim().substring(2);
            case H2: return s.trim().substring(3);
            case NOTE: return s.trim().substring(2);
            case BULLET: case SUB: {
                Matcher m = BULLET.matcher(s);
                return m.matches() ? m.group(3) : s;
            }
            case DIV: return "";
            default: return s;
        }
    }

    private static String tagOf(String s) {
        Matcher m = BULLET.matcher(s);
        // Tags come back lower-case, so '[FIX]' and '[fix]' both give 'fix'; a line that is not a
        // bullet gives ''.
        return m.matches() && m.group(2) != null ? m.group(2).toLowerCase(Locale.ROOT) : "";
    }

    private int focusIdx() { return focus == null ? -1 : rows.indexOf(focus); }

    /**
     * selRow can point past the end after rows shrink, so it is validated here; -1 means no line
     * is selected.
     */
    private int inspIdx() { return selRow >= 0 && selRow < rows.size() ? selRow : -1; }

    private EditBox selectedRow() { int i = inspIdx(); return i >= 0 ? rows.get(i) : null; }

    private void setLine(EditBox b, String s) {
        b.m_94144_(s);
        b.m_94201_();
    }

    /**
     * Rewrites the selected line, not necessarily the focused box, as kind k while keeping its
     * body. A bullet's tag survives only into BULLET or SUB, and DIV drops the body: '- [fix]
     * crash' becomes '# crash' with H1 and '  - [fix] crash' with SUB.
     */
    private void setKind(Kind k) {
        EditBox b = selectedRow();
        if (b == null) return;
        String s = b.m_94155_();
        Kind now = kindOf(s);
        if (now == Kind.IMG) return; // converting an image line is not supported
        if (now == k) k = Kind.NORMAL; // applying the current kind again toggles it off
        String body = bodyOf(s);
        String tag = tagOf(s);
        String tg = tag.isEmpty() ? "" : "[" + tag + "] ";
        String out = switch (k) {
            case H1 -> "# " + body;
            case H2 -> "## " + body;
            case NOTE -> "> " + body;
            case BULLET -> "- " + tg + body;
            case SUB -> "  - " + tg + body;
            case DIV -> "---";
            default -> body;
        };
        setLine(b, out);
    }

    /**
     * Turns the selected line into a bullet with the given tag, keeping a sub-bullet's
     * indentation, or drops the tag if it is the one already there. '# Title' with 'new' becomes
     * '- [new] Title', and '- [new] Title' with 'new' becomes '- Title'. Images and dividers are
     * left alone.
     */
    private void setTag(String tag) {
        EditBox b = selectedRow();
        if (b == null) return;
        String s = b.m_94155_();
        Kind k = kindOf(s);
        if (k == Kind.IMG || k == Kind.DIV) return;
        String indent = k == Kind.SUB ? "  " : "";
        String body = bodyOf(s);
        String old = tagOf(s);
        String tg = old.equals(tag) ? "" : "[" + tag + "] ";
        setLine(b, indent + "- " + tg + body);
    }

    /**
     * Surrounds the selected row's selection with the open and close markers. With nothing
     * selected, the pair is inserted and the caret moved back by the length of close so typing
     * lands between them: bold on an empty selection gives '****' with the caret after the second
     * '*'.
     */
    private void wrap(String open, String close) {
        EditBox b = selectedRow();
        if (b == null) return;
        String sel = b.m_94173_();
        if (sel.isEmpty()) {
            b.m_94164_(open + close);
            b.m_94196_(b.m_94207_() - close.length());
        } else {
            b.m_94164_(open + sel + close);
        }
    }

    // ---- double-click selection, word-wise ------------------------------------------------------

    private static boolean wordCh(char ch) { return Character.isLetterOrDigit(ch) || ch == '_' || ch == '#'; }

    /** Selects the word around the cursor; between words nothing is selected. */
    private void selectWordAtCursor(EditBox b) {
        // Scans left and right from the caret over word characters; '#' counts as one, so a hex
        // colour like '#ff00aa' is selected whole.
        String v = b.m_94155_();
        int c = Math.min(b.m_94207_(), v.length());
        int start = c, end = c;
        while (start > 0 && wordCh(v.charAt(start - 1))) start--;
        while (end < v.length() && wordCh(v.charAt(end))) end++;
        // start equal to end means the caret sits between non-word characters, so the selection is
        // left unchanged.
        if (start == end) return;
        b.m_94196_(end);
        b.m_94208_(start);
    }

    /**
     * '/' inserts a lone reset marker; any other tag, a colour name or a '#RRGGBB' value, wraps
     * the selection as '{tag}...{/}'. The popup closes either way.
     */
    private void applyColor(String tag) {
        if (tag.equals("/")) {
            EditBox b = selectedRow();
            if (b != null) b.m_94164_("{/}");
        } else wrap("{" + tag + "}", "{/}");
        colorOpen = false;
    }

    // ---- row & line mutation --------------------------------------------------------------------

    private void insertRow(int at, String text) {
        // selRow moves down when inserting at or above it, so the selection stays on the same
        // line: with selRow 4, inserting at 2 makes it 5.
        if (selRow >= at) selRow++;
        lines.add(at, text);
        rows.add(at, makeRow(text));
        touch();
    }

    /**
     * Removes the line and its box together, unfocusing the box if it had focus and shifting
     * selRow: removing row 2 while row 5 is selected selects row 4, and removing the selected row
     * clears the selection. An emptied list gets a fresh blank row.
     */
    private void removeRow(int at) {
        lines.remove(at); EditBox gone = rows.remove(at);
        if (focus == gone) focus = null;
        if (selRow == at) selRow = -1; else if (selRow > at) selRow--;
        if (rows.isEmpty()) insertRow(0, "");
        touch();
    }

    /**
     * Moves a line and its box together by delta, doing nothing past either end of the list. The
     * selection follows the moved line, and focus stays on the same box because the box object
     * itself moves.
     */
    private void moveRow(int at, int delta) {
        int to = at + delta;
        if (to < 0 || to >= rows.size()) return;
        String s = lines.remove(at); lines.add(to, s);
        EditBox b = rows.remove(at); rows.add(to, b);
        if (selRow == at) selRow = to;
        relayoutPreview();
        dirty = true;
        ensureRowVisible(to);
    }

    /**
     * Enter in a row splits the text at the caret and continues bullets, sub-bullets and notes on
     * the new line: '- ab|cd' becomes '- ab' and '- cd' with the caret after '- '. A tag is not
     * carried over.
     */
    private void splitRow() {
        int idx = focusIdx();
        if (idx < 0) return;
        EditBox b = focus;
        String s = b.m_94155_();
        // The caret position is clamped into the text before slicing.
        int pos = Math.max(0, Math.min(b.m_94207_(), s.length()));
        String a = s.substring(0, pos), rest = s.substring(pos);
        Kind k = kindOf(s);
        String pre = switch (k) { case BULLET -> "- "; case SUB -> "  - "; case NOTE -> "> "; default -> ""; };
        // Enter on an empty continuation, such as '- ' with nothing after the caret, clears the
        // line instead of adding another, which ends the list.
        if (!pre.isEmpty() && bodyOf(a).isBlank() && rest.isBlank()) { b.m_94144_(""); return; }
        // When the caret is before the body, e.g. at position 0 of '- foo', no prefix is added
        // because rest already carries it: the rows become '' and '- foo'.
        if (!pre.isEmpty() && bodyOf(a).isBlank()) pre = "";
        b.m_94144_(a);
        insertRow(idx + 1, pre + rest);
        setFocus(rows.get(idx + 1));
        // The caret lands right after the continued prefix, or at 0 when there is none.
        focus.m_94196_(pre.length());
    }

    /**
     * Backspace at the start of a row appends this row's body, stripped of its block prefix, to
     * the previous row and removes this one. '- one' and '- two' become '- onetwo' with the caret
     * at 5, the old end of the previous line; an image line contributes nothing.
     */
    private void joinWithPrevious() {
        int idx = focusIdx();
        if (idx <= 0) return;
        // Both texts are read before removeRow, which shifts the indexes.
        String prev = lines.get(idx - 1);
        String body = kindOf(lines.get(idx)) == Kind.IMG ? "" : bodyOf(lines.get(idx));
        EditBox pb = rows.get(idx - 1);
        removeRow(idx);
        setFocus(pb);
        int at = prev.length();
        pb.m_94144_(prev + body);
        pb.m_94196_(at);
    }

    // ---- focus ----------------------------------------------------------------------------------

    private List<EditBox> allBoxes() {
        // Boxes that may take clicks and focus: the four header fields, the inspector fields only
        // while the inspector shows, the hex field only while the colour popup is open, and only
        // rows whose f_93624_ the last render set from viewport visibility.
        List<EditBox> l = new ArrayList<>();
        l.add(idBox); l.add(dateBox); l.add(titleRuBox); l.add(titleEnBox);
        if (inspectorVisible()) { l.add(wBox); l.add(hBox); l.add(capBox); }
        if (colorOpen) l.add(hexBox);
        for (EditBox r : rows) if (r.f_93624_) l.add(r);
        return l;
    }

    /**
     * The second loop also unfocuses rows scrolled out of view, which allBoxes leaves out, so no
     * hidden row keeps focus.
     */
    private void setFocus(EditBox target) {
        for (EditBox b : allBoxes()) b.m_93692_(b == target);
        for (EditBox r : rows) if (r != target) r.m_93692_(false);
        focus = target;
        onFocusChanged();
    }

    /**
     * Adopts whichever eligible box took focus while handling a click itself; the first match
     * wins.
     */
    private void syncFocusFromBoxes() {
        EditBox found = null;
        for (EditBox b : allBoxes()) if (b.m_93696_()) { found = b; break; }
        if (found != focus) { focus = found; onFocusChanged(); }
    }

    /**
     * A focused row becomes the selection; focusing a header or inspector field keeps selRow, so
     * the toolbar and inspector still act on the last row. The list scrolls to the row, and the
     * preview moves the row's block to 30px below its top when the block is above the viewport or
     * within 60px of its bottom.
     */
    private void onFocusChanged() {
        int idx = focusIdx();
        if (idx >= 0) selRow = idx;
        if (view != null) view.selLine = inspIdx();
        if (idx >= 0) {
            ensureRowVisible(idx);
            int t = view != null ? view.blockTop(0, idx) : -1;
            if (t >= 0 && (t < prevScroll || t > prevScroll + (prevBottom - prevTop) - 60))
                prevScroll = Math.max(0, Math.min(maxPrevScroll(), t - 30));
        }
        refreshInspector();
    }

    /**
     * Scrolls just enough to show the row plus 4px: row 20 sits at 320, so in a 200px list at
     * scroll 0 the scroll becomes 320+16+4-200=140.
     */
    private void ensureRowVisible(int idx) {
        float y = idx * ROW;
        if (y < listScroll) listScroll = y;
        else if (y + ROW + 4 > listScroll + (listBottom - listTop)) listScroll = y + ROW + 4 - (listBottom - listTop);
        listScroll = Math.max(0, Math.min(listScroll, maxListScroll()));
    }

    // ---- image spec -----------------------------------------------------------------------------

    private static final class ImgSpec {
        /**
         * Parsed image line fields, kept as strings; an empty string means the key is absent, and
         * an empty align stands for centre.
         */
        String file = "", w = "", h = "", align = "", cap = "";
        /**
         * Set for lines holding several images separated by ';', which the inspector does not
         * edit.
         */
        boolean multi;
    }

    /** Selected line, when it holds exactly one image. */
    private ImgSpec currentImg() {
        // Parses on every call, so it reflects the row's current text; null when nothing is
        // selected, the line is not an image, or it holds several images.
        int idx = inspIdx();
        if (idx < 0) return null;
        ImgSpec sp = parseImg(lines.get(idx));
        return sp != null && !sp.multi ? sp : null;
    }

    private boolean inspectorVisible() { return currentImg() != null; }

    /**
     * '{img cat.png w=50% align=Left | A cat}' parses to file cat.png, w 50%, align left and
     * caption 'A cat'. The caption is split off at the first '|' before the ';' check, so a ';' in
     * the caption does not make the line multi. Tokens without '=' and unknown keys are skipped,
     * and align=center is stored as empty.
     */
    private static ImgSpec parseImg(String line) {
        String t = line.trim();
        if (!(t.startsWith("{img") && t.endsWith("}"))) return null;
        String inner = t.substring(4, t.length() - 1).trim();
        ImgSpec sp = new ImgSpec();
        int bar = inner.indexOf('|');
        if (bar >= 0) { sp.cap = inner.substring(bar + 1).trim(); inner = inner.substring(0, bar); }
        if (inner.contains(";")) { sp.multi = true; return sp; }
        String[] tok = inner.trim().split("\\s+");
        if (tok.length > 0) sp.file = tok[0];
        for (int i = 1; i < tok.length; i++) {
            int eq = tok[i].indexOf('=');
            if (eq < 0) continue;
            String k = tok[i].substring(0, eq).toLowerCase(Locale.ROOT);
            String v = tok[i].substring(eq + 1);
            switch (k) {
                case "w" -> sp.w = v;
                case "h" -> sp.h = v;
                case "align" -> sp.align = v.equalsIgnoreCase("center") ? "" : v.toLowerCase(Locale.ROOT);
                default -> {}
            }
        }
        return sp;
    }

    /**
     * Writes the spec back in a fixed order, omitting blank values: file, w, h, align, then the
     * caption after ' | '. Keys that parseImg skipped are lost, and '{img a.png h=40 w=50%}' comes
     * back as '{img a.png w=50% h=40}'.
     */
    private static String buildImg(ImgSpec sp) {
        StringBuilder sb = new StringBuilder("{img ").append(sp.file);
        if (!sp.w.isBlank()) sb.append(" w=").append(sp.w.trim());
        if (!sp.h.isBlank()) sb.append(" h=").append(sp.h.trim());
        if (!sp.align.isBlank()) sb.append(" align=").append(sp.align);
        if (!sp.cap.isBlank()) sb.append(" | ").append(sp.cap.trim());
        return sb.append('}').toString();
    }

    /** Reflect the selected image line into the inspector fields. */
    private void refreshInspector() {
        // Copies the spec into the inspector fields under syncing so their listeners don't write
        // back, and skips any field that has focus so text being typed is not replaced.
        ImgSpec sp = currentImg();
        if (sp == null) return;
        syncing = true;
        if (!wBox.m_93696_()) wBox.m_94144_(sp.w);
        if (!hBox.m_93696_()) hBox.m_94144_(sp.h);
        if (!capBox.m_93696_()) capBox.m_94144_(sp.cap);
        syncing = false;
    }

    /** Write fields back into the image line (called by inspector field edits). */
    private void applyInspector() {
        // Rebuilds the line from the current text of all three fields, so an edit to one field
        // also writes the other two fields' values into the line.
        int idx = inspIdx();
        ImgSpec sp = currentImg();
        if (idx < 0 || sp == null) return;
        sp.w = wBox.m_94155_();
        sp.h = hBox.m_94155_();
        sp.cap = capBox.m_94155_();
        writeImg(idx, sp);
    }

    /**
     * inspectorEditing keeps the row listener from calling refreshInspector while the rebuilt line
     * is written in.
     */
    private void writeImg(int idx, ImgSpec sp) {
        inspectorEditing = true;
        EditBox b = rows.get(idx);
        b.m_94144_(buildImg(sp));
        inspectorEditing = false;
    }

    /**
     * Steps the width by 5 percentage points within 5%..100%, or by 10 pixels with a 16px floor; a
     * blank width starts from 60%. '60%' with + gives '65%', '100%' with + stays '100%', '20' with
     * - gives '16', and an unparsable value resets to '60%'.
     */
    private void stepWidth(int dir) {
        int idx = inspIdx();
        ImgSpec sp = currentImg();
        if (idx < 0 || sp == null) return;
        String w = sp.w.isBlank() ? "60%" : sp.w.trim();
        try {
            if (w.endsWith("%")) {
                int v = Integer.parseInt(w.substring(0, w.length() - 1));
                v = Math.max(5, Math.min(100, v + dir * 5));
                sp.w = v + "%";
            } else {
                int v = Integer.parseInt(w);
                sp.w = String.valueOf(Math.max(16, v + dir * 10));
            }
        } catch (NumberFormatException e) { sp.w = "60%"; }
        // The width field is set under syncing so applyInspector does not run before writeImg.
        syncing = true; wBox.m_94144_(sp.w); syncing = false;
        writeImg(idx, sp);
    }

    private void setAlign(String a) {
        int idx = inspIdx();
        ImgSpec sp = currentImg();
        if (idx < 0 || sp == null) return;
        // Centre is the default, so it is written as no align key at all.
        sp.align = a.equals("center") ? "" : a;
        writeImg(idx, sp);
    }

    // ---- save / navigation ----------------------------------------------------------------------

    private void say(String s, boolean bad) { status = s; statusBad = bad; statusUntil = System.currentTimeMillis() + 3500; }

    /**
     * Does nothing without edit permission. A null result from CsChangelog.save counts as success
     * and clears dirty; any other result is shown as the error text in the footer.
     */
    private void save() {
        if (!CsChangelogScreen.canEdit()) return;
        String err = CsChangelog.save(doc);
        if (err == null) {
            dirty = false;
            say(CsLang.t("ced.saved"), false);
            SoundUtil.play("cs2lootbox:menu_accept", 0.2F);
        } else {
            say(CsLang.t("ced.err.save", err), true);
            SoundUtil.play("cs2lootbox:menu_invalid", 0.3F);
        }
    }

    /**
     * An out-of-range index or the current one does nothing; otherwise the editor reloads for the
     * new entry, keeping the chosen language.
     */
    private void selectEntry(int i) {
        if (i < 0 || i >= doc.entries.size() || i == cur) return;
        cur = i;
        loadEntry();
        SoundUtil.play("cs2lootbox:buttonclick", 0.15F);
    }

    /**
     * New entries go first, with an id derived from the current first entry, and the id field gets
     * focus so it can be edited right away.
     */
    private void addEntry() {
        CsChangelog.Entry e = newEntry();
        e.id = nextId();
        doc.entries.add(0, e);
        cur = 0; dirty = true;
        loadEntry();
        setFocus(idBox);
        SoundUtil.play("cs2lootbox:menu_accept", 0.2F);
    }

    /**
     * Deletion needs two clicks: the first arms it for 3 seconds and shows a warning, and a second
     * click within that window deletes. A document left empty gets a starter entry, and cur is
     * clamped so deleting the last entry selects the new last one.
     */
    private void deleteEntry() {
        long now = System.currentTimeMillis();
        if (now > deleteArmedUntil) {
            deleteArmedUntil = now + 3000;
            say(CsLang.t("ced.del.confirm"), true);
            return;
        }
        deleteArmedUntil = 0;
        doc.entries.remove(cur);
        if (doc.entries.isEmpty()) doc.entries.add(newEntry());
        cur = Math.min(cur, doc.entries.size() - 1);
        dirty = true;
        loadEntry();
        SoundUtil.play("cs2lootbox:menu_invalid", 0.2F);
    }

    /** Insert an image block line (from the folder picker or a drop). */
    private void insertImageLine(String name) {
        // Replaces the selected line if it is blank, otherwise inserts after it, or at the end
        // when nothing is selected; new lines default to 60% width. Since the new row gets focus
        // and so becomes the selection, several files inserted in a row land one after another in
        // their order.
        int idx = inspIdx();
        int at = idx >= 0 ? idx + 1 : rows.size();
        if (idx >= 0 && lines.get(idx).isBlank()) {
            rows.get(idx).m_94144_("{img " + name + " w=60%}");
            setFocus(rows.get(idx));
            return;
        }
        insertRow(at, "{img " + name + " w=60%}");
        setFocus(rows.get(at));
    }

    /** Drag-drop onto the window: import the images and add them as blocks. */
    @Override
    public void m_7400_(List<Path> paths) {
        if (!CsChangelogScreen.canEdit()) return;
        List<String> names = CsChangelogImages.importFiles(paths);
        // Nothing imported means no lines are added, only an error message.
        if (names.isEmpty()) { say(CsLang.t("ced.drop.none"), true); return; }
        for (String n : names) insertImageLine(n);
        relayoutPreview();
        say(CsLang.t("ced.drop.ok", names.size()), false);
    }

    /** Saves pending changes, then returns to the viewer when the editor was opened from it. */
    @Override
    public void m_7379_() {
        // A failed save keeps the editor open with the error shown.
        if (dirty) {
            String err = CsChangelog.save(doc);
            if (err != null) { say(CsLang.t("ced.err.save", err), true); return; }
        }
        SoundUtil.play("cs2lootbox:buttonclick", 0.2F);
        // Opened from the viewer, closing goes through to the viewer's own parent, handed to
        // CsChangelog.showAll while entries exist; otherwise the screen switches straight back to
        // it.
        Screen back = parent instanceof CsChangelogScreen cs ? cs.parentScreen() : parent;
        Minecraft mc = Minecraft.m_91087_();
        if (parent instanceof CsChangelogScreen && !doc.entries.isEmpty()) {
            CsChangelog.showAll(back);
        } else {
            mc.m_91152_(back);
        }
    }

    /** No screen-wide close key — typing owns the keyboard; Esc is handled explicitly. */
    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Only the focused box gets the per-tick update.
        if (focus != null) focus.m_94120_();
    }

    // ---- paint ----------------------------------------------------------------------------------

    private static int withAlpha(float alpha, int rgb) {
        // Replaces the alpha byte of an RGB value: alpha 0.38 gives (int) 96.9 = 96 over the low
        // 24 bits; values outside 0..1 are clamped.
        int a = Math.max(0, Math.min(255, (int) (alpha * 255)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    private void place(EditBox b, int x, int y, int w) {
        // Insets the box 5px horizontally and 4px vertically inside the backing that fieldBg draws
        // at the same x, y and width.
        b.m_252865_(x + 5); b.m_253211_(y + 4); b.m_93674_(w - 10);
    }

    private void placeholder(GuiGraphics g, EditBox b, int x, int y, String text) {
        // Drawn only while the field is empty and unfocused, at the same inset that place uses.
        if (b.m_94155_().isEmpty() && !b.m_93696_())
            g.m_280056_(f_96547_, text, x + 5, y + 4, withAlpha(0.38f, 0xFFFFFF), false);
    }

    /** Faint backing so fields read as fields. */
    private void fieldBg(GuiGraphics g, EditBox b, int x, int y, int w) {
        // Focused fields get a stronger fill and a stronger bottom line.
        g.m_280509_(x, y, x + w, y + ROW, withAlpha(b.m_93696_() ? 0.14f : 0.07f, 0xFFFFFF));
        g.m_280509_(x, y + ROW - 1, x + w, y + ROW, withAlpha(b.m_93696_() ? 0.55f : 0.14f, 0xFFFFFF));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Draws back to front: backdrop and panel, header, fields, toolbar, rows, inspector,
        // footer, preview, then popups. tip is cleared below and refilled by hover helpers during
        // the frame, so the footer shows this frame's hover text.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xF2070709);
        g.m_280509_(px0 - 1, py0 - 1, px1 + 1, py1 + 1, withAlpha(0.14f, 0xFFFFFF));
        g.m_280509_(px0, py0, px1, py1, 0xFF101114);

        tip = "";

        // ---- top strip: title, save state, actions ---------------------------------------------
        g.m_280614_(f_96547_, Component.m_237113_(CsLang.t("ced.title")).m_130940_(ChatFormatting.BOLD),
                lx, py0 + 16, 0xFFFFFFFF, false);
        // Small marker next to the title while there are unsaved changes.
        if (dirty) g.m_280509_(lx + f_96547_.m_92895_(CsLang.t("ced.title")) + 8, py0 + 19,
                lx + f_96547_.m_92895_(CsLang.t("ced.title")) + 12, py0 + 23, 0xFFF2D14B);

        topIcon(g, CsIcons.Icon.CLOSE, px1 - 24, py0 + 20, mx, my, CsLang.t("ced.close"));
        topIcon(g, CsIcons.Icon.SAVE, px1 - 50, py0 + 20, mx, my, CsLang.t("ced.save"));
        topIcon(g, CsIcons.Icon.FOLDER, px1 - 76, py0 + 20, mx, my, CsLang.t("ced.folder"));

        // ---- entry nav: <  [id]  [date]  [n/m]  +  🗑 ---------------------------------------
        navArrow(g, lx, navY, true, mx, my);
        place(idBox, lx + 20, navY, 84);
        fieldBg(g, idBox, lx + 20, navY, 84);
        idBox.m_88315_(g, mx, my, pt);
        navArrow(g, lx + 108, navY, false, mx, my);
        place(dateBox, lx + 130, navY, 80);
        fieldBg(g, dateBox, lx + 130, navY, 80);
        dateBox.m_88315_(g, mx, my, pt);
        // The counter's text width moves the add and delete buttons, so the click handler
        // recomputes the same offset.
        String cnt = (cur + 1) + "/" + doc.entries.size();
        g.m_280056_(f_96547_, cnt, lx + 218, navY + (ROW - 8) / 2, withAlpha(0.5f, 0xFFFFFF), false);
        int bx = lx + 218 + f_96547_.m_92895_(cnt) + 10;
        iconBtn(g, CsIcons.Icon.PLUS, bx + 8, navY + 8, mx, my, CsLang.t("ced.new"), 0xFFFFFF);
        // An armed delete button is drawn in the warning tint until the confirmation window ends.
        boolean armed = System.currentTimeMillis() < deleteArmedUntil;
        iconBtn(g, CsIcons.Icon.TRASH, bx + 30, navY + 8, mx, my, CsLang.t("ced.del"),
                armed ? 0xEB4B4B : 0xFFFFFF);

        // ---- titles ----------------------------------------------------------------------------
        int half = (lw - 6) / 2;
        // Two title fields share the left column with a 6px gap.
        place(titleRuBox, lx, titleY, half);
        fieldBg(g, titleRuBox, lx, titleY, half);
        titleRuBox.m_88315_(g, mx, my, pt);
        placeholder(g, titleRuBox, lx, titleY, CsLang.t("ced.title.ru"));
        place(titleEnBox, lx + half + 6, titleY, half);
        fieldBg(g, titleEnBox, lx + half + 6, titleY, half);
        titleEnBox.m_88315_(g, mx, my, pt);
        placeholder(g, titleEnBox, lx + half + 6, titleY, CsLang.t("ced.title.en"));

        // ---- lang switcher + toolbar -------------------------------------------------------------
        langChip(g, "RU", lx, toolY, "ru".equals(lang), mx, my);
        langChip(g, "EN", lx + 30, toolY, "en".equals(lang), mx, my);
        drawTools(g, mx, my);
        drawTags(g, mx, my);

        // ---- line list ---------------------------------------------------------------------------
        g.m_280509_(lx, listTop - 2, lx + lw, listBottom, withAlpha(0.04f, 0xFFFFFF));
        // Rows are clipped to the list viewport.
        CsScaledScreen.scissor(g, lx, listTop, lx + lw, listBottom);
        // Row boxes start 22px in, after the gutter, and are 58px narrower than the column,
        // leaving room for the row controls on the right.
        int boxW = lw - 18 - 40; // room for the row controls
        for (int i = 0; i < rows.size(); i++) {
            EditBox b = rows.get(i);
            // Row i sits i*ROW below listTop+2, shifted up by the rounded scroll.
            int ry = listTop + 2 + i * ROW - Math.round(listScroll);
            boolean vis = ry + ROW > listTop && ry < listBottom;
            // vis is stored in the box's f_93624_ and read later by allBoxes, so input reaches
            // only rows shown in the last frame.
            b.f_93624_ = vis;
            if (!vis) continue;
            boolean focused = b == focus;
            boolean hov = mx >= lx && mx < lx + lw && my >= ry && my < ry + ROW && my >= listTop && my < listBottom;
            if (focused) { g.m_280509_(lx, ry, lx + lw, ry + ROW, withAlpha(0.10f, 0xFFFFFF)); g.m_280509_(lx, ry, lx + 2, ry + ROW, 0xFFFFFFFF); }
            else if (hov) g.m_280509_(lx, ry, lx + lw, ry + ROW, withAlpha(0.04f, 0xFFFFFF));

            gutter(g, lines.get(i), lx + 4, ry);
            b.m_252865_(lx + 22); b.m_253211_(ry + 4); b.m_93674_(boxW);
            b.m_88315_(g, mx, my, pt);

            // Move and delete controls appear only on the focused row, matching the click test in
            // m_6375_.
            if (focused) rowControls(g, ry, mx, my, focused);
        }
        g.m_280618_();
        if (maxListScroll() > 0) {
            int trackH = listBottom - listTop - 6;
            // Thumb height is the visible fraction of the content with a 16px minimum, and its
            // offset is the scroll fraction of the free track: a 200px list over 488px of content
            // gives 194*200/488 = 79px.
            int barH = Math.max(16, (int) (trackH * ((float) (listBottom - listTop) / (rows.size() * ROW + 8))));
            int barY = listTop + 3 + (int) ((trackH - barH) * (listScroll / maxListScroll()));
            g.m_280509_(lx + lw - 3, barY, lx + lw - 1, barY + barH, withAlpha(0.25f, 0xFFFFFF));
        }

        drawInspector(g, mx, my, pt);

        // ---- bottom hint / tooltip -----------------------------------------------------------------
        long now = System.currentTimeMillis();
        // Footer priority: hover tip, then a live status message, then the default hint.
        String foot = !tip.isEmpty() ? tip : (now < statusUntil ? status : CsLang.t("ced.hint"));
        int footCol = !tip.isEmpty() ? 0xB0B0B8 : (now < statusUntil ? (statusBad ? 0xEB4B4B : 0x4ADE80) : 0x70707A);
        g.m_280056_(f_96547_, foot, lx, py1 - 20, withAlpha(1f, footCol), false);

        // ---- preview -------------------------------------------------------------------------------
        drawPreview(g, mx, my);

        // ---- popups (on top) -------------------------------------------------------------------------
        if (colorOpen || pickOpen) {
            // Popups are drawn raised 400 units in depth so they cover everything rendered before
            // them.
            g.m_280262_();
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
            if (colorOpen) drawColorPopup(g, mx, my, pt);
            if (pickOpen) drawPicker(g, mx, my);
            g.m_280262_();
            g.m_280168_().m_85849_();
        }
    }

    private void topIcon(GuiGraphics g, CsIcons.Icon icon, int cx, int cy, int mx, int my, String tipText) {
        // 20px square hover zone around the centre, the same zone that hit() tests for clicks.
        boolean hov = mx >= cx - 10 && mx <= cx + 10 && my >= cy - 10 && my <= cy + 10;
        CsIcons.draw(g, icon, cx, cy, 14, withAlpha(hov ? 1f : 0.55f, 0xFFFFFF));
        if (hov) tip = tipText;
    }

    private void iconBtn(GuiGraphics g, CsIcons.Icon icon, int cx, int cy, int mx, int my, String tipText, int rgb) {
        boolean hov = mx >= cx - 9 && mx <= cx + 9 && my >= cy - 9 && my <= cy + 9;
        CsIcons.draw(g, icon, cx, cy, 13, withAlpha(hov ? 1f : 0.6f, rgb));
        if (hov) tip = tipText;
    }

    private void navArrow(GuiGraphics g, int x, int y, boolean left, int mx, int my) {
        // Draws a chevron from seven 2px segments whose offset rises 0,1,2,3 and falls back 2,1,0,
        // pointing left or right. The left arrow selects cur-1, toward the front where addEntry
        // puts new entries.
        boolean hov = mx >= x && mx < x + 16 && my >= y && my < y + ROW;
        g.m_280509_(x, y, x + 16, y + ROW, withAlpha(hov ? 0.16f : 0.07f, 0xFFFFFF));
        for (int r = 0; r < 7; r++) {
            int off = r <= 3 ? r : 6 - r;
            int px = left ? x + 9 - off : x + 5 + off;
            g.m_280509_(px, y + 4 + r, px + 2, y + 5 + r, withAlpha(0.9f, 0xFFFFFF));
        }
        if (hov) tip = left ? CsLang.t("ced.newer") : CsLang.t("ced.older");
    }

    private void langChip(GuiGraphics g, String label, int x, int y, boolean on, int mx, int my) {
        boolean hov = mx >= x && mx < x + 28 && my >= y && my < y + ROW;
        g.m_280509_(x, y, x + 28, y + ROW, on ? withAlpha(0.9f, 0xFFFFFF) : withAlpha(hov ? 0.16f : 0.07f, 0xFFFFFF));
        int col = on ? 0xFF101114 : 0xFFC8C8D0;
        g.m_280653_(f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD),
                x + 14, y + (ROW - 8) / 2, col);
    }

    private void drawTools(GuiGraphics g, int mx, int my) {
        // Block tools whose kind matches the selected line are shown as active, matching the
        // toggle in setKind.
        Kind k = selectedRow() != null ? kindOf(selectedRow().m_94155_()) : Kind.NORMAL;
        for (Tool t : tools) {
            boolean hov = t.over(mx, my);
            boolean sel = switch (t.id) {
                case "h1" -> k == Kind.H1; case "h2" -> k == Kind.H2; case "bul" -> k == Kind.BULLET;
                case "sub" -> k == Kind.SUB; case "note" -> k == Kind.NOTE; case "hr" -> k == Kind.DIV;
                default -> false;
            };
            g.m_280509_(t.x, t.y, t.x + t.w, t.y + t.h, sel ? withAlpha(0.28f, 0xFFFFFF) : withAlpha(hov ? 0.16f : 0.07f, 0xFFFFFF));
            int cx = t.x + t.w / 2, ty = t.y + (ROW - 8) / 2, white = hov || sel ? 0xFFFFFFFF : 0xFFC8C8D0;
            switch (t.id) {
                case "b" -> g.m_280653_(f_96547_, Component.m_237113_("B").m_130940_(ChatFormatting.BOLD), cx, ty, white);
                case "i" -> g.m_280653_(f_96547_, Component.m_237113_("I").m_130940_(ChatFormatting.ITALIC), cx, ty, white);
                case "u" -> g.m_280653_(f_96547_, Component.m_237113_("U").m_130940_(ChatFormatting.UNDERLINE), cx, ty, white);
                case "s" -> g.m_280653_(f_96547_, Component.m_237113_("S").m_130940_(ChatFormatting.STRIKETHROUGH), cx, ty, white);
                case "color" -> {
                    g.m_280509_(t.x + 4, t.y + 4, t.x + 9, t.y + 9, 0xFFEB4B4B);
                    g.m_280509_(t.x + 9, t.y + 4, t.x + 14, t.y + 9, 0xFFF2D14B);
                    g.m_280509_(t.x + 4, t.y + 9, t.x + 9, t.y + 14, 0xFF4ADE80);
                    g.m_280509_(t.x + 9, t.y + 9, t.x + 14, t.y + 14, 0xFF4B69FF);
                }
                case "h1" -> g.m_280137_(f_96547_, "H1", cx, ty, white);
                case "h2" -> g.m_280137_(f_96547_, "H2", cx, ty, white);
                case "bul" -> g.m_280509_(cx - 1, t.y + 7, cx + 2, t.y + 10, white);
                case "sub" -> g.m_280509_(cx - 1, t.y + 8, cx + 2, t.y + 9, white);
                case "note" -> g.m_280137_(f_96547_, ">", cx, ty, white);
                case "hr" -> g.m_280509_(t.x + 4, t.y + 8, t.x + t.w - 4, t.y + 9, white);
                case "img" -> CsIcons.draw(g, CsIcons.Icon.IMAGE, cx, t.y + 8, 12, white);
            }
            if (hov) tip = t.tip;
        }
    }

    private void drawTags(GuiGraphics g, int mx, int my) {
        // The chip matching the selected line's tag is highlighted; tag tool ids carry a 'tag:'
        // prefix, which substring(4) strips.
        String cur = selectedRow() != null ? tagOf(selectedRow().m_94155_()) : "";
        for (Tool t : tagTools) {
            String tag = t.id.substring(4);
            int col = CsChangelogView.tagColor(tag);
            boolean hov = t.over(mx, my), on = tag.equals(cur);
            g.m_280509_(t.x, t.y, t.x + t.w, t.y + t.h, withAlpha(on ? 0.34f : hov ? 0.24f : 0.14f, col));
            g.m_280137_(f_96547_, CsLang.t("cl.tag." + tag), t.x + t.w / 2, t.y + (ROW - 8) / 2, withAlpha(1f, col));
            if (hov) tip = CsLang.t("ced.tag");
        }
    }

    /** Line-type mark in the gutter. */
    private void gutter(GuiGraphics g, String s, int x, int ry) {
        // Marks each row by its kind; normal lines get no mark.
        Kind k = kindOf(s);
        int col = 0xFF70707A;
        switch (k) {
            case H1 -> g.m_280056_(f_96547_, "H1", x, ry + 4, 0xFFF2D14B, false);
            case H2 -> g.m_280056_(f_96547_, "H2", x, ry + 4, 0xFFC9B458, false);
            case NOTE -> g.m_280056_(f_96547_, ">", x + 4, ry + 4, 0xFF9AA0FF, false);
            case BULLET -> g.m_280509_(x + 6, ry + 7, x + 9, ry + 10, col);
            case SUB -> g.m_280509_(x + 6, ry + 8, x + 9, ry + 9, col);
            case DIV -> g.m_280509_(x + 2, ry + 8, x + 12, ry + 9, col);
            case IMG -> CsIcons.draw(g, CsIcons.Icon.IMAGE, x + 7, ry + 8, 11, 0xFF4DD0E1);
            default -> { }
        }
    }

    private void rowControls(GuiGraphics g, int ry, int mx, int my, boolean focused) {
        // The up, down and delete zones start at x, x+12 and x+24; m_6375_ tests the same offsets,
        // so both must change together.
        int x = lx + lw - 38;
        boolean upH = mx >= x && mx < x + 11 && my >= ry && my < ry + ROW;
        boolean dnH = mx >= x + 12 && mx < x + 23 && my >= ry && my < ry + ROW;
        boolean xH = mx >= x + 24 && mx < x + 36 && my >= ry && my < ry + ROW;
        for (int i = 0; i < 3; i++) {
            g.m_280509_(x + 5 - i, ry + 6 + i, x + 6 + i, ry + 7 + i, withAlpha(upH ? 1f : 0.5f, 0xFFFFFF));
            g.m_280509_(x + 17 - i, ry + 10 - i, x + 18 + i, ry + 11 - i, withAlpha(dnH ? 1f : 0.5f, 0xFFFFFF));
        }
        CsIcons.draw(g, CsIcons.Icon.CLOSE, x + 30, ry + 8, 9, withAlpha(xH ? 1f : 0.5f, xH ? 0xEB4B4B : 0xFFFFFF));
        if (upH) tip = CsLang.t("ced.up");
        if (dnH) tip = CsLang.t("ced.down");
        if (xH) tip = CsLang.t("ced.delline");
    }

    private void drawInspector(GuiGraphics g, int mx, int my, float pt) {
        // The layout is mirrored in the inspector branch of m_6375_: the stepper x drawn here,
        // hfx+54, equals the fx+60+label+4+46+8 computed there.
        ImgSpec sp = currentImg();
        if (sp == null) {
            // an image line with several images has no inspector, only a notice
            if (selectedRow() != null && kindOf(selectedRow().m_94155_()) == Kind.IMG)
                g.m_280056_(f_96547_, CsLang.t("ced.img.multi"), lx, inspTop + 6, 0xFF9A9AA2, false);
            return;
        }
        g.m_280509_(lx, inspTop - 2, lx + lw, inspTop + 38, withAlpha(0.05f, 0xFFFFFF));

        g.m_280056_(f_96547_, CsLang.t("ced.img.w"), lx + 4, inspTop + 4, 0xFF9A9AA2, false);
        int fx = lx + 4 + f_96547_.m_92895_(CsLang.t("ced.img.w")) + 4;
        place(wBox, fx, inspTop, 52);
        fieldBg(g, wBox, fx, inspTop, 52);
        wBox.m_88315_(g, mx, my, pt);

        int hx = fx + 60;
        g.m_280056_(f_96547_, CsLang.t("ced.img.h"), hx, inspTop + 4, 0xFF9A9AA2, false);
        int hfx = hx + f_96547_.m_92895_(CsLang.t("ced.img.h")) + 4;
        place(hBox, hfx, inspTop, 46);
        fieldBg(g, hBox, hfx, inspTop, 46);
        hBox.m_88315_(g, mx, my, pt);

        // - / + width steppers
        int sx = hfx + 54;
        stepBtn(g, sx, inspTop, "-", mx, my);
        stepBtn(g, sx + 20, inspTop, "+", mx, my);

        // alignment buttons
        int ax = sx + 48;
        String[] al = {"left", "center", "right"};
        // An empty align is shown as centre, the parser's default.
        String curA = sp.align.isEmpty() ? "center" : sp.align;
        for (int i = 0; i < 3; i++) {
            int x = ax + i * 20;
            boolean on = al[i].equals(curA);
            boolean hov = mx >= x && mx < x + 18 && my >= inspTop && my < inspTop + ROW;
            g.m_280509_(x, inspTop, x + 18, inspTop + ROW, on ? withAlpha(0.28f, 0xFFFFFF) : withAlpha(hov ? 0.16f : 0.07f, 0xFFFFFF));
            // Bar widths 10, 6, 10, offset by none, half or all of the spare width, draw the left,
            // centre and right icons.
            int[] bw = {10, 6, 10};
            for (int r = 0; r < 3; r++) {
                int ox = x + 4 + (i == 0 ? 0 : i == 1 ? (10 - bw[r]) / 2 : 10 - bw[r]);
                g.m_280509_(ox, inspTop + 4 + r * 4, ox + bw[r], inspTop + 6 + r * 4, 0xFFC8C8D0);
            }
            if (hov) tip = CsLang.t("ced.align." + al[i]);
        }

        // caption on its own line
        int cy = inspTop + 20;
        g.m_280056_(f_96547_, CsLang.t("ced.img.cap"), lx + 4, cy + 4, 0xFF9A9AA2, false);
        int cfx = lx + 4 + f_96547_.m_92895_(CsLang.t("ced.img.cap")) + 4;
        // The caption field takes the rest of the column after its label.
        place(capBox, cfx, cy, lw - (cfx - lx) - 4);
        fieldBg(g, capBox, cfx, cy, lw - (cfx - lx) - 4);
        capBox.m_88315_(g, mx, my, pt);
    }

    private void stepBtn(GuiGraphics g, int x, int y, String label, int mx, int my) {
        boolean hov = mx >= x && mx < x + 18 && my >= y && my < y + ROW;
        g.m_280509_(x, y, x + 18, y + ROW, withAlpha(hov ? 0.20f : 0.07f, 0xFFFFFF));
        g.m_280137_(f_96547_, label, x + 9, y + (ROW - 8) / 2, 0xFFFFFFFF);
        if (hov) tip = CsLang.t("ced.img.step");
    }

    private void drawPreview(GuiGraphics g, int mx, int my) {
        g.m_280056_(f_96547_, CsLang.t("ced.preview"), rx, py0 + 24, 0xFF8A8A94, false);
        g.m_280509_(rx - 1, prevTop - 1, rx + rw + 1, prevBottom + 1, withAlpha(0.12f, 0xFFFFFF));
        g.m_280509_(rx, prevTop, rx + rw, prevBottom, 0xFF0B0C0E);
        CsScaledScreen.scissor(g, rx, prevTop, rx + rw, prevBottom);
        // The preview origin rx+14, prevTop+8 minus the scroll must match the one passed to
        // view.hit in m_6375_, so that clicks map to the lines drawn.
        view.render(g, rx + 14, prevTop + 8 - Math.round(prevScroll), prevTop, prevBottom, 1f, mx, my, true);
        g.m_280618_();
        if (maxPrevScroll() > 0) {
            int trackH = prevBottom - prevTop - 8;
            // Same sizing as the list thumb with an 18px minimum: 300px of viewport over 616px of
            // content gives 292*290/616 = 137px.
            int barH = Math.max(18, (int) (trackH * ((float) (prevBottom - prevTop - 10) / (view.height() + 16))));
            int barY = prevTop + 4 + (int) ((trackH - barH) * (prevScroll / maxPrevScroll()));
            g.m_280509_(rx + rw - 5, barY, rx + rw - 3, barY + barH, withAlpha(0.25f, 0xFFFFFF));
        }
    }

    // ---- popups ---------------------------------------------------------------------------------

    private int colorPopX() { return colorTool != null ? colorTool.x : lx; }
    /**
     * Both popups open just under the toolbar row.
     */
    private int colorPopY() { return toolY + ROW + 4; }

    private void drawColorPopup(GuiGraphics g, int mx, int my, float pt) {
        // A 6 by 2 grid of 18px cells on a 20px pitch: cell i sits at column i%6 and row i/6, so
        // cell 7 is column 1, row 1. The first 11 cells are the named colours and the twelfth is
        // reset; the hex field and its apply button sit below at y+48.
        int x = colorPopX(), y = colorPopY(), w = 128, h = 76;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(0.20f, 0xFFFFFF));
        g.m_280509_(x, y, x + w, y + h, 0xFF16171B);
        for (int i = 0; i < 12; i++) {
            int cx = x + 4 + (i % 6) * 20, cy = y + 4 + (i / 6) * 20;
            boolean hov = mx >= cx && mx < cx + 18 && my >= cy && my < cy + 18;
            if (i < COLOR_NAMES.length) {
                int col = CsMarkup.COLORS.get(COLOR_NAMES[i]);
                g.m_280509_(cx, cy, cx + 18, cy + 18, hov ? 0xFFFFFFFF : 0x33FFFFFF);
                g.m_280509_(cx + 2, cy + 2, cx + 16, cy + 16, 0xFF000000 | col);
                if (hov) tip = COLOR_NAMES[i];
            } else {
                g.m_280509_(cx, cy, cx + 18, cy + 18, hov ? 0x55FFFFFF : 0x22FFFFFF);
                CsIcons.draw(g, CsIcons.Icon.CLOSE, cx + 9, cy + 9, 11, 0xFFFFFFFF);
                if (hov) tip = CsLang.t("ced.color.reset");
            }
        }
        int hy = y + 40 + 8;
        place(hexBox, x + 4, hy, 70);
        fieldBg(g, hexBox, x + 4, hy, 70);
        hexBox.m_88315_(g, mx, my, pt);
        boolean hov = mx >= x + 80 && mx < x + 98 && my >= hy && my < hy + ROW;
        g.m_280509_(x + 80, hy, x + 98, hy + ROW, withAlpha(hov ? 0.24f : 0.10f, 0xFFFFFF));
        CsIcons.draw(g, CsIcons.Icon.CHECK, x + 89, hy + 8, 11, 0xFFFFFFFF);
    }

    /**
     * Keeps the 280px picker inside the left column by moving it left when the image tool is too
     * close to the column's right edge.
     */
    private int pickX() { return imgTool != null ? Math.min(imgTool.x, lx + lw - 280) : lx; }
    private int pickY() { return toolY + ROW + 4; }

    private void drawPicker(GuiGraphics g, int mx, int my) {
        // Lists files in 24px rows, six visible, above a 28px footer. A 64x32 image gets scale
        // min(20/64, 20/32) = 0.3125, a 20x10 thumbnail centred 5px down in its 20px slot.
        int x = pickX(), y = pickY(), w = 280, rowsVis = 6, rh = 24;
        int h = rowsVis * rh + 28;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(0.20f, 0xFFFFFF));
        g.m_280509_(x, y, x + w, y + h, 0xFF16171B);
        if (pickFiles.isEmpty()) {
            g.m_280137_(f_96547_, CsLang.t("ced.pick.empty"), x + w / 2, y + 30, 0xFF9A9AA2);
            g.m_280137_(f_96547_, CsLang.t("ced.drop"), x + w / 2, y + 44, 0xFF70707A);
        }
        CsScaledScreen.scissor(g, x, y, x + w, y + rowsVis * rh);
        for (int i = 0; i < pickFiles.size(); i++) {
            int ry = y + i * rh - pickScroll;
            // Rows fully outside the visible band are skipped.
            if (ry + rh < y || ry > y + rowsVis * rh) continue;
            boolean hov = mx >= x && mx < x + w && my >= ry && my < ry + rh && my < y + rowsVis * rh;
            if (hov) g.m_280509_(x, ry, x + w, ry + rh, withAlpha(0.10f, 0xFFFFFF));
            String name = pickFiles.get(i);
            CsChangelogImages.Info info = CsChangelogImages.get(name);
            if (info != null) {
                float scale = Math.min(20f / info.w(), 20f / info.h());
                int tw = Math.max(1, Math.round(info.w() * scale)), th = Math.max(1, Math.round(info.h() * scale));
                RenderSystem.enableBlend();
                g.m_280411_(info.rl(), x + 4 + (20 - tw) / 2, ry + 2 + (20 - th) / 2, tw, th, 0.0F, 0.0F, info.w(), info.h(), info.w(), info.h());
            }
            g.m_280056_(f_96547_, name, x + 30, ry + 4, 0xFFE6E6E6, false);
            if (info != null) g.m_280056_(f_96547_, info.w() + "x" + info.h(), x + 30, ry + 14, 0xFF70707A, false);
        }
        g.m_280618_();
        // footer: open folder
        int fy = y + rowsVis * rh + 6;
        boolean fh = mx >= x + 6 && mx < x + 24 && my >= fy && my < fy + ROW;
        CsIcons.draw(g, CsIcons.Icon.FOLDER, x + 15, fy + 8, 13, withAlpha(fh ? 1f : 0.6f, 0xFFFFFF));
        if (fh) tip = CsLang.t("ced.folder");
        g.m_280056_(f_96547_, CsLang.t("ced.drop"), x + 30, fy + 4, 0xFF70707A, false);
    }

    // ---- input ----------------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Non-left buttons are swallowed. Left clicks are tried in a fixed priority: open popups,
        // header actions, entry navigation, language chips, tools and tags, the focused row's
        // controls, the image inspector, the preview, the header fields, and finally the rows; the
        // first match consumes the click.
        if (button != 0) return true;

        // popups grab the click first
        if (pickOpen) {
            int x = pickX(), y = pickY(), w = 280, rowsVis = 6, rh = 24;
            int h = rowsVis * rh + 28;
            if (mx >= x && mx < x + w && my >= y && my < y + h) {
                if (my < y + rowsVis * rh) {
                    // Row under the cursor, counting the scroll: with pickScroll 48, a click 30px
                    // below the top picks file (30+48)/24 = 3.
                    int i = (int) ((my - y + pickScroll) / rh);
                    if (i >= 0 && i < pickFiles.size()) {
                        pickOpen = false;
                        insertImageLine(pickFiles.get(i));
                        SoundUtil.play("cs2lootbox:buttonclick", 0.2F);
                    }
                } else if (mx < x + 26) {
                    // Only the folder icon at the left of the footer opens the folder.
                    CsChangelogImages.openFolder();
                }
                return true;
            } else {
                // A click outside closes the picker; a click on the image tool itself ends here,
                // so runTool does not toggle the picker open again.
                pickOpen = false;
                if (imgTool != null && imgTool.over(mx, my)) return true;
            }
        }
        if (colorOpen) {
            int x = colorPopX(), y = colorPopY(), w = 128, h = 76;
            if (mx >= x && mx < x + w && my >= y && my < y + h) {
                for (int i = 0; i < 12; i++) {
                    int cx = x + 4 + (i % 6) * 20, cy = y + 4 + (i / 6) * 20;
                    if (mx >= cx && mx < cx + 18 && my >= cy && my < cy + 18) {
                        applyColor(i < COLOR_NAMES.length ? COLOR_NAMES[i] : "/");
                        return true;
                    }
                }
                int hy = y + 40 + 8;
                if (mx >= x + 80 && mx < x + 98 && my >= hy && my < hy + ROW) {
                    String hex = hexBox.m_94155_().trim();
                    // Only a full '#RRGGBB' value is applied.
                    if (hex.matches("#[0-9a-fA-F]{6}")) applyColor(hex);
                    else say(CsLang.t("ced.color.bad"), true);
                    return true;
                }
                // Any other click inside the popup goes to the hex field and is consumed.
                hexBox.m_6375_(mx, my, button);
                if (hexBox.m_93696_()) setFocus(hexBox);
                return true;
            } else {
                colorOpen = false;
                if (colorTool != null && colorTool.over(mx, my)) return true;
            }
        }

        // top actions
        if (hit(mx, my, px1 - 24, py0 + 20)) { m_7379_(); return true; }
        if (hit(mx, my, px1 - 50, py0 + 20)) { save(); return true; }
        if (hit(mx, my, px1 - 76, py0 + 20)) { CsChangelogImages.openFolder(); return true; }

        // entry nav
        if (mx >= lx && mx < lx + 16 && my >= navY && my < navY + ROW) { selectEntry(cur - 1); return true; }
        if (mx >= lx + 108 && mx < lx + 124 && my >= navY && my < navY + ROW) { selectEntry(cur + 1); return true; }
        {
            // Recomputes the counter width so the add and delete zones match where render drew
            // them.
            String cnt = (cur + 1) + "/" + doc.entries.size();
            int bx = lx + 218 + f_96547_.m_92895_(cnt) + 10;
            if (hit(mx, my, bx + 8, navY + 8)) { addEntry(); return true; }
            if (hit(mx, my, bx + 30, navY + 8)) { deleteEntry(); return true; }
        }

        // lang switcher
        if (my >= toolY && my < toolY + ROW) {
            if (mx >= lx && mx < lx + 28) { switchLang("ru"); return true; }
            if (mx >= lx + 30 && mx < lx + 58) { switchLang("en"); return true; }
        }

        // tools
        for (Tool t : tools) if (t.over(mx, my)) { runTool(t); return true; }
        for (Tool t : tagTools) if (t.over(mx, my)) { setTag(t.id.substring(4)); SoundUtil.play("cs2lootbox:buttonclick", 0.15F); return true; }

        // focused row controls
        int idx = focusIdx();
        // Only the focused row has controls, and only while that row's on-screen y is inside the
        // list viewport.
        if (idx >= 0) {
            int ry = listTop + 2 + idx * ROW - Math.round(listScroll);
            int x = lx + lw - 38;
            if (my >= ry && my < ry + ROW && my >= listTop && my < listBottom) {
                if (mx >= x && mx < x + 11) { moveRow(idx, -1); return true; }
                if (mx >= x + 12 && mx < x + 23) { moveRow(idx, 1); return true; }
                // After a removal the focus may be gone, so the selection and inspector are
                // refreshed.
                if (mx >= x + 24 && mx < x + 36) { removeRow(idx); onFocusChanged(); return true; }
            }
        }

        // image inspector controls
        if (inspectorVisible()) {
            // Recomputes drawInspector's layout; sx is the minus stepper and sx+20 the plus one.
            int fx = lx + 4 + f_96547_.m_92895_(CsLang.t("ced.img.w")) + 4;
            int sx = fx + 60 + f_96547_.m_92895_(CsLang.t("ced.img.h")) + 4 + 46 + 8;
            if (my >= inspTop && my < inspTop + ROW) {
                if (mx >= sx && mx < sx + 18) { stepWidth(-1); return true; }
                if (mx >= sx + 20 && mx < sx + 38) { stepWidth(1); return true; }
                int ax = sx + 48;
                String[] al = {"left", "center", "right"};
                for (int i = 0; i < 3; i++) if (mx >= ax + i * 20 && mx < ax + i * 20 + 18) { setAlign(al[i]); return true; }
            }
        }

        // preview -> jump to that source line
        if (mx >= rx && mx < rx + rw && my >= prevTop && my < prevBottom) {
            // Maps the click to a source line of the previewed entry and focuses that row.
            CsChangelogView.Hit h = view.hit(rx + 14, prevTop + 8 - Math.round(prevScroll), mx, my);
            if (h != null && h.line() >= 0 && h.line() < rows.size()) {
                setFocus(rows.get(h.line()));
                focus.m_94201_();
            }
            // Clicks in the preview are consumed even when they hit no line.
            return true;
        }

        // plain fields
        int half = (lw - 6) / 2;
        // Header fields are handled by hand: other boxes lose focus, the click x is clamped into
        // the box so a click on the padding still places the caret, and the drag anchor and
        // double-click timer start here.
        EditBox[] top = {idBox, dateBox, titleRuBox, titleEnBox};
        int[] tx = {lx + 20, lx + 130, lx, lx + half + 6};
        int[] ty = {navY, navY, titleY, titleY};
        int[] tw = {84, 80, half, half};
        for (int i = 0; i < top.length; i++) {
            if (mx >= tx[i] && mx < tx[i] + tw[i] && my >= ty[i] && my < ty[i] + ROW) {
                EditBox b = top[i];
                for (EditBox o : allBoxes()) if (o != b) o.m_93692_(false);
                double cxp = Math.max(b.m_252754_(), Math.min(b.m_252754_() + b.m_5711_() - 1, mx));
                b.m_6375_(cxp, b.m_252907_() + 4, 0);
                b.m_93692_(true);
                focus = b;
                onFocusChanged();
                dragBox = b;
                dragAnchor = b.m_94207_();
                lastClickBox = b;
                lastClickMs = System.currentTimeMillis();
                return true;
            }
        }

        // line rows respond only inside the list viewport; a click on empty list space focuses the
        // line under it (or a trailing empty line below the last one) with the caret at its end
        boolean any = false;
        boolean inList = mx >= lx && mx < lx + lw && my >= listTop && my < listBottom;
        for (EditBox b : allBoxes()) {
            // Rows outside the list viewport are forced unfocused, so a row box that extends past
            // the viewport does not take the click.
            if (rows.contains(b) && !inList) { b.m_93692_(false); continue; }
            if (b.m_6375_(mx, my, button)) any = true;
        }
        syncFocusFromBoxes();
        // double-click (same field, quick) selects the word under the cursor
        if (any && focus != null && focus.m_5953_(mx, my)) {
            long nowMs = System.currentTimeMillis();
            if (lastClickBox == focus && nowMs - lastClickMs < 350) {
                selectWordAtCursor(focus);
                dragBox = null;
                lastClickBox = null;
            } else {
                dragBox = focus;
                dragAnchor = focus.m_94207_();
                lastClickBox = focus;
            }
            lastClickMs = nowMs;
        }
        if (!any && inList) {
            // A click 80px below listTop with no scroll gives (80-2)/16 = 4; with only 3 rows that
            // is past the end, so the trailing empty row is used.
            int i = (int) ((my - listTop - 2 + listScroll) / ROW);
            if (i >= rows.size()) {
                int last = rows.size() - 1;
                if (last < 0 || !lines.get(last).isEmpty()) {
                    insertRow(rows.size(), "");
                    last = rows.size() - 1;
                }
                i = last;
            }
            if (i >= 0 && i < rows.size()) {
                setFocus(rows.get(i));
                focus.m_94201_();
            }
        }
        return true;
    }

    /**
     * Inclusive 20px square around a centre point, used for the header and entry buttons.
     */
    private static boolean hit(double mx, double my, int cx, int cy) {
        return mx >= cx - 10 && mx <= cx + 10 && my >= cy - 10 && my <= cy + 10;
    }

    private void switchLang(String l) {
        // Switching reloads the rows from the other language's line list.
        if (l.equals(lang)) return;
        lang = l;
        loadEntry();
        SoundUtil.play("cs2lootbox:buttonclick", 0.15F);
    }

    private void runTool(Tool t) {
        // Block and inline tools act on the selected row; the two popups toggle and close each
        // other, and the picker rereads the image folder and resets its scroll on each toggle.
        SoundUtil.play("cs2lootbox:buttonclick", 0.15F);
        switch (t.id) {
            case "b" -> wrap("**", "**");
            case "i" -> wrap("*", "*");
            case "u" -> wrap("__", "__");
            case "s" -> wrap("~~", "~~");
            case "color" -> { colorOpen = !colorOpen; pickOpen = false; }
            case "h1" -> setKind(Kind.H1);
            case "h2" -> setKind(Kind.H2);
            case "bul" -> setKind(Kind.BULLET);
            case "sub" -> setKind(Kind.SUB);
            case "note" -> setKind(Kind.NOTE);
            case "hr" -> setKind(Kind.DIV);
            case "img" -> { pickOpen = !pickOpen; colorOpen = false; pickFiles = CsChangelogImages.list(); pickScroll = 0; }
            default -> { }
        }
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Releasing the button ends the drag selection.
        dragBox = null;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // anchor-based drag selection
        if (dragBox != null && button == 0 && dragBox == focus) {
            dragBox.m_6375_(mx, my, 0); // cursor follows the mouse
            // The anchor is set again after the caret follows the mouse, so the selection spans
            // from the press point to the pointer.
            dragBox.m_94208_(dragAnchor);
            return true;
        }
        // Other drags go to the focused box, then to the screen.
        if (focus != null && focus.m_7979_(mx, my, button, dx, dy)) return true;
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (pickOpen) {
            // Six 24px rows fill 144px, so 10 files scroll up to 96px; one wheel notch moves one
            // row.
            int max = Math.max(0, pickFiles.size() * 24 - 144);
            pickScroll = Math.max(0, Math.min(max, pickScroll - (int) (delta * 24)));
            return true;
        }
        // The pointer's column decides what scrolls: the preview moves 34px per notch, the list
        // 32px.
        if (mx >= rx) prevScroll = Math.max(0, Math.min(maxPrevScroll(), prevScroll - (float) delta * 34));
        else listScroll = Math.max(0, Math.min(maxListScroll(), listScroll - (float) delta * 32));
        return true;
    }

    @Override
    public boolean m_5534_(char ch, int modifiers) {
        // Typed characters reach only the focused box.
        if (focus != null && focus.m_5534_(ch, modifiers)) return true;
        return super.m_5534_(ch, modifiers);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Editor shortcuts are checked before the focused box sees the key, since the box would
        // otherwise use Enter, Backspace, arrows and Ctrl combinations itself.
        boolean ctrl = m_96637_();
        boolean alt = (mods & org.lwjgl.glfw.GLFW.GLFW_MOD_ALT) != 0;

        // global editor keys first — EditBox consumes most of these for its own caret
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            // Esc first closes an open popup; only a press with no popup open closes the editor.
            if (colorOpen || pickOpen) { colorOpen = false; pickOpen = false; }
            else m_7379_();
            return true;
        }
        if (ctrl && key == org.lwjgl.glfw.GLFW.GLFW_KEY_S) { save(); return true; }

        int idx = focusIdx();
        if (idx >= 0) {
            if (ctrl && key == org.lwjgl.glfw.GLFW.GLFW_KEY_B) { wrap("**", "**"); return true; }
            if (ctrl && key == org.lwjgl.glfw.GLFW.GLFW_KEY_I) { wrap("*", "*"); return true; }
            if (ctrl && key == org.lwjgl.glfw.GLFW.GLFW_KEY_U) { wrap("__", "__"); return true; }
            // Ctrl+Delete removes the focused row.
            if (ctrl && key == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE) { removeRow(idx); onFocusChanged(); return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
                splitRow(); return true;
            }
            // Backspace at column 0 with no selection joins with the previous row; on the first
            // row the key is consumed and does nothing.
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && focus.m_94207_() == 0 && focus.m_94173_().isEmpty()) {
                if (idx > 0) joinWithPrevious();
                return true;
            }
            if (alt && key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) { moveRow(idx, -1); return true; }
            if (alt && key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) { moveRow(idx, 1); return true; }
            // Plain Up and Down move between rows keeping the caret column; on the first or last
            // row the key falls through to the box.
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP && idx > 0) { moveFocus(idx - 1); return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN && idx < rows.size() - 1) { moveFocus(idx + 1); return true; }
        } else if (focus == idBox || focus == dateBox || focus == titleRuBox || focus == titleEnBox) {
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
                // Enter in a header field jumps to the first body row.
                if (!rows.isEmpty()) setFocus(rows.get(0));
                return true;
            }
        }

        if (focus != null && focus.m_7933_(key, scan, mods)) return true;
        return super.m_7933_(key, scan, mods);
    }

    private void moveFocus(int to) {
        // Keeps the caret column, clamped to the target's length: column 12 moving onto a
        // 5-character line lands at 5.
        int col = focus.m_94207_();
        EditBox b = rows.get(to);
        setFocus(b);
        b.m_94196_(Math.min(col, b.m_94155_().length()));
    }
}
