/*
 * Builds a stack of changelog blocks and then draws and hit-tests it. setContent must run before
 * any other call. It walks each entry, adds a header block and then one block per body line
 * through line() or imageRow(), and gives each block a running y so that height ends up as the
 * total. render, hit and blockTop use only that list, plus the width fixed in setContent, and
 * shift block y by the caller's originY. The caller sets selEntry and selLine, and render uses
 * them to choose which line gets a rail.
 */
package com.daltafen.csmenu.client.changelog;

import com.daltafen.csmenu.client.CsLang;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The block model behind the changelog panel.
 *
 * <p>Each entry's body is parsed once into a list of {@link Block}s: wrapped text
 * lines, dividers, spacers, an entry header and image rows. Their pixel sizes are
 * computed at parse time so rendering and hit-testing only read them. Blocks keep
 * the entry and source line they came from, so a line's top Y can be looked up
 * and hovered images or lines can be hit-tested.</p>
 */
public final class CsChangelogView {

    /**
     * Height of one wrapped text line in pixels. Text, h1 and caption heights are all multiples of
     * this.
     */
    private static final int LH = 11;
    /**
     * Matched against the line without trimming, so group 1 captures the leading whitespace that
     * decides bullet depth. The marker must be followed by at least one whitespace character.
     */
    private static final Pattern BULLET = Pattern.compile("^(\\s*)[-•]\\s+(.*)$");
    /**
     * Only tried on bullet text. For "[fix] Broken door", group 1 is "fix" and group 2 is "Broken
     * door".
     */
    private static final Pattern TAG = Pattern.compile("^\\[(\\w+)]\\s*(.*)$");

    private final Font font;

    /** An {@code {img …}} entry: parsed spec + resolved texture + final geometry. */
    public static final class Img {
        public String file;
        /**
         * hasW and hasH record whether the spec gave that key. wPct means wv is a percentage of
         * content width.
         */
        boolean hasW, hasH, wPct;
        float wv, hv;
        public ResourceLocation rl;
        /**
         * These stay 0 when the image lookup returns nothing, and drawBlock treats nw of 0 as a
         * missing image.
         */
        public int nw, nh;
        int x, w, h;   // relative x, final w/h — assigned at parse time
    }

    /** Result of {@link #hit}: a hovered image, or — if none — the line under the point. */
    public record Hit(Img img, int entry, int line) {}

    private static final class Block {
        int type;       // 0=line 1=divider 2=spacer 3=images 4=entry-header
        int y, h;
        /**
         * Spacers and dividers added between entries keep entry -1. Headers get an entry but keep
         * src -1. Body-line blocks get both. hit ignores blocks with entry -1, and the rail skips
         * blocks with src -1.
         */
        int entry = -1, src = -1;

        // text (type 0)
        List<FormattedCharSequence> lines = List.of();
        float scale = 1f;
        int color = 0xE6E6E6;
        /**
         * indent is the pixel offset of the text from the panel's left edge.
         */
        int indent, bullet;   // bullet: 0 none, 1 top-level, 2 sub
        String chip;          // tag label
        /**
         * chipW is the label width plus 8 pixels of padding.
         */
        int chipColor, chipW;
        boolean callout, h1;

        // images (type 3)
        List<Img> imgs = List.of();
        List<FormattedCharSequence> caption = List.of();
        /**
         * Height of the tallest image in the row. The caption is placed below it.
         */
        int rowH;

        // entry header (type 4)
        String ver = "", title = "", date = "";
    }

    private final List<Block> blocks = new ArrayList<>();
    private int contentW;
    private int height;

    /** Selected line, marked with a rail when rendered. */
    public int selEntry = -1, selLine = -1;

    public CsChangelogView(Font font) {
        this.font = font;
    }

    public int height() {
        return height;
    }

    public int contentWidth() {
        return contentW;
    }

    /**
     * Rebuilds every block from nothing. A null lang uses the entry's default title and body.
     * Between entries it inserts 10 + 13 + 4 = 27 pixels of spacing.
     */
    public void setContent(List<CsChangelog.Entry> entries, String lang, int contentWidth) {
        contentW = contentWidth;
        blocks.clear();
        int y = 0;
        for (int ei = 0; ei < entries.size(); ei++) {
            CsChangelog.Entry e = entries.get(ei);
            if (ei > 0) { // breathing room + faint rule between versions
                y += add(gap(10), y);
                y += add(divider(13), y);
                y += add(gap(4), y);
            }
            Block hd = new Block(); // entry header
            hd.type = 4;
            hd.entry = ei;
            // An id of "1.2" becomes "v1.2", while "beta" stays as it is. The isEmpty test keeps
            // charAt(0) from throwing on an empty id.
            hd.ver = (!e.id.isEmpty() && Character.isDigit(e.id.charAt(0))) ? "v" + e.id : e.id;
            hd.title = lang == null ? e.title() : e.title(lang);
            hd.date = e.date;
            // Fixed height. drawBlock uses only the top 27 pixels, so the last 3 are spacing.
            hd.h = 30;
            y += add(hd, y);
            List<String> body = lang == null ? e.body() : e.list(lang);
            for (int li = 0; li < body.size(); li++) {
                // line() returns null for an image spec with no images. Such a line gets no block,
                // so blockTop returns -1 for it.
                Block b = line(body.get(li));
                if (b != null) {
                    b.entry = ei;
                    b.src = li;
                    y += add(b, y);
                }
            }
        }
        height = y;
    }

    /**
     * Places the block at y and returns its height, so the caller can advance y by that amount.
     */
    private int add(Block b, int y) {
        b.y = y;
        blocks.add(b);
        return b.h;
    }

    private static Block gap(int h) {
        Block b = new Block();
        b.type = 2;
        b.h = h;
        return b;
    }

    private static Block divider(int h) {
        Block b = new Block();
        b.type = 1;
        b.h = h;
        return b;
    }

    private Block line(String raw) {
        // s keeps its leading whitespace for the bullet pattern. t is fully trimmed for every
        // other marker test.
        String s = raw.stripTrailing();
        String t = s.trim();
        if (t.isEmpty()) return gap(6);
        if (t.equals("---")) return divider(13);
        // "{img a.png}" passes "a.png" to imageRow. Blank lines, rules and images are tested
        // before any heading or quote prefix.
        if (t.startsWith("{img") && t.endsWith("}")) return imageRow(t.substring(4, t.length() - 1).trim());

        Block b = new Block();
        b.type = 0;
        String text = t;
        boolean h2 = false;
        if (t.startsWith("## ")) {
            // Headings are wrapped in double asterisks before going to CsMarkup.parse. An h2 gets
            // 4 extra pixels of height but keeps scale 1.
            text = "**" + t.substring(3) + "**";
            b.color = 0xFFFFFF;
            h2 = true;
        } else if (t.startsWith("# ")) {
            text = "**" + t.substring(2) + "**";
            b.color = 0xFFFFFF;
            b.scale = 1.3f;
            b.h1 = true;
        } else if (t.startsWith("> ")) {
            text = t.substring(2);
            b.callout = true;
            b.indent = 10;
            b.color = 0xD0D0D8;
        } else {
            // One leading whitespace character, or none, gives a top-level bullet. Two or more
            // give a sub-bullet indented to 22.
            Matcher m = BULLET.matcher(s);
            if (m.matches()) {
                b.bullet = m.group(1).length() >= 2 ? 2 : 1;
                b.indent = b.bullet == 1 ? 10 : 22;
                text = m.group(2);
                Matcher tg = TAG.matcher(text);
                if (tg.matches()) {
                    setChip(b, tg.group(1).toLowerCase(Locale.ROOT));
                    text = tg.group(2);
                    // The chip width plus 5 pixels is added to the indent, so the text and its
                    // wrap width start after the chip.
                    b.indent += b.chipW + 5;
                }
            }
        }

        MutableComponent comp = CsMarkup.parse(text);
        // The width is divided by scale because scaled text is drawn larger. With contentW 300 and
        // no indent, an h1 wraps at 300 / 1.3 = 230 pixels. The width never drops below 40, and a
        // callout loses 6 more pixels.
        int avail = Math.max(40, (int) ((contentW - b.indent - (b.callout ? 6 : 0)) / b.scale));
        b.lines = font.m_92923_(comp, avail);
        // If the text produced no lines, a small 4 pixel gap is returned instead.
        if (b.lines.isEmpty()) return gap(4);
        // An h1 with 2 lines gives ceil(2 × 11 × 1.3) = 29, plus 8, which is 37. A callout with 3
        // lines gives 33 + 10 = 43.
        b.h = (int) Math.ceil(b.lines.size() * LH * b.scale) + (b.callout ? 10 : 0) + (b.h1 ? 8 : 0) + (h2 ? 4 : 0);
        return b;
    }

    private void setChip(Block b, String tag) {
        String key = "cl.tag." + tag;
        String label = CsLang.t(key);
        // When CsLang.t returns the key unchanged, the tag is shown in upper case instead, so
        // "fix" becomes "FIX".
        if (label.equals(key)) label = tag.toUpperCase(Locale.ROOT);
        b.chip = label;
        b.chipW = font.m_92895_(label) + 8;
        b.chipColor = tagColor(tag);
    }

    /**
     * Public so other code can color tags the same way. Any unknown tag gets grey.
     */
    public static int tagColor(String tag) {
        return switch (tag) {
            case "new" -> 0x4ADE80;
            case "fix" -> 0x4DD0E1;
            case "change" -> 0xF2D14B;
            case "removed" -> 0xEB4B4B;
            case "balance" -> 0xB388FF;
            default -> 0x9A9AA2;
        };
    }

    /**
     * {@code {img file key=val;…|caption}} — a row of images laid out side by
     * side. Geometry (x/w/h/rowH/caption) is computed here so rendering and
     * click hit-testing are pure reads.
     */
    private Block imageRow(String spec) {
        String caption = "";
        // The caption is everything after the first '|'. The part before it holds the image specs.
        int bar = spec.indexOf('|');
        if (bar >= 0) {
            caption = spec.substring(bar + 1).trim();
            spec = spec.substring(0, bar);
        }
        String align = "center";
        List<Img> list = new ArrayList<>();
        // Parts are split by ';', and each part reads "file key=val …". Tokens without '=' and
        // unknown keys are skipped. A bad number only aborts the key it belongs to. align applies
        // to the whole row, and the last value given wins.
        for (String part : spec.split(";")) {
            String[] tok = part.trim().split("\\s+");
            if (tok.length == 0 || tok[0].isEmpty()) continue;
            Img im = new Img();
            // A name without a dot gets ".png" added, so "shot" becomes "shot.png".
            im.file = tok[0].contains(".") ? tok[0] : tok[0] + ".png";
            for (int i = 1; i < tok.length; i++) {
                int eq = tok[i].indexOf('=');
                if (eq < 0) continue;
                String k = tok[i].substring(0, eq).toLowerCase(Locale.ROOT);
                String v = tok[i].substring(eq + 1);
                try {
                    switch (k) {
                        case "w" -> {
                            im.hasW = true;
                            im.wPct = v.endsWith("%");
                            im.wv = Float.parseFloat(im.wPct ? v.substring(0, v.length() - 1) : v);
                        }
                        case "h" -> {
                            im.hasH = true;
                            im.hv = Float.parseFloat(v);
                        }
                        case "align" -> align = v.toLowerCase(Locale.ROOT);
                        default -> {
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // When the lookup returns null, rl is left unset and nw and nh stay 0.
            CsChangelogImages.Info info = CsChangelogImages.get(im.file);
            if (info != null) {
                im.rl = info.rl();
                im.nw = info.w();
                im.nh = info.h();
            }
            list.add(im);
        }
        // A spec with no usable parts returns null, and setContent then drops the line.
        if (list.isEmpty()) return null;

        int total = 0;
        for (Img im : list) {
            // When the size is unknown, a 16:9 aspect is assumed for the calculations below.
            int nw = im.nw > 0 ? im.nw : 16, nh = im.nh > 0 ? im.nh : 9;
            float w;
            // Width is chosen in this order: explicit w, then h times the aspect, then the natural
            // width capped at contentW, then 160 if the size is unknown. For a 320×180 image with
            // h=90, w is 90 × 320 / 180 = 160. An unknown image with no keys becomes 160×90.
            if (im.hasW) w = im.wPct ? im.wv / 100f * contentW : im.wv;
            else if (im.hasH) w = im.hv * (float) nw / nh;
            else w = im.nw > 0 ? Math.min(nw, contentW) : 160f;
            float h = im.hasH ? im.hv : w * (float) nh / nw;
            // Neither side is ever smaller than 8 pixels.
            im.w = Math.max(8, Math.round(w));
            im.h = Math.max(8, Math.round(h));
            total += im.w;
        }
        int gap = 6;
        total += gap * (list.size() - 1);
        // k scales width and height together, so each image keeps its aspect. The total is then
        // recomputed from the rounded widths so alignment uses the real sum.
        if (total > contentW) { // shrink to fit
            float k = (float) contentW / total;
            for (Img im : list) {
                im.w = Math.max(8, Math.round(im.w * k));
                im.h = Math.max(8, Math.round(im.h * k));
            }
            total = 0;
            for (Img im : list) total += im.w;
            total += gap * (list.size() - 1);
        }
        // x is relative to the panel's left edge. With contentW 300 and a total of 200, center
        // gives 50 and right gives 100.
        int x = switch (align) {
            case "left" -> 0;
            case "right" -> contentW - total;
            default -> (contentW - total) / 2;
        };
        int rowH = 0;
        // Images are placed left to right with a 6 pixel gap between them.
        for (Img im : list) {
            im.x = x;
            x += im.w + gap;
            rowH = Math.max(rowH, im.h);
        }

        Block b = new Block();
        b.type = 3;
        b.imgs = list;
        b.rowH = rowH;
        // Adds 8 pixels under the row. Each caption line adds LH, plus 2 pixels once. render draws
        // the caption starting 6 pixels below rowH.
        b.h = rowH + 8;
        if (!caption.isEmpty()) {
            b.caption = font.m_92923_(CsMarkup.parse(caption), contentW);
            b.h += b.caption.size() * LH + 2;
        }
        return b;
    }

    /** Panel-space top Y of {@code (entry,line)}, or -1. */
    public int blockTop(int entry, int line) {
        // A linear scan in layout order that returns the first block matching both keys.
        for (Block b : blocks) if (b.entry == entry && b.src == line) return b.y;
        return -1;
    }

    /**
     * Hit-test the panel rect {@code (x, originY)}, {@code contentW} wide. An
     * image under the point is returned itself; otherwise the block containing
     * the point, if it belongs to an entry. Null if nothing matches.
     */
    public Hit hit(int x, int originY, double mx, double my) {
        // Blocks are in increasing y and do not overlap, so the first one containing the point is
        // the only one. A point inside an image row but off every image falls through to a line
        // hit with that row's entry and src.
        for (Block b : blocks) {
            int by = originY + b.y;
            if (my < by || my >= by + b.h || mx < x || mx >= x + contentW) continue;
            if (b.type == 3) {
                for (Img im : b.imgs) {
                    int ix = x + im.x;
                    // Images are tested only within their own height, so space under a shorter
                    // image counts as a line hit instead.
                    if (mx >= ix && mx < ix + im.w && my >= by && my < by + im.h) return new Hit(im, b.entry, b.src);
                }
            }
            // Spacers and dividers between entries have entry -1. A point on one of them skips it,
            // and no later block can contain it, so the method returns null.
            if (b.entry >= 0) return new Hit(null, b.entry, b.src);
        }
        return null;
    }

    private static int argb(float a, int rgb) {
        // Alpha is clamped to 0–255 and placed in the top byte. a = 0.6 gives 153 (0x99).
        return (Math.max(0, Math.min(255, (int) (a * 255f))) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Draw the blocks that intersect the visible band.
     *
     * @param hoverImages false → image borders are not highlighted on hover.
     */
    public void render(GuiGraphics gfx, int x, int originY, int clipTop, int clipBottom,
                       float a, int mx, int my, boolean hoverImages) {
        for (Block b : blocks) {
            int by = originY + b.y;
            // Skips blocks outside the clip band, with a 2 pixel margin on each side.
            if (by + b.h < clipTop - 2 || by > clipBottom + 2) continue;
            // A 2 pixel rail drawn 6 to 8 pixels left of the content. src ≥ 0 keeps it off
            // headers.
            if (b.entry == selEntry && b.src == selLine && b.src >= 0) { // "you're here" rail
                gfx.m_280509_(x - 8, by, x - 6, by + b.h, argb(0.6f * a, 0xFFFFFF));
            }
            drawBlock(gfx, b, x, by, a, mx, my, hoverImages, clipTop, clipBottom);
        }
    }

    private void drawBlock(GuiGraphics gfx, Block b, int x, int y, float a, int mx, int my,
                           boolean hoverImages, int clipTop, int clipBottom) {
        switch (b.type) {
            // A 1 pixel line at the divider's middle height.
            case 1 -> gfx.m_280509_(x, y + b.h / 2, x + contentW, y + b.h / 2 + 1, argb(0.1f * a, 0xFFFFFF));
            case 0 -> drawText(gfx, b, x, y, a);
            case 4 -> {
                // The version chip is as wide as the version text plus 12. The title starts 10
                // pixels after the chip.
                int cw = font.m_92895_(b.ver) + 12;
                gfx.m_280509_(x, y + 2, x + cw, y + 20, argb(0.14f * a, 0xFFFFFF));
                gfx.m_280614_(font, Component.m_237113_(b.ver).m_130940_(ChatFormatting.BOLD),
                        x + 6, y + 7, argb(a, 0xFFFFFF), false);
                if (!b.title.isEmpty()) {
                    gfx.m_280168_().m_85836_();
                    gfx.m_280168_().m_252880_(x + cw + 10, y + 5, 0);
                    gfx.m_280168_().m_85841_(1.2f, 1.2f, 1f);
                    gfx.m_280614_(font, Component.m_237113_(b.title).m_130940_(ChatFormatting.BOLD),
                            0, 0, argb(a, 0xFFFFFF), false);
                    gfx.m_280168_().m_85849_();
                }
                if (!b.date.isEmpty()) {
                    // The date's right edge lines up with the right edge of the content.
                    gfx.m_280056_(font, b.date, x + contentW - font.m_92895_(b.date), y + 7,
                            argb(0.55f * a, 0xFFFFFF), false);
                }
                // The header's underline sits at y + 26, inside the fixed 30 pixel height.
                gfx.m_280509_(x, y + 26, x + contentW, y + 27, argb(0.1f * a, 0xFFFFFF));
            }
            case 3 -> {
                for (Img im : b.imgs) {
                    int ix = x + im.x;
                    // Hover also needs the pointer inside the clip band, so part of an image
                    // scrolled out of view does not light up its border.
                    boolean hover = hoverImages && mx >= ix && mx < ix + im.w && my >= y && my < y + im.h
                            && my > clipTop && my < clipBottom;
                    // nw > 0 means the texture was found. Otherwise a dark red box is drawn with
                    // the file name centered in it.
                    if (im.nw > 0) {
                        RenderSystem.enableBlend();
                        gfx.m_280246_(1f, 1f, 1f, a);
                        gfx.m_280411_(im.rl, ix, y, im.w, im.h, 0, 0, im.nw, im.nh, im.nw, im.nh);
                        gfx.m_280246_(1f, 1f, 1f, 1f);
                    } else {
                        gfx.m_280509_(ix, y, ix + im.w, y + im.h, argb(0.5f * a, 0x2A1114));
                        gfx.m_280137_(font, im.file, ix + im.w / 2, y + im.h / 2 - 4, argb(a, 0xEB4B4B));
                    }
                    // Four 1 pixel rectangles just outside the image form the border. It is
                    // brighter on hover (0.55 against 0.16).
                    int border = argb((hover ? 0.55f : 0.16f) * a, 0xFFFFFF);
                    gfx.m_280509_(ix - 1, y - 1, ix + im.w + 1, y, border);
                    gfx.m_280509_(ix - 1, y + im.h, ix + im.w + 1, y + im.h + 1, border);
                    gfx.m_280509_(ix - 1, y, ix, y + im.h, border);
                    gfx.m_280509_(ix + im.w, y, ix + im.w + 1, y + im.h, border);
                }
                // Each caption line is centered on its own width.
                int cy = y + b.rowH + 6;
                for (FormattedCharSequence l : b.caption) {
                    gfx.m_280649_(font, l, x + (contentW - font.m_92724_(l)) / 2, cy,
                            argb(0.6f * a, 0xFFFFFF), false);
                    cy += LH;
                }
            }
            default -> {
            }
        }
    }

    private void drawText(GuiGraphics gfx, Block b, int x, int y, float a) {
        // The callout's 5 pixels and the h1's 4 pixels are top padding taken from the extra height
        // that line() added.
        int ty = y + (b.callout ? 5 : 0) + (b.h1 ? 4 : 0);
        if (b.callout) {
            gfx.m_280509_(x, y, x + contentW, y + b.h, argb(0.07f * a, 0xFFFFFF));
            gfx.m_280509_(x, y, x + 2, y + b.h, argb(0.55f * a, 0xFFFFFF));
        }
        // Callout text moves 4 more pixels to clear the 2 pixel left bar.
        int tx = x + b.indent + (b.callout ? 4 : 0);
        // A top-level bullet is a 3×3 square at x + 2. A sub-bullet is a 4×1 dash at x + 14.
        if (b.bullet == 1) {
            gfx.m_280509_(x + 2, ty + 3, x + 5, ty + 6, argb(0.6f * a, 0xFFFFFF));
        } else if (b.bullet == 2) {
            gfx.m_280509_(x + 14, ty + 4, x + 18, ty + 5, argb(0.4f * a, 0xFFFFFF));
        }
        if (b.chip != null) {
            // The chip starts at the indent the bullet had before the chip width was added to it.
            int cxp = x + (b.bullet == 2 ? 22 : 10);
            gfx.m_280509_(cxp, ty - 1, cxp + b.chipW, ty + 9, argb(0.18f * a, b.chipColor));
            gfx.m_280056_(font, b.chip, cxp + 4, ty, argb(a, b.chipColor), false);
        }
        if (b.scale != 1f) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(tx, ty, 0);
            gfx.m_280168_().m_85841_(b.scale, b.scale, 1f);
            // Rows step by LH in scaled units, so on screen they are LH × scale apart, which
            // matches the height from line().
            int yy = 0;
            for (FormattedCharSequence l : b.lines) {
                gfx.m_280649_(font, l, 0, yy, argb(a, b.color), false);
                yy += LH;
            }
            gfx.m_280168_().m_85849_();
            // A faint rule 2–3 pixels above the bottom of the h1, inside its 8 extra pixels.
            if (b.h1) gfx.m_280509_(x, y + b.h - 3, x + contentW, y + b.h - 2, argb(0.08f * a, 0xFFFFFF));
        } else {
            int yy = ty;
            for (FormattedCharSequence l : b.lines) {
                gfx.m_280649_(font, l, tx, yy, argb(a, b.color), false);
                yy += LH;
            }
        }
    }
}
