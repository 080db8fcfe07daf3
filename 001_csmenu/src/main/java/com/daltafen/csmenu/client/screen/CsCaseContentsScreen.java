/*
 * Shows what one case can drop as a scrolling grid of cards. The constructor turns the case's
 * items into Entry records once: music kits, gun skins, and a final locked card if the case has a
 * special drop. m_7856_ works out the column count from f_96543_. The wheel handler keeps
 * scrollOffset within maxScroll. m_88315_ places each card by its index into rows and columns,
 * clipped to the band below the title. Closing goes back to the parent, or opens a new
 * CsInventoryScreen when no parent was given.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class CsCaseContentsScreen extends CsBaseScreen {
    // Card footprint: preview box plus two text lines underneath.
    private static final int TILE_W = 128, BOX_H = 86;
    /**
     * A card is the preview box plus 30 pixels for the two text lines drawn at BOX_H+7 and
     * BOX_H+19, so 116 pixels tall in all.
     */
    private static final int TILE_H = BOX_H + 30;
    private static final int GAP = 12, MARGIN_X = 20, BOTTOM_MARGIN = 20, PAD_TOP = 4;
    private static final float TILE_SCALE = 58f, TILE_YAW = -28f, TILE_PITCH = 12f;

    private static final int BOX_TOP = 0xFF63666C;     // CS2 grey background, top
    private static final int BOX_BOTTOM = 0xFF45474C;  // CS2 grey background, bottom
    private static final int TEXT_MUTED = 0xFFA0A0A0; // secondary text

    /**
     * One card. A non-empty kitId marks a music kit. An empty stack with an empty kitId marks the
     * special placeholder. Any non-empty stack is drawn as a model, using the scale, angles and
     * offsets stored here.
     */
    private record Entry(ItemStack stack, String top, String bottom, int color, float scale, float yaw, float pitch, float roll, float offX, float offY, String kitId) {}

    private final CsCaseCatalog.Case def;
    private final Screen parent;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * Layout and maxScroll divide by columns, so it starts at 1 and m_7856_ never sets it below 1.
     */
    private int columns = 1;
    private float scrollOffset = 0f;
    /**
     * Reset on every m_7856_, so the row pop-in animation replays after a resize as well as on
     * first open.
     */
    private long openedAt;

    /**
     * With no parent, closing opens a fresh CsInventoryScreen, and the super call gets 0 rather
     * than 6.
     */
    public CsCaseContentsScreen(CsCaseCatalog.Case def) { this(def, null); }

    public CsCaseContentsScreen(CsCaseCatalog.Case def, Screen parent) {
        super(Component.m_237113_(CsLang.t("case.contents.title")), parent == null ? 0 : 6);
        this.def = def; this.parent = parent;
        // Entries are built only here, so they stay fixed for the screen's life; re-initialising
        // does not rebuild them.
        build();
    }

    private void build() {
        // Items that cannot be resolved are skipped without notice: an unknown music kit, or a
        // skin id with no matching skin or gun. The grid can therefore hold fewer cards than
        // def.items().
        for (CsCaseCatalog.Item it : def.items()) {
            if (it.skinId().startsWith("music:")) {
                // substring(6) strips the six-character "music:" prefix to get the kit id.
                CsMusicCatalog.Kit kit = CsMusicCatalog.byId(it.skinId().substring(6));
                if (kit == null) continue;
                // A music kit gets an empty stack, so the model renderer is skipped and the cover
                // is drawn from kitId instead.
                entries.add(new Entry(net.minecraft.world.item.ItemStack.f_41583_,
                        "Music Kit", kit.name(), CsCaseCatalog.rarityColor(it.rarity()),
                        0f, 0f, 0f, 0f, 0f, 0f, kit.id()));
                continue;
            }
            CsSkinCatalog.Skin skin = CsSkinLookup.skin(it.skinId());
            CsSkinCatalog.Gun gun = CsSkinLookup.gun(it.skinId());
            if (skin == null || gun == null) continue;
            // Gun cards share one viewing angle, but their size is TILE_SCALE times the gun's own
            // previewScale.
            entries.add(new Entry(SkinStacks.preview(gun, skin), gun.label(), skin.name(),
                    CsCaseCatalog.rarityColor(it.rarity()),
                    TILE_SCALE * gun.previewScale(), TILE_YAW, TILE_PITCH, 0f, 0f, 0f, ""));
        }
        // Added after the loop, so the special card is always the last one in the grid.
        if (!def.special().isEmpty())
            entries.add(new Entry(ItemStack.f_41583_, CsLang.t("case.special"), "???",
                    CsCaseCatalog.rarityColor("special"), 0f, 0f, 0f, 0f, 0f, 0f, ""));
    }

    private int viewportTop() { return 88; }
    private int viewportBottom() { return this.f_96544_ - BOTTOM_MARGIN; }
    private int gridWidth() { return columns * TILE_W + (columns - 1) * GAP; }
    private int gridStartX() { return this.f_96543_ / 2 - gridWidth() / 2; }

    /**
     * rows is entries divided by columns, rounded up. For example, 10 entries in 4 columns gives 3
     * rows and content 4 + 3*116 + 2*12 = 376 pixels. With a 300-pixel viewport the maximum scroll
     * is 76. It is 0 whenever everything fits.
     */
    private int maxScroll() {
        int rows = (entries.size() + columns - 1) / columns;
        int contentH = PAD_TOP + rows * TILE_H + Math.max(0, rows - 1) * GAP;
        return Math.max(0, contentH - (viewportBottom() - viewportTop()));
    }

    @Override
    protected void m_7856_() {
        applyScale();
        this.openedAt = System.currentTimeMillis();
        // Counts how many TILE_W+GAP slots fit between the margins; one GAP is added because the
        // last tile needs none. For example, width 600 gives (560+12)/140 = 4 columns, and 4*128 +
        // 3*12 = 548 pixels fits in 560.
        this.columns = Math.max(1, (this.f_96543_ - 2 * MARGIN_X + GAP) / (TILE_W + GAP));
        m_169413_();
        addTabs();
        m_142416_(new CsIconButton(16, 54, 40, 28, CsIconButton.Icon.BACK, CsLang.t("tag.back"), false,
                b -> { SoundUtil.play("cs2lootbox:buttonclick"); this.m_7379_(); }));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit moves 40 pixels, and positive delta scrolls toward the top. The result
        // is clamped to the range 0 to maxScroll.
        scrollOffset -= (float) (delta * 40);
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        return true;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent != null ? parent : new CsInventoryScreen());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        renderBody(gfx);
        Font font = this.f_96547_;
        int gx = gridStartX();

        String title = CsLang.russian() ? def.nameRu() : def.nameEn();
        gfx.m_280614_(font, Component.m_237113_(title).m_130940_(ChatFormatting.BOLD), gx,
                58, 0xFFFFFFFF, false);
        String esc = CsLang.t("case.contents.esc");
        // Right-aligned so the hint ends at the grid's right edge, matching the title's left edge
        // at gx.
        gfx.m_280614_(font, Component.m_237113_(esc), gx + gridWidth() - font.m_92895_(esc),
                58, TEXT_MUTED, false);

        int top = viewportTop(), bottom = viewportBottom();
        // Clips the cards to the band from viewportTop to viewportBottom, so scrolled cards do not
        // draw over the title row.
        CsScaledScreen.scissor(gfx, 0, top, this.f_96543_, bottom);
        for (int i = 0; i < entries.size(); i++) {
            // Card i sits in column i%columns and row i/columns. For example, i=5 with 4 columns
            // lands at x = gx+140 and y = top + 4 + 128 - scroll.
            int x = gx + (i % columns) * (TILE_W + GAP);
            int y = top + PAD_TOP + (i / columns) * (TILE_H + GAP) - (int) scrollOffset;
            // Cards lying wholly above or below the viewport are skipped before any drawing.
            if (y + TILE_H < top || y > bottom) continue;
            Entry e = entries.get(i);
            // Staggered pop-in per row: scale 0.85→1 around the box's center.
            long elapsed = System.currentTimeMillis() - openedAt - (i / columns) * 40L;
            float t = Math.max(0f, Math.min(1f, elapsed / 180f));
            if (t <= 0f) continue;
            float big = 0.85f + 0.15f * t;
            // Translate to the box centre, scale, then translate back, so the card grows about its
            // own centre. The matching pop comes after the text, so the labels scale too.
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(x + TILE_W / 2f, y + BOX_H / 2f, 0);
            gfx.m_280168_().m_85841_(big, big, 1f);
            gfx.m_280168_().m_252880_(-(x + TILE_W / 2f), -(y + BOX_H / 2f), 0);

            gfx.m_280024_(x, y, x + TILE_W, y + BOX_H, BOX_TOP, BOX_BOTTOM); // CS2 grey background card
            gfx.m_280509_(x, y + BOX_H - 4, x + TILE_W, y + BOX_H, e.color()); // rarity stripe along the box bottom
            if (!e.kitId().isEmpty()) {
                // The kit is looked up again by id to get its cover path.
                CsMusicCatalog.Kit kit = CsMusicCatalog.byId(e.kitId());
                net.minecraft.resources.ResourceLocation cover =
                        new net.minecraft.resources.ResourceLocation("cs2lootbox", kit.coverPath());
                // Draw the 256x198 cover at a fixed height; fall back to the music kit icon if it is missing.
                final int dh = 72;
                if (net.minecraft.client.Minecraft.m_91087_().m_91098_().m_213713_(cover).isPresent()) {
                    // The cover keeps its 256:198 aspect at 72 pixels high, so it is round(93.1) =
                    // 93 pixels wide, centred horizontally.
                    final int dw = Math.round(dh * 256f / 198f);
                    gfx.m_280411_(cover, x + (TILE_W - dw) / 2, y + 5, dw, dh, 0, 0, 256, 198, 256, 198);
                } else {
                    // The fallback icon is round(50.4) = 50 pixels square, centred in the box
                    // above the 4-pixel rarity stripe.
                    final int ds = Math.round(dh * 0.70f);
                    gfx.m_280411_(new net.minecraft.resources.ResourceLocation("csmenu", "textures/item/music_kit.png"),
                            x + (TILE_W - ds) / 2, y + (BOX_H - 4 - ds) / 2, ds, ds, 0, 0, 16, 16, 16, 16);
                }
            }
            // Only the special placeholder has both an empty stack and no kit, so only it gets the
            // large "?".
            if (e.stack().m_41619_() && e.kitId().isEmpty()) { // "?" icon for still-locked special
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(x + TILE_W / 2f, y + BOX_H / 2f - 2, 0);
                gfx.m_280168_().m_85841_(4f, 4f, 1f);
                gfx.m_280653_(font, Component.m_237113_("?").m_130940_(ChatFormatting.BOLD), 0, -4, 0xFFE4AE39);
                gfx.m_280168_().m_85849_();
            }
            if (!e.stack().m_41619_()) {
                SkinModelRenderer.render(gfx, e.stack(), x + TILE_W / 2f, y + BOX_H / 2f - 2, 120, e.scale(),
                        e.yaw(), e.pitch(), e.roll(), e.offX(), e.offY());
            }
            // Both lines are cut to 118 pixels, so long names stay inside the card with a 2-pixel
            // left inset.
            int textW = TILE_W - 10;
            // Two-line layout: bold weapon label on top, muted skin name underneath.
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(e.top(), textW)).m_130940_(ChatFormatting.BOLD),
                    x + 2, y + BOX_H + 7, 0xFFFFFFFF, false);
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(e.bottom(), textW)),
                    x + 2, y + BOX_H + 19, TEXT_MUTED, false);
            gfx.m_280168_().m_85849_();
        }
        gfx.m_280618_();

        renderBar(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
