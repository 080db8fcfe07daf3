/*
 * Shows a centred, scrollable leaderboard column built from the rows in CsClientData.leaderboard,
 * asking the server for data on open and again at most every 10 seconds while drawing. Rendering
 * and click handling each compute a row's top as viewportTop + index * (ROW_H + ROW_GAP) -
 * scrollOffset, so the two formulas must change together or clicks will hit the wrong player. When
 * lbMyPlace is positive, a pinned row for the local player is drawn below the list and the
 * viewport shrinks by PIN_H to make room. Clicking any row, pinned or listed, opens
 * CsProfileScreen for that UUID with this screen passed along.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsPlayerColors;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.LeaderboardDataPacket;
import com.daltafen.csmenu.network.RequestLeaderboardPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CsLeaderboardScreen extends CsBaseScreen {

    /** Rank-icon glyph font (kubejs "ranks" provider). */
    private static final ResourceLocation RANK_FONT =
            new ResourceLocation("kubejs", "ranks");

    /** Compact podium-style rows, readable at the UI scale. */
    private static final int ROW_H = 34;

    private static final int ROW_GAP = 4;
    private static final int COL_MAX_W = 640;
    private static final int MARGIN_X = 20;
    private static final int BOTTOM_MARGIN = 20;

    /**
     * Height reserved for the pinned area: the 34-pixel row plus 18 pixels for the divider and
     * label above it, so viewportBottom ends at pinY - 18.
     */
    private static final int PIN_H = 52;
    private static final int HEAD = 24;
    /**
     * Horizontal offset from the column's left edge where names and the player column label start;
     * the place number and head sit to its left.
     */
    private static final int NAME_OFFSET = 90;

    private static final int ROW_BG = 0xFF2A2C31, ROW_BG_HOVER = 0xFF32353B, ROW_BG_ME = 0xFF383B42;
    /** Muted secondary text. */
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int ONLINE_DOT = 0xFF2FA84F;

    /** Medal colours for #1-#3. */
    private static final int[] MEDAL = {0xFFFFD700, 0xFFC0C0C0, 0xFFCD7F32};

    private static final float RANK_GLYPH_H = 10.0f;
    private static final float RANK_ICON_SIZE = 20.0f;

    private float scrollOffset = 0f;
    private long openedAt, lastRequest;

    public CsLeaderboardScreen() {
        super(Component.m_237113_(CsLang.t("lb.title")), 4);
    }

    /**
     * Column width is the screen width minus both margins, capped at COL_MAX_W; a 500-wide screen
     * gives 460, a 1000-wide one gives 640.
     */
    private int colW() { return Math.min(this.f_96543_ - MARGIN_X * 2, COL_MAX_W); }
    private int colX() { return this.f_96543_ / 2 - colW() / 2; }

    private int headerY() { return 60; }

    /** Top of the scrollable list viewport. */
    private int viewportTop() { return 60 + 32; }

    private boolean hasMe() { return CsClientData.lbMyPlace > 0; }

    /** Bottom of the scrollable list viewport (above the pinned "you" row). */
    private int viewportBottom() {
        // With a 300-high screen and a pinned row this is 300 - 20 - 52 = 228.
        return this.f_96544_ - BOTTOM_MARGIN - (hasMe() ? PIN_H : 0);
    }

    /**
     * Largest scroll offset in pixels; the gap is counted only between rows. For 10 rows, content
     * is 340 + 36 = 376; with a viewport of 228 - 92 = 136 the result is 240, and 0 whenever the
     * rows fit.
     */
    private int maxScroll() {
        int n = CsClientData.leaderboard.size();
        int contentH = n * ROW_H + Math.max(0, n - 1) * ROW_GAP;
        return Math.max(0, contentH - (viewportBottom() - viewportTop()));
    }

    @Override
    protected void m_7856_() {
        // Runs scaling before the tabs are added, and stamps openedAt so openProgress animates
        // rows from this moment.
        applyScale();
        this.openedAt = System.currentTimeMillis();
        m_169413_();
        addTabs();
        requestData();
    }

    private void requestData() {
        this.lastRequest = System.currentTimeMillis();
        CsNetwork.CHANNEL.sendToServer(new RequestLeaderboardPacket());
    }

    /**
     * Re-clamps the offset after new data arrives, since a shorter list lowers maxScroll and could
     * leave the view past the last row.
     */
    public void onDataUpdated() {
        this.scrollOffset = Math.max(0, Math.min(maxScroll(), this.scrollOffset));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Only left clicks inside the column's horizontal span reach the row checks; anything else
        // falls through as unhandled.
        if (button != 0 || mouseX < colX() || mouseX > colX() + colW()) return false;

        // Rows open the player's profile.
        int top = viewportTop(), bottom = viewportBottom();
        // Restricting to the viewport keeps rows scrolled partly out of view from taking clicks in
        // the header or pinned area.
        if (mouseY >= top && mouseY <= bottom) {
            List<LeaderboardDataPacket.Row> rows = CsClientData.leaderboard;
            for (int i = 0; i < rows.size(); i++) {
                int y = top + i * (ROW_H + ROW_GAP) - (int) scrollOffset;
                if (mouseY >= y && mouseY <= y + ROW_H) { openProfile(rows.get(i).id()); return true; }
            }
        }
        Minecraft mc = Minecraft.m_91087_();
        if (hasMe() && mc.f_91074_ != null) {
            // Same pinY as in rendering; the pinned row is checked even when the list itself is
            // empty or still loading.
            int pinY = this.f_96544_ - BOTTOM_MARGIN - ROW_H;
            if (mouseY >= pinY && mouseY <= pinY + ROW_H) { openProfile(mc.f_91074_.m_20148_()); return true; }
        }
        return false;
    }

    private void openProfile(UUID id) {
        SoundUtil.play("cs2lootbox:buttonclick");
        Minecraft.m_91087_().m_91152_(new CsProfileScreen(id, this));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves 40 pixels; positive delta lowers the offset, scrolling back
        // toward the first row, and the next line clamps to 0..maxScroll.
        this.scrollOffset -= (float) (delta * 40.0);
        this.scrollOffset = Math.max(0, Math.min(maxScroll(), this.scrollOffset));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Keep the list fresh: re-poll every 10s while open.
        if (System.currentTimeMillis() - this.lastRequest > 10000L) requestData();

        renderBody(gfx);
        Font font = this.f_96547_;
        int x = colX(), w = colW();

        gfx.m_280614_(font, Component.m_237113_(CsLang.t("lb.title")).m_130940_(ChatFormatting.BOLD), x, headerY(), 0xFFFFFFFF, false);
        int colY = headerY() + 14;
        drawColumnLabels(gfx, x, w, colY);

        List<LeaderboardDataPacket.Row> rows = CsClientData.leaderboard;
        int top = viewportTop(), bottom = viewportBottom();

        // Loading takes priority over empty, so an empty list shows only after the first answer
        // has set lbLoaded.
        if (!CsClientData.lbLoaded) {
            gfx.m_280653_(font, Component.m_237113_(CsLang.t("lb.loading")),
                    this.f_96543_ / 2, (top + bottom) / 2, TEXT_MUTED);
        } else if (rows.isEmpty()) {
            gfx.m_280653_(font, Component.m_237113_(CsLang.t("lb.empty")),
                    this.f_96543_ / 2, (top + bottom) / 2, TEXT_MUTED);
        } else {
            // Clips row drawing to the viewport band so partly scrolled rows are cut at top and
            // bottom; it is ended before the scrollbar and pinned row are drawn.
            CsScaledScreen.scissor(gfx, 0, top, this.f_96543_, bottom);
            // me stays null without a local player, and equals(null) is false, so no row is then
            // marked as the player's own.
            UUID me = Minecraft.m_91087_().f_91074_ != null ? Minecraft.m_91087_().f_91074_.m_20148_() : null;
            for (int i = 0; i < rows.size(); i++) {
                int y = top + i * (ROW_H + ROW_GAP) - (int) scrollOffset;
                // Skips rows wholly outside the viewport; rows touching either edge are still
                // drawn and clipped.
                if (y + ROW_H < top || y > bottom) continue;
                // Staggered fade/slide-in for the first on-screen rows.
                float t = openProgress(i);
                if (t <= 0f) continue;
                LeaderboardDataPacket.Row r = rows.get(i);
                // Hover uses the row's range clamped to the viewport so a clipped row does not
                // highlight when the cursor is outside the visible band.
                boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= Math.max(y, top) && mouseY <= Math.min(y + ROW_H, bottom);
                // Unfinished rows are shifted right by up to 24 pixels, easing to 0 as t reaches
                // 1.
                int slide = (int) ((1f - t) * 24f);
                drawRow(gfx, x + slide, y, w, i + 1, r.id(), r.name(), r.tag(), r.points(), r.online(), r.id().equals(me), hovered, r.color());
            }
            gfx.m_280618_();
            renderScrollbar(gfx, top, bottom);
        }

        // Pinned "your place" row.
        if (hasMe() && Minecraft.m_91087_().f_91074_ != null) {
            int pinY = this.f_96544_ - BOTTOM_MARGIN - ROW_H;
            gfx.m_280509_(x, pinY - 12, x + w, pinY - 11, 0xFF3A3D44);
            gfx.m_280614_(font, Component.m_237113_(CsLang.t("lb.you")), x, pinY - 9, TEXT_MUTED, false);
            LocalPlayer pl = Minecraft.m_91087_().f_91074_;
            // The pinned row is always drawn as own and online, never hovered, and without the
            // slide-in offset.
            drawRow(gfx, x, pinY, w, CsClientData.lbMyPlace, pl.m_20148_(), pl.m_36316_().getName(),
                    CsClientData.myClanTag(), CsClientData.lbMyPoints, true, true, false, CsClientData.myColor());
        }

        renderBar(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /** Staggered 0..1 open progress (eased) for row {@code index}. */
    private float openProgress(int index) {
        long PR_STAGGER = 25, PR_GROW = 180;
        // Each row starts 25 ms after the previous one, but the delay stops growing at index 12,
        // so every row from 12 on starts 300 ms after opening.
        long el = System.currentTimeMillis() - this.openedAt - Math.min(index, 12) * PR_STAGGER;
        float t = Math.max(0f, Math.min(1f, el / (float) PR_GROW));
        // Ease-out: row 2 at 100 ms has el = 50, t about 0.278, and returns 1 - 0.722^2, about
        // 0.479; the result reaches 1 after 180 ms of its own time.
        return 1f - (1f - t) * (1f - t);
    }

    private void drawColumnLabels(GuiGraphics gfx, int x, int w, int y) {
        Font font = this.f_96547_;
        gfx.m_280614_(font, Component.m_237113_(CsLang.t("lb.col.player")), x + NAME_OFFSET, y, TEXT_MUTED, false);
        String rank = CsLang.t("lb.col.rank");
        int rcx = rankCx(x, w);
        // Rank label is centred on the same x that drawRow uses for the rank glyph, keeping header
        // and icons aligned.
        gfx.m_280614_(font, Component.m_237113_(rank), rcx - font.m_92895_(rank) / 2, y, TEXT_MUTED, false);
        String elo = CsLang.t("lb.col.points");
        // Points label is right-aligned 14 pixels from the edge, matching the points text in
        // drawRow.
        gfx.m_280614_(font, Component.m_237113_(elo), x + w - 14 - font.m_92895_(elo), y, TEXT_MUTED, false);
    }

    /** Center X of the rank-icon column. */
    private static int rankCx(int x, int w) { return x + (int) (w * 0.62f); }

    /**
     * Draws one card; place chooses medal colours for 1 to 3 only, and mine takes precedence over
     * hovered for the background.
     */
    private void drawRow(GuiGraphics gfx, int x, int y, int w, int place, UUID id, String name, String tag,
                         int points, boolean online, boolean mine, boolean hovered, int color) {
        Font font = this.f_96547_;
        int cy = y + ROW_H / 2;

        // --- card background (own row highlighted with a 1px border) ---
        gfx.m_280509_(x, y, x + w, y + ROW_H, mine ? ROW_BG_ME : hovered ? ROW_BG_HOVER : ROW_BG);
        if (mine) {
            gfx.m_280509_(x, y, x + w, y + 1, 0xFFFFFFFF);
            gfx.m_280509_(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFFFFFFFF);
            gfx.m_280509_(x, y, x + 1, y + ROW_H, 0xFFFFFFFF);
            gfx.m_280509_(x + w - 1, y, x + w, y + ROW_H, 0xFFFFFFFF);
        }

        // --- podium accent for top 3 ---
        if (place >= 1 && place <= 3) gfx.m_280509_(x, y, x + 4, y + ROW_H, MEDAL[place - 1]);

        // --- place number (gold/silver/bronze for the top 3) ---
        int placeColor = place >= 1 && place <= 3 ? MEDAL[place - 1] : 0xFFFFFFFF;
        gfx.m_280614_(font, Component.m_237113_("#" + place).m_130940_(ChatFormatting.BOLD), x + 14, cy - 4, placeColor, false);

        // --- head (colored ring + service badge + online dot) ---
        int hx = x + 56, hy = y + (ROW_H - HEAD) / 2;
        int ringRgb = CsPlayerColors.rgb(color);
        // A ring colour of 0 means no ring; the OR forces full opacity since ringRgb carries no
        // alpha.
        if (ringRgb != 0) gfx.m_280509_(hx - 2, hy - 2, hx + HEAD + 2, hy + HEAD + 2, 0xFF000000 | ringRgb);
        PlayerFaceRenderer.m_280354_(gfx, skinOf(id), hx, hy, HEAD);
        CsServiceInfo svc = CsClientData.serviceOf(id);
        // Service medal badge over the face.
        CsServiceIcons.drawBadge(gfx, svc.medal(), hx, hy, HEAD);
        if (online) {
            // Online marker is a 7-pixel dark square in the face's bottom-right corner with a
            // 5-pixel green square inside.
            int dx = hx + HEAD - 7, dy = hy + HEAD - 7;
            gfx.m_280509_(dx, dy, dx + 7, dy + 7, 0xFF17171A);
            gfx.m_280509_(dx + 1, dy + 1, dx + 6, dy + 6, ONLINE_DOT);
        }

        int nameX = x + NAME_OFFSET;

        // --- ranks column: service level badge + glyph, centered on the column ---
        int rcx = rankCx(x, w);
        // The level badge is 22 pixels wide and its left edge sits 66 pixels left of the rank
        // centre; drawLevel receives its centre, clusterX + 11.
        int clusterX = rcx - 44 - 22; // left edge of the level badge
        CsServiceIcons.drawLevel(gfx, svc.level(), clusterX + 11, cy, 22);

        // --- name (truncates to the gap before the centered ranks column) ---
        int availW = clusterX - 8 - nameX;
        String tagStr = (tag == null || tag.isEmpty()) ? "" : "[" + tag + "] ";
        // The clan tag may take at most half of availW, 116 pixels in that example, so a long tag
        // cannot crowd out the name.
        if (font.m_92895_(tagStr) > availW / 2) tagStr = font.m_92834_(tagStr, availW / 2);
        int tw = font.m_92895_(tagStr);
        if (tw > 0) gfx.m_280056_(font, tagStr, nameX, cy - 4, 0xFF9A9DA4, false);
        // The name is cut to whatever width the tag left over and drawn right after it.
        String shownName = font.m_92834_(name, availW - tw);
        gfx.m_280614_(font, Component.m_237113_(shownName).m_130940_(ChatFormatting.BOLD), nameX + tw, cy - 4, 0xFFFFFFFF, false);

        // --- the player's rank glyph, drawn at double size ---
        int rankIdx = CsKnifeCatalog.rankIndex(points);
        Component icon = Component.m_237113_(CsKnifeCatalog.RANK_ICONS[rankIdx])
                .m_130938_(s -> s.m_131150_(RANK_FONT));
        float igs = 2.0f;
        // The width is pre-multiplied by the scale so the glyph can be centred on rcx in unscaled
        // coordinates.
        float iw = font.m_92852_(icon) * igs;
        gfx.m_280168_().m_85836_();
        // Translation and scaling are wrapped so they affect only this glyph; at scale 2 the y of
        // -4 becomes 8 pixels above cy.
        gfx.m_280168_().m_252880_(rcx - iw / 2f, cy, 0);
        gfx.m_280168_().m_85841_(igs, igs, 1);
        gfx.m_280614_(font, icon, 0, -4, 0xFFFFFFFF, false);
        gfx.m_280168_().m_85849_();

        // --- points, right-flushed after the fixed gap (columns line up) ---
        Component pts = Component.m_237113_(String.valueOf(points)).m_130940_(ChatFormatting.BOLD);
        gfx.m_280614_(font, pts, x + w - 14 - font.m_92852_(pts), cy - 4, 0xFFFFFFFF, false);
    }

    /** Skin from the tab list, falling back to the default skin for the UUID. */
    private static ResourceLocation skinOf(UUID id) {
        // Uses the tab-list skin when connected and the player is listed; otherwise the default
        // skin chosen from the UUID, so offline players still show a face.
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn != null) {
            PlayerInfo info = conn.m_104949_(id);
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118627_(id);
    }

    private void renderScrollbar(GuiGraphics gfx, int top, int bottom) {
        int max = maxScroll();
        // No scrollbar is drawn when all rows fit.
        if (max <= 0) return;
        int trackH = bottom - top, sx = this.f_96543_ - 10;
        gfx.m_280509_(sx, top, sx + 4, top + trackH, 0xFF25272C);
        int contentH = trackH + max;
        // Thumb height is track height scaled by the visible fraction, never under 24; with track
        // 136 and max 240, content is 376 and the thumb is 136 * 136 / 376 = 49.
        int thumbH = Math.max(24, trackH * trackH / contentH);
        // The thumb travels the free track space, 87 pixels in that example, in proportion to
        // scrollOffset / max.
        int thumbY = top + (int) ((trackH - thumbH) * (this.scrollOffset / max));
        gfx.m_280509_(sx, thumbY, sx + 4, thumbY + thumbH, 0xFF8A8D94);
    }

    @Override
    public boolean m_7043_() { return false; }
}
