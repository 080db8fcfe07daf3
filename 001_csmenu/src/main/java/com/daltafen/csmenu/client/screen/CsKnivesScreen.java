/*
 * Shows every catalog knife as a scrollable grid of tiles, with unlocked knives first and locked
 * ones after them, and lets the player equip a knife to either side, inspect it or offer it for
 * trade. The list is built from CsClientData and the catalog, and the screen then asks the server
 * for fresh knife data. Layout helpers turn a list index and scrollOffset into tile coordinates.
 * refreshGrid recreates one KnifeTileButton for each visible tile from those coordinates, so it is
 * rerun after scrolling, equipping and data updates. Clicks are handled by the screen rather than
 * by the tiles. A click on a tile opens a context menu whose options run applyKnife, onInspect or
 * a trade offer.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.EquipKnifePacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Knives browser tab.
 *
 * CS2 inventory recipe: uniform tiles on a dark base, a rarity color bar at
 * the bottom, and a CT/T badge at the top-left for the equipped side. Knives
 * unlock along the rank ladder or through individual unlocks.
 */
public class CsKnivesScreen extends CsBaseScreen {

    private static final int BOX_TOP = 0xFF63666C, BOX_BOTTOM = 0xFF45474C;
    private static final int BOX_TOP_HOVER = 0xFF75787F, BOX_BOTTOM_HOVER = 0xFF55575D;

    private static final int COL_T = 0xFFFFAE45, COL_CT = 0xFF8FD0FF;
    private static final int TEXT_MUTED = 0xFFA0A0A0, LOCK_OVERLAY = 0xB0101216;

    // ── Layout: a single flat tile grid ──
    private static final int TILE_W = 128;
    private static final int TILE_H = 116;
    /**
     * The 86 px slot leaves 30 px of the 116 px tile for the name and group lines, which sit 7 and
     * 19 px below the slot.
     */
    private static final int BOX_H = 86;           // 3D knife slot
    private static final float TILE_SCALE = 58.0f;
    private static final float TILE_YAW = -28f;    // diagonal pose
    private static final float TILE_PITCH = 12f;
    private static final int GAP = 12;
    private static final int GRID_PAD_TOP = 4;

    private static final int MARGIN_X = 20;
    // Bottom boundary of the scrollable grid viewport.
    private static final int BOTTOM_MARGIN = 20;


    /**
     * unlocked is computed once in rebuildItems, so a rank change shows up only after the next
     * rebuild.
     */
    private record KnifeItem(CsKnifeCatalog.Knife knife, ItemStack stack, boolean unlocked) {
        int color() { return rarityColor(knife.unlockRank); }
    }

    /**
     * Holds unlocked knives first and locked ones after. A tile's index into this list decides its
     * grid cell and its animation row.
     */
    private final List<KnifeItem> items = new ArrayList<>();
    // Column count, computed from the screen width in init().
    private int columns = 6;
    // Pixel offset of the scrolled viewport (0 = top).
    private float scrollOffset = 0;

    public CsKnivesScreen() {
        // Tab 1: knives.
        super(Component.m_237113_(CsLang.t("knives.title")), 1);
    }

    // Side: 1 = CT, 2 = T.
    private static String selectedFor(int side) {
        return side == CsKnifeCatalog.SIDE_CT ? CsClientData.selectedKnifeCT : CsClientData.selectedKnifeT;
    }

    /** Rarity bar color; currently the same gold for every unlock rank. */
    private static int rarityColor(int unlockRank) {
        return CsKnifeCatalog.GOLD;
    }

    private static boolean isUnlocked(CsKnifeCatalog.Knife k, int rankIdx) {
        // A knife counts as unlocked in three ways: it is a base knife, the player's rank index
        // has reached its unlockRank, or its id is in the individual unlock set.
        return k.base() || k.unlockRank <= rankIdx || CsClientData.unlockedKnives.contains(k.id);
    }

    /**
     * Unlocked knives take the leading rows of the grid; locked ones trail
     * behind.
     */
    private void rebuildItems() {
        items.clear();
        int rankIdx = CsKnifeCatalog.rankIndex(CsClientData.rankPoints);
        List<KnifeItem> locked = new ArrayList<>();
        for (CsKnifeCatalog.Knife k : CsKnifeCatalog.ALL) {
            boolean unlocked = isUnlocked(k, rankIdx);
            KnifeItem item = new KnifeItem(k, SkinStacks.knife(k.id), unlocked);
            // A stable partition: each group keeps the catalog's order.
            if (unlocked) items.add(item); else locked.add(item);
        }
        items.addAll(locked);
        // The content height can shrink when the item count changes, so the old offset is clamped
        // back into 0..maxScroll().
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
    }

    // ── Grid geometry ───────────────────────────────────────────────────

    private int viewportTop() {
        // The grid area starts at a fixed 72 px below the top of the screen.
        return 72;
    }
    private int gridWidth() {
        return columns * TILE_W + (columns - 1) * GAP;
    }
    private int viewportBottom() {
        return f_96544_ - BOTTOM_MARGIN;
    }
    private int gridStartX() {
        // Centres the grid horizontally. With 6 columns the grid is 6*128 + 5*12 = 828 px wide, so
        // it starts 414 px left of the centre.
        return f_96543_ / 2 - gridWidth() / 2;
    }
    private int tileX(int index) {
        return gridStartX() + (index % columns) * (TILE_W + GAP);
    }
    private int tileY(int index) {
        int row = index / columns;
        // The scroll offset moves every row up by the same amount. It is truncated to whole pixels
        // here and in the hit test, so drawing and clicks line up.
        return viewportTop() + GRID_PAD_TOP + row * (TILE_H + GAP) - (int) scrollOffset;
    }

    private int maxScroll() {
        // Ceiling division, so a partly filled last row still counts: 13 items in 6 columns gives
        // 3 rows.
        int rows = (items.size() + columns - 1) / columns;
        int contentHeight = GRID_PAD_TOP + rows * TILE_H + Math.max(0, rows - 1) * GAP;
        // Example: 20 items in 6 columns gives 4 rows and 4 + 4*116 + 3*12 = 504 px of content.
        // With a 308 px viewport the maximum scroll is 196.
        return Math.max(0, contentHeight - (viewportBottom() - viewportTop()));
    }

    /** Open animation: each row eases in 35 ms after the previous one. */
    private float openProgress(int rowIndex) {
        long elapsed = System.currentTimeMillis() - openedAt - rowIndex * 35L;
        float t = Math.max(0f, Math.min(1f, elapsed / 160f));
        // Quadratic ease-out. Row 2 starts 70 ms after opening, and 80 ms later t = 0.5, which
        // gives a progress of 0.75. Before its start a row stays at 0, and that tile is skipped.
        return 1f - (1f - t) * (1f - t);
    }

    private int hitTile(double mx, double my) {
        // Points above or below the viewport are rejected first, so tiles that are scrolled out of
        // view cannot take clicks.
        if (my < viewportTop() || my > viewportBottom()) return -1;
        for (int i = 0; i < items.size(); i++) {
            int x = tileX(i), y = tileY(i);
            // The edges are inclusive, but the 12 px gaps keep neighbouring tiles from both
            // matching. The first match wins.
            if (mx >= x && mx <= x + TILE_W && my >= y && my <= y + TILE_H) return i;
        }
        return -1;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        // Restarts the row-by-row open animation from zero.
        openedAt = System.currentTimeMillis();
        int available = f_96543_ - MARGIN_X * 2;
        // Fits as many tiles as the width allows, with at least one. At width 900 the usable width
        // is 860, and (860 + 12) / 140 = 6 columns.
        columns = Math.max(1, (available + GAP) / (TILE_W + GAP));
        rebuildItems();
        refreshGrid();
        // The grid is built first from data already held on the client. onDataUpdated rebuilds it
        // once the server's answer is applied.
        CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
    }

    /** Called when updated knife data arrives. */
    public void onDataUpdated() {
        rebuildItems();
        refreshGrid();
    }

    private void refreshGrid() {
        // The widget set is rebuilt from scratch on each call, and the tabs are added back before
        // the tiles.
        m_169413_();
        addTabs();
        for (int i = 0; i < items.size(); i++) {
            int x = tileX(i), y = tileY(i);
            // Tiles wholly above or below the viewport get no button, for example when y + 116 <
            // 72.
            if (y + TILE_H < viewportTop() || y > viewportBottom()) continue;
            m_142416_(new KnifeTileButton(x, y, i, items.get(i)));

        }
    }

    // ── Interaction ─────────────────────────────────────────────────────

    // Side 0 applies the knife to both CT (1) and T (2).
    private void applyKnife(CsKnifeCatalog.Knife k, int side) {
        String id = k.id;
        boolean changed = false;

        // Each side changes only when it was requested (or side is 0), the knife is not already
        // selected there, and the catalog allows the knife on that side. So "both" on a one-sided
        // knife equips just the side it fits.
        if ((side == CsKnifeCatalog.SIDE_CT || side == 0) && !CsClientData.selectedKnifeCT.equals(id)
                && CsKnifeCatalog.fitsSide(k, CsKnifeCatalog.SIDE_CT)) {
            // The local selection is set before the packet is sent, so tiles show the new badge on
            // the next frame.
            CsClientData.selectedKnifeCT = id;
            CsNetwork.CHANNEL.sendToServer(new EquipKnifePacket(id, CsKnifeCatalog.SIDE_CT));
            changed = true;
        }
        if ((side == CsKnifeCatalog.SIDE_T || side == 0) && !CsClientData.selectedKnifeT.equals(id)
                && CsKnifeCatalog.fitsSide(k, CsKnifeCatalog.SIDE_T)) {
            CsClientData.selectedKnifeT = id;
            CsNetwork.CHANNEL.sendToServer(new EquipKnifePacket(id, CsKnifeCatalog.SIDE_T));
            changed = true;
        }
        // The accept sound plays only if at least one side actually changed.
        if (changed) SoundUtil.play("cs2lootbox:menu_accept");
        refreshGrid();
    }

    private static String groupLine(CsKnifeCatalog.Knife k) {
        // Base knives show a label for their own side. Other knives show the translated prefix
        // followed by their group.
        return k.base() ? CsLang.t(k.side == CsKnifeCatalog.SIDE_T ? "knife.base.t" : "knife.base.ct")
                : CsLang.t("knife.prefix") + k.group;
    }

    /** CS2 T/CT badge; returns the x for the next badge. */
    private static int sideBadge(GuiGraphics gfx, Font font, int x, int y, String label, int rgb) {
        // The badge is the label width plus 8 px of padding. Its left 2 px strip takes the side
        // colour.
        int w = font.m_92895_(label) + 8;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 350);
        gfx.m_280509_(x, y, x + w, y + 12, 0xCC101216);
        gfx.m_280509_(x, y, x + 2, y + 12, rgb);
        gfx.m_280056_(font, label, x + 5, y + 2, rgb, false);
        gfx.m_280168_().m_85849_();
        // The returned x leaves a 3 px gap, so a CT badge drawn after a T badge sits beside it
        // instead of over it.
        return x + w + 3;
    }

    // ── Right-click context menu ───────────────────────────────────────

    private boolean contextMenuOpen = false;
    /**
     * contextMenuIndex records which tile the open menu belongs to.
     */
    private int contextMenuX, contextMenuY, contextMenuIndex;
    private record MenuOpt(String label, Runnable action, int color) {
    }

    private final List<MenuOpt> menuOpts = new ArrayList<>();
    /**
     * Set when the screen initialises. openProgress measures each row's animation from it.
     */
    private long openedAt;

    private void openContextMenu(int index, int mouseX, int mouseY) {
        KnifeItem item = items.get(index);
        CsKnifeCatalog.Knife k = item.knife();
        menuOpts.clear();
        // Locked knives get only the Inspect option.
        if (item.unlocked()) {
            // A base knife offers only its own side. A non-base knife offers T, CT and both sides,
            // where side 0 means both in applyKnife.
            if (k.base()) {
                boolean t = k.side == CsKnifeCatalog.SIDE_T;
                menuOpts.add(new MenuOpt(CsLang.t(t ? "knife.apply.t" : "knife.apply.ct"),
                        () -> applyKnife(k, k.side), t ? COL_T : COL_CT));
            } else {
                menuOpts.add(new MenuOpt(CsLang.t("knife.apply.t"), () -> applyKnife(k, CsKnifeCatalog.SIDE_T), COL_T));
                menuOpts.add(new MenuOpt(CsLang.t("knife.apply.ct"), () -> applyKnife(k, CsKnifeCatalog.SIDE_CT), COL_CT));
                menuOpts.add(new MenuOpt(CsLang.t("knife.apply.both"), () -> applyKnife(k, 0), 0xFFFFFFFF));
            }
        }
        menuOpts.add(new MenuOpt(CsLang.t("ctx.inspect"), () -> onInspect(index), 0xFFFFFFFF));
        if (item.unlocked() && !k.base()) {
            // Trade is offered only for unlocked non-base knives. The id is prefixed with "k:"
            // when passed to the trade screen.
            menuOpts.add(new MenuOpt(CsLang.t("ctx.trade"), () -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                CsTradeScreen.offerFromMenu("k:" + k.id);
            }, 0xFFFFFFFF));
        }
        contextMenuOpen = true;
        contextMenuIndex = index;
        // Clamps the menu to the screen: at width 900 the menu's left edge is at most 900 - 150 -
        // 4 = 746. The height clamp uses 24 px per option, so 5 options need 120 px.
        contextMenuX = Math.min(mouseX, f_96543_ - MENU_W - 4);
        contextMenuY = Math.min(mouseY, f_96544_ - MENU_OPT_H * menuOpts.size() - 4);
    }

    private static final int MENU_W = 150, MENU_OPT_H = 24;

    private void onInspect(int index) {
        KnifeItem item = items.get(index);
        SoundUtil.play("cs2lootbox:csgo_ui_crate_item_scroll", 0.4f);
        // This screen is passed as the first argument of the inspect screen.
        Minecraft.m_91087_().m_91152_(new CsInspectScreen(
                this, item.stack(), item.knife().name,
                groupLine(item.knife()), item.color(), item.knife()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves the grid 40 px. A positive delta lowers the offset and scrolls
        // toward the top.
        scrollOffset -= (float) (delta * 40);
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        // Buttons store fixed positions, so they are rebuilt after every scroll.
        refreshGrid();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the menu is open, any click closes it and is consumed. It runs an option only when
        // the click lands inside the menu's column.
        if (contextMenuOpen) {
            contextMenuOpen = false;
            if (mouseX >= contextMenuX && mouseX <= contextMenuX + MENU_W && mouseY >= contextMenuY) {
                // Integer division by the 24 px option height picks the row: a click 50 px below
                // the menu top selects option 2. Rows past the last option are ignored.
                int i = (int) ((mouseY - contextMenuY) / MENU_OPT_H);
                if (i >= 0 && i < menuOpts.size()) menuOpts.get(i).action().run();
            }
            return true;
        }
        // Left and right clicks both open the same context menu on a tile.
        if (button == 0 || button == 1) {
            int hit = hitTile(mouseX, mouseY);
            if (hit >= 0) {
                SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
                openContextMenu(hit, (int) mouseX, (int) mouseY);
                return true;
            }
        }
        // Clicks that miss every tile go to the base screen, which handles the tabs.
        return super.m_6375_(mouseX, mouseY, button);
    }

    // ── Rendering ───────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Body and bar come before the widgets, and the scrollbar after them. The menu is drawn
        // last, lifted by 600 in z.
        renderBody(gfx);
        renderBar(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        renderScrollbar(gfx);

        if (contextMenuOpen) {
            // Lift the context menu above the tiles.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(0, 0, 600);
            renderContextMenu(gfx, mouseX, mouseY);
            gfx.m_280168_().m_85849_();
        }
    }

    private void renderScrollbar(GuiGraphics gfx) {
        int max = maxScroll();
        // The scrollbar is hidden when all the content fits.
        if (max <= 0) return;
        int trackTop = viewportTop();
        int trackH = viewportBottom() - viewportTop();
        int x = f_96543_ - 10;
        gfx.m_280509_(x, trackTop, x + 4, trackTop + trackH, 0xFF25272C);
        int contentH = trackH + max;
        // The thumb is sized by the visible fraction of the content, with a minimum of 24 px. With
        // a 308 px track and 196 px of scroll that is 308*308/504 ≈ 188 px, and at an offset of 98
        // the thumb sits (308 - 188) * 0.5 = 60 px down.
        int thumbH = Math.max(24, trackH * trackH / contentH);
        int thumbY = trackTop + (int) ((trackH - thumbH) * (scrollOffset / max));
        gfx.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFF8A8D94);
    }

    private void renderContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = contextMenuX, y = contextMenuY;
        int h = MENU_OPT_H * menuOpts.size();
        // A 1 px lighter frame drawn under the body rectangle forms the menu's border.
        gfx.m_280509_(x - 1, y - 1, x + MENU_W + 1, y + h + 1, 0xFF6A6D74);
        gfx.m_280509_(x, y, x + MENU_W, y + h, 0xFF2B2D31);
        for (int i = 0; i < menuOpts.size(); i++) {
            int oy = y + i * MENU_OPT_H;
            // The lower bound is exclusive, so a pixel on a row boundary highlights the same
            // option that the click handler's integer division selects.
            boolean over = mouseX >= x && mouseX <= x + MENU_W && mouseY >= oy && mouseY < oy + MENU_OPT_H;
            if (over) gfx.m_280509_(x, oy, x + MENU_W, oy + MENU_OPT_H, 0xFF3E4148);
            gfx.m_280614_(f_96547_, Component.m_237113_(menuOpts.get(i).label()), x + 10, oy + 8,
                    menuOpts.get(i).color(), false);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** A single interactive knife card. */
    private class KnifeTileButton extends Button {
        private final int index;
        private final KnifeItem item;

        KnifeTileButton(int x, int y, int index, KnifeItem item) {
            // The press action is empty because clicks are routed through the screen.
            super(x, y, TILE_W, TILE_H, Component.m_237113_(item.knife().name), b -> {
            }, f_252438_);
            this.index = index;
            this.item = item;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // The grid screen handles clicks (right-click context menu).
            return false;
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // Hover only counts while the mouse is inside the grid viewport.
            boolean hovered = m_274382_() && mouseY >= viewportTop() && mouseY <= viewportBottom();
            // Equip flags only count for unlocked knives, so a locked tile never shows a border or
            // badge.
            boolean isT = item.unlocked() && CsClientData.selectedKnifeT.equals(item.knife().id);
            boolean isCT = item.unlocked() && CsClientData.selectedKnifeCT.equals(item.knife().id);

            // CS2: tiles scale in row by row when the screen opens.
            float t = openProgress(index / columns);
            // Returns before anything is pushed or clipped, so a row that has not started its
            // animation draws nothing and leaves nothing unbalanced.
            if (t <= 0f) return;
            CsScaledScreen.scissor(gfx, 0, viewportTop(), f_96543_, viewportBottom());
            gfx.m_280168_().m_85836_();
            // Moves to the slot centre, scales and moves back, so the tile grows about its 3D slot
            // from 85% to 100% as t goes from 0 to 1.
            gfx.m_280168_().m_252880_(m_252754_() + f_93618_ / 2f,
                    m_252907_() + BOX_H / 2f, 0);
            gfx.m_280168_().m_85841_(0.85f + 0.15f * t, 0.85f + 0.15f * t, 1f);
            gfx.m_280168_().m_252880_(-(m_252754_() + f_93618_ / 2f),
                    -(m_252907_() + BOX_H / 2f), 0);

            // 3D slot.
            gfx.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + BOX_H,
                    hovered ? BOX_TOP_HOVER : BOX_TOP, hovered ? BOX_BOTTOM_HOVER : BOX_BOTTOM);

            // Selected: border in the side color (CT/T).
            if (isT || isCT) {
                // The top and left edges use cTop, the bottom and right use cBot. A knife equipped
                // on both sides gets a split border, T on the top left and CT on the bottom right.
                int cTop = isT ? COL_T : COL_CT, cBot = isCT ? COL_CT : COL_T;
                int x0 = m_252754_(), x1 = m_252754_() + f_93618_, y0 = m_252907_(), y1 = m_252907_() + BOX_H;
                // The four 3 px strips surround the slot without covering it.
                gfx.m_280509_(x0 - 3, y0 - 3, x1 + 3, y0, cTop);
                gfx.m_280509_(x0 - 3, y0, x0, y1, cTop);
                gfx.m_280509_(x0 - 3, y1, x1 + 3, y1 + 3, cBot);
                gfx.m_280509_(x1, y0, x1 + 3, y1, cBot);
            }

            // Rarity color bar at the bottom.
            gfx.m_280509_(m_252754_(), m_252907_() + BOX_H - 4, m_252754_() + f_93618_, m_252907_() + BOX_H, item.color());

            // Knife model — like CS2, inactive knives are still in color.
            if (!item.stack().m_41619_())
                SkinModelRenderer.render(gfx, item.stack(), m_252754_() + f_93618_ / 2f, m_252907_() + BOX_H / 2f - 2f,
                        120f, TILE_SCALE,
                        TILE_YAW, TILE_PITCH, 0f,
                        0f, 0f);

            Font font = Minecraft.m_91087_().f_91062_;

            // Locked knife: darkened, "Locked" text + unlock rank.
            if (!item.unlocked()) {
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(0, 0, 300);
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + BOX_H, LOCK_OVERLAY);
                gfx.m_280653_(font, Component.m_237113_(CsLang.t("knife.locked"))
                        .m_130940_(ChatFormatting.BOLD), m_252754_() + f_93618_ / 2, m_252907_() + BOX_H / 2 - 10, 0xFFE8E8E8);
                // The required rank name is cut to the tile width minus 10 px.
                String need = font.m_92834_(CsKnifeCatalog.rankName(item.knife().unlockRank), TILE_W - 10);
                gfx.m_280653_(font, Component.m_237113_(need),
                        m_252754_() + f_93618_ / 2, m_252907_() + BOX_H / 2 + 4, TEXT_MUTED);
                gfx.m_280168_().m_85849_();
            }

            // T / CT badge at the top-left (only on the equipped side).
            int bx = m_252754_() + 4;
            // The CT badge starts at the x that the T badge returns, so both fit when the knife is
            // equipped on both sides.
            if (isT) bx = sideBadge(gfx, font, bx, m_252907_() + 4, "T", COL_T);
            if (isCT) sideBadge(gfx, font, bx, m_252907_() + 4, "CT", COL_CT);

            // Title + group line, both clipped to the tile width.
            int textW = f_93618_ - 10;
            // Both text lines are cut to 118 px, the tile width minus 10.
            String top = font.m_92834_(item.knife().name, textW);
            String bottom = font.m_92834_(groupLine(item.knife()), textW);
            gfx.m_280614_(font, Component.m_237113_(top).m_130940_(ChatFormatting.BOLD), m_252754_() + 2,
                    m_252907_() + BOX_H + 7, item.unlocked() ? 0xFFFFFFFF : 0xFF8A8A8A, false);
            gfx.m_280614_(font, Component.m_237113_(bottom), m_252754_() + 2,
                    m_252907_() + BOX_H + 19, TEXT_MUTED, false);
            gfx.m_280168_().m_85849_();
            gfx.m_280618_();
        }
    }
}
