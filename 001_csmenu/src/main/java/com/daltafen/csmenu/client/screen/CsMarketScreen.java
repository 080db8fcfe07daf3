/*
 * Shows a scrollable market grid of case and key offers and turns clicks on those tiles into buy
 * requests. Opening the screen stamps the animation clock, seeds the eased balance and asks the
 * server for the shop list. Each frame then repeats that request every 10 seconds, reacts to any
 * new shop message, builds the tile layout and draws it. Clicks are hit-tested against that same
 * layout, so drawing and input always agree on tile positions. Per-tile quantity and animation
 * timers live in a map keyed by kind and case id. A buy stores the tile it was for, and the later
 * server reply uses that tile to aim its success or failure effects.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsIcons;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsDollars;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestShopPacket;
import com.daltafen.csmenu.network.ShopBuyPacket;
import com.daltafen.csmenu.network.ShopDataPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * "Market" tab: a catalog grid of every case and key that can be bought with
 * dollars.
 * <ul>
 * <li>open animation: tiles float in staggered;</li>
 * <li>hover: the tile lifts, the art band gains an accent glow and the accent
 * underline grows;</li>
 * <li>purchase: the tile flashes, the owned badge "bumps", the balance chip
 * pulses, sparks and a {@code +qty} popup rise off the buy pill and a
 * {@code -$X.XX} popup floats off the balance chip;</li>
 * <li>failure: the pill border flashes red, the tile/chip shake and the
 * reject sound plays, including on the client-side balance check.</li>
 * </ul>
 * All motion is frame-rate independent (per-frame smoothing by real dt) and
 * clocked off {@code Util.m_137550_()}.
 */
public class CsMarketScreen extends CsBaseScreen {

    // Geometry (menu layout space).
    private static final int TILE_W = 168;
    private static final int TILE_H = 204;
    private static final int ART_H = 130;
    private static final int GAP = 14;
    private static final int PAD = 24;
    /**
     * Height of the title and balance band; 24px padding plus the 22px tab bar plus this 64 gives
     * the 110 returned by zoneBottom.
     */
    private static final int HEAD_ZONE = 64;
    private static final int SECTION_H = 26;

    // Accents.
    private static final int CASE_COLOR = 0xFFFFAE39;
    private static final int KEY_COLOR = 0xFF9FB8D6;
    private static final int TEXT_MUTED = 0xFF8A8D94;
    private static final int PANEL = 0xFF1B1D22;
    private static final int BORDER = 0xFF2A2D33;
    private static final int BTN = 0xFF22252B;
    private static final int BTN_HOVER = 0xFF2E3138;
    private static final int GOOD = 0xFF7BD389;
    private static final int BAD = 0xFFFF5A5A;

    // 3D item art tuning.
    private static final float CASE_SCALE = 82f;
    private static final float CASE_YAW = 20f;
    private static final float CASE_PITCH = -9f;
    private static final float CASE_OFF_Y = 0.18f;
    private static final float KEY_ICON_SCALE = 4f;

    /**
     * Quantities the middle number box steps through on click, wrapping from the last back to the
     * first.
     */
    private static final int[] PRESETS = {1, 5, 10};

    /**
     * One offer as shown: kind 0 is a case and 1 is a key (the code picks the "_case" suffix and
     * CASE_COLOR for 0). The key joins kind and id, so a case and a key with the same id keep
     * separate State.
     */
    private record Tile(int kind, CsCaseCatalog.Case box, long cents) {
        String key() {
            return kind + ":" + box.id();
        }
    }

    /**
     * A tile with its top-left corner in menu space, after the scroll offset has been applied.
     */
    private record Placed(Tile tile, int x, int y) {
    }

    /** Per-tile interaction state. */
    private static final class State {
        float hover;   // tile under cursor
        float eye;     // inspect button
        /**
         * Hover amounts from 0 to 1 for the stepper buttons and buy pill, eased each frame by
         * approach.
         */
        float minus, plus, pill;
        /**
         * Kept in 1..shopMaxQty by setQty.
         */
        int qty = 1;
        int ownedSeen = -1;     // last rendered owned qty — detects changes
        long appearAt = -1L;    // per-tile staggered reveal start
        /**
         * The -10000 start makes every timed effect read as long finished on the first frame.
         */
        long flashAt = -10000L; // last successful purchase
        long shakeAt = -10000L; // last failed purchase / rejected buy
        long bumpAt = -10000L;  // last owned-qty change
    }

    /**
     * Velocity is in pixels per second; t0 is the clock value when the spark was spawned.
     */
    private record Spark(float x, float y, float vx, float vy, long t0, int color) {
    }

    private record Pop(String text, float x, float y, long t0, int color) {
    }

    /**
     * Tiles are rebuilt on every layout call, so state hangs off the string key rather than the
     * Tile object and survives those rebuilds.
     */
    private final Map<String, State> states = new HashMap<>();
    /**
     * Caches the registry lookup per id plus suffix, including empty results.
     */
    private final Map<String, ItemStack> stacks = new HashMap<>();
    private final List<Spark> sparks = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();
    /**
     * Pixel offset of the grid, kept in 0..maxScroll by the scroll handler.
     */
    private float scroll;
    private long openedAt;
    /**
     * Zero means no frame has been drawn yet, which makes the first dt zero.
     */
    private long lastFrame;
    private long lastRequest;
    /**
     * Timestamp of the last shop message already handled; a different value in CsClientData means
     * a new reply.
     */
    private long seenMessageAt;

    // Balance chip count-up (server remains authoritative; this just eases).
    private double dispBalance;
    /**
     * Both chip timers drive 500ms fades; chipBad picks red over white or green for the flash.
     */
    private long chipFlashAt = -10000L;
    private long chipShakeAt = -10000L;
    private boolean chipBad;

    /** Last buy attempt, so success/failure reactions can target the right tile. */
    private Tile pendingTile;
    /**
     * The quantity sent with the last buy, shown as "+qty" and used for the cost popup.
     */
    private int pendingQty;
    /**
     * Tile-local padding and the 24px side of the eye and stepper squares.
     */
    private static final int INNER = 8;
    private static final int ROW = 24;

    public CsMarketScreen() {
        super(Component.m_237113_("CS Menu"), 6);
    }

    @Override
    protected void m_7856_() {
        applyScale();
        m_169413_();
        addTabs();
        openedAt = Util.m_137550_();
        // Seeding with the current message stamp stops an older reply from replaying effects when
        // the screen opens.
        seenMessageAt = CsClientData.shopMessageAt;
        // Starting from the real balance avoids a count-up from zero on open.
        dispBalance = CsClientData.balanceCents;
        request();
    }

    private void request() {
        // Stamped with wall-clock time and compared in the render method to re-request every 10
        // seconds.
        lastRequest = System.currentTimeMillis();
        CsNetwork.CHANNEL
                .sendToServer(new RequestShopPacket());
    }

    private State st(Tile t) {
        // Creates state on first use, so any tile that is ever drawn or clicked gets a State.
        return states.computeIfAbsent(t.key(), k -> new State());
    }

    /** Real item art behind a case/key id; empty when the registry lacks it. */
    private ItemStack stackOf(String caseId, String suffix) {
        // Looks up the item under the "kubejs" namespace; a missing id or a result equal to
        // Items.f_41852_ caches the empty stack, so the lookup runs once per id.
        return stacks.computeIfAbsent(caseId + suffix, k -> {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", caseId + suffix));
            return it != null && it != Items.f_41852_ ? new ItemStack(it) : ItemStack.f_41583_;
        });
    }

    // ---- small pure helpers ------------------------------------------------

    /** Multiplies a color's existing alpha (menu fade / animations) by factor. */
    private static int alpha(int color, float factor) {
        // Scales the colour's own alpha: 0x34 glow at factor 0.5 gives 0x1A. The result is clamped
        // to 0..255, so a factor above 1 cannot wrap.
        int base = (color >>> 24) & 0xFF;
        int a = Math.max(0, Math.min(255, Math.round(base * factor)));
        return (a << 24) | (color & 0xFFFFFF);
    }

    /** Linear blend between two opaque colors. */
    private static int mix(int a, int b, float t) {
        // t is clamped to 0..1 and the result is always fully opaque, so any alpha in a or b is
        // dropped.
        t = Math.max(0f, Math.min(1f, t));
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Cubic ease-out: t = 0.5 gives 1 - 0.125 = 0.875.
     */
    private static float easeOut(float t) {
        t = Math.max(0f, Math.min(1f, t));
        float u = 1f - t;
        return 1f - u * u * u;
    }

    /**
     * Moves cur a fraction dt*speed of the way to target, capped at 1 so a long frame cannot
     * overshoot; dt 0.016 and speed 14 cover about 22% of the gap.
     */
    private static float approach(float cur, float target, float dt, float speed) {
        return cur + (target - cur) * Math.min(1f, dt * speed);
    }

    /** Menu-space 1px border used for focus/hover outlines. */
    private static void frame(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        // Four 1px strips: top, bottom, left and right; the corners are drawn twice.
        gfx.m_280509_(x, y, x + w, y + 1, color);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, color);
        gfx.m_280509_(x, y, x + 1, y + h, color);
        gfx.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /** Decaying sine X-offset of a shake that started at {@code at}. */
    private static float shakeX(long now, long at) {
        // Peak offset is 5px, damped by exp(-7t); at the 0.45s cut-off the envelope is about 0.04,
        // so the end is not a visible snap.
        float t = (now - at) / 1000f;
        if (t < 0 || t > 0.45f) {
            return 0f;
        }
        return (float) (Math.sin(t * 70f) * Math.exp(-t * 7f) * 5.0);
    }

    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds, so the pixel at x + w already misses.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ---- layout ------------------------------------------------------------

    /** Y below header + tab bar, in scaled pixels. */
    private int zoneBottom() {
        // Fixed as 24 padding + 22 tab bar + 64 HEAD_ZONE.
        return 110;
    }

    /** Top of the scrollable viewport, in menu layout space. */
    private int viewTop() {
        return zoneBottom();
    }

    private int viewBottom() {
        // The viewport runs down to the bottom edge of the screen.
        return f_96544_;
    }

    private int columns() {
        // Fits as many tiles as the width allows after PAD on both sides; GAP is added once
        // because n tiles need only n-1 gaps. Width 800 gives (800 - 48 + 14) / 182 = 4.
        return Math.max(1, (f_96543_ - PAD * 2 + GAP) / (TILE_W + GAP));
    }

    private int blockW() {
        // With 4 columns: 4 * 168 + 3 * 14 = 714.
        return columns() * TILE_W + (columns() - 1) * GAP;
    }

    private int gx0() {
        // Centres the block; width 800 and block 714 give x = 43.
        return (f_96543_ - blockW()) / 2;
    }

    private List<Tile> tiles(int kind) {
        List<Tile> out = new ArrayList<>();
        // Keeps the server order, skips offers of the other kind and drops those whose case id the
        // catalog does not know.
        for (ShopDataPacket.Offer o : CsClientData.shopOffers) {
            if (o.kind() != kind) {
                continue;
            }
            CsCaseCatalog.Case c = CsCaseCatalog.byId(o.caseId());
            if (c != null) {
                out.add(new Tile(kind, c, o.cents()));
            }
        }
        return out;
    }

    private int sectionHeight(int count) {
        // Ceiling division for rows: 5 tiles in 4 columns give 2 rows, so 26 + 2 * 218 + 10 = 472.
        int rows = (count + columns() - 1) / columns();
        return SECTION_H + rows * (TILE_H + GAP) + 10;
    }

    /** Total scrollable height: sections for every non-empty kind present. */
    private int contentHeight() {
        // The 16 top and 8 bottom padding must match the offsets used in layout, or scrolling
        // would stop short or run past the last row.
        int h = 16; // top padding inside the viewport
        for (int kind = 0; kind < 2; kind++) {
            int n = tiles(kind).size();
            if (n > 0) {
                h += sectionHeight(n);
            }
        }
        return h + 8;
    }

    private int maxScroll() {
        // Zero when everything fits, which also hides the scrollbar.
        return Math.max(0, contentHeight() - (viewBottom() - viewTop()));
    }

    /**
     * Flattens the layout into absolute (menu space) tile rectangles plus the
     * section headers. When {@code sectionRows} is non-null it receives the
     * {@code {kind, y}} of each header painted this frame. Shared between
     * rendering and hit-testing.
     */
    private List<Placed> layout(List<int[]> sectionRows) {
        List<Placed> out = new ArrayList<>();
        // Starts 16px below the viewport top and shifts by the scroll, the same padding counted in
        // contentHeight.
        int y = viewTop() + 16 - (int) scroll;
        for (int kind = 0; kind < 2; kind++) {
            List<Tile> list = tiles(kind);
            if (list.isEmpty()) {
                continue;
            }
            if (sectionRows != null) {
                sectionRows.add(new int[]{kind, y});
            }
            int top = y + SECTION_H;
            for (int i = 0; i < list.size(); i++) {
                int col = i % columns();
                int row = i / columns();
                out.add(new Placed(list.get(i), gx0() + col * (TILE_W + GAP),
                        top + row * (TILE_H + GAP)));
            }
            // Advances by the same sectionHeight that contentHeight adds, so both agree on total
            // height.
            y += sectionHeight(list.size());
        }
        return out;
    }

    // Tile-local rects (absolute coordinates given the tile's top-left).

    private static int[] eyeRect(int x, int y) {
        // All five control rects are built from the tile origin, so drawTile and the click handler
        // share the geometry.
        return new int[]{x + INNER, y + INNER, ROW, ROW};
    }

    private static int[] minusRect(int x, int y) {
        return new int[]{x + INNER, y + TILE_H - INNER - ROW, ROW, ROW};
    }

    private static int[] numRect(int x, int y) {
        return new int[]{x + INNER + ROW, y + TILE_H - INNER - ROW, ROW, ROW};
    }

    private static int[] plusRect(int x, int y) {
        return new int[]{x + INNER + 2 * ROW, y + TILE_H - INNER - ROW, ROW, ROW};
    }

    private static int[] pillRect(int x, int y) {
        // The pill starts after the eye-width gap and three stepper squares: px = x + 88, width
        // 168 - 8 - 88 = 72.
        int px = x + INNER + 3 * ROW + INNER;
        return new int[]{px, y + TILE_H - INNER - ROW, x + TILE_W - INNER - px, ROW};
    }

    /** Owned count for an offer from the inventory snapshot (0 when unknown). */
    private int ownedOf(Tile t) {
        // Uses the first entry whose id matches and adds vault and inventory counts for the tile's
        // kind.
        for (CasesDataPacket.Entry e : CsClientData.cases) {
            if (!e.caseId().equals(t.box().id())) {
                continue;
            }
            return t.kind() == 0 ? e.vaultCases() + e.invCases() : e.vaultKeys() + e.invKeys();
        }
        return 0;
    }

    private Tile findTile(String key) {
        // Linear search over both kinds; returns null when no current offer has the key.
        for (int kind = 0; kind < 2; kind++) {
            for (Tile t : tiles(kind)) {
                if (t.key().equals(key)) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---- purchase feedback -------------------------------------------------

    /** React to a new server shop message (buy OK / rejected). */
    private void handleServerMessage(long now) {
        // Runs at most once per new message stamp, so effects fire once per reply however many
        // frames pass.
        if (CsClientData.shopMessageAt == seenMessageAt) {
            return;
        }
        seenMessageAt = CsClientData.shopMessageAt;
        // Only an OK reply with the "shop.bought" message plays purchase effects; any other OK
        // message just clears the pending tile.
        if (CsClientData.shopOk && "shop.bought".equals(CsClientData.shopMessage)) {
            purchaseEffects(now);
        } else if (!CsClientData.shopOk) {
            failEffects(now, pendingTile);
        }
        // Cleared after the effects, since purchaseEffects reads pendingTile.
        pendingTile = null;
    }

    private void purchaseEffects(long now) {
        SoundUtil.play("cs2lootbox:menu_accept", 0.32f);
        chipFlashAt = now;
        chipBad = false;
        // With no pending tile, only the sound and chip flash play.
        Tile t = pendingTile;
        if (t == null) {
            return;
        }
        State s = st(t);
        s.flashAt = now;
        s.bumpAt = now;
        // Sparks and a "+qty" popup rise off the tile's buy pill.
        for (Placed p : layout(null)) {
            if (!p.tile().key().equals(t.key())) {
                continue;
            }
            int[] pill = pillRect(p.x(), p.y());
            float cx = pill[0] + pill[2] / 2f;
            float cy = pill[1];
            pops.add(new Pop("+" + pendingQty, cx, cy - 4f, now, 0xFFFFFFFF));
            // Nine sparks fan out around straight up (-PI/2) in 0.28 rad steps, so the outer pair
            // sits about 1.12 rad off vertical; their speeds vary from 40 upward by i*37 mod 29.
            for (int i = 0; i < 9; i++) {
                double ang = -Math.PI / 2 + (i - 4) * 0.28;
                float sp = 40f + (i * 37 % 29);
                sparks.add(new Spark(cx + (i - 4) * 5f, cy + 4f,
                        (float) Math.cos(ang) * sp, (float) Math.sin(ang) * sp * 1.4f, now,
                        i % 2 == 0 ? 0xFFFFFFFF : (t.kind() == 0 ? CASE_COLOR : KEY_COLOR)));
            }
        }
        // Cost uses the stored pendingQty, since the tile's stepper may have changed since the
        // click.
        long total = t.cents() * pendingQty;
        float chipX = gx0() + blockW() - 20f;
        // Placed near the right end of the balance chip, just below its bottom edge (chip bottom
        // is 94).
        pops.add(new Pop("-" + CsDollars.format(total), chipX, 98f, now, 0xFFB8B8B8));
    }

    private void failEffects(long now, Tile t) {
        SoundUtil.play("cs2lootbox:menu_invalid", 0.35f);
        // Shakes and flashes the chip red; a null tile still gets the chip and sound reaction.
        chipShakeAt = now;
        chipFlashAt = now;
        chipBad = true;
        if (t != null) {
            State s = st(t);
            s.shakeAt = now;
        }
    }

    // ---- render ------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        long now = Util.m_137550_();
        // Elapsed seconds, capped at 0.05 so a stall does not jump the easing, and zero on the
        // first frame.
        float dt = lastFrame == 0 ? 0f : Math.min(0.05f, (now - lastFrame) / 1000f);
        lastFrame = now;
        // Re-asks for the shop every 10 seconds of wall-clock time while the screen is drawn.
        if (System.currentTimeMillis() - lastRequest > 10000L) {
            request();
        }
        handleServerMessage(now);

        // Balance chip count-up toward the server's truth (frame-rate independent).
        double target = CsClientData.balanceCents;
        // Exponential ease at rate 9 per second, then a snap once within half a cent so the label
        // settles on the exact value.
        dispBalance += (target - dispBalance) * Math.min(1.0, dt * 9.0);
        if (Math.abs(target - dispBalance) < 0.5) {
            dispBalance = target;
        }

        renderBody(gfx);

        List<int[]> sections = new ArrayList<>();
        // Built once per frame and reused for headers and tiles.
        List<Placed> placed = layout(sections);

        // Everything below the header zone is clipped to the viewport.
        applyViewportScissor(gfx);
        // Shown while the server has not sent any offers yet.
        if (CsClientData.shopOffers.isEmpty()) {
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("lb.loading")), f_96543_ / 2,
                    viewTop() + 40, TEXT_MUTED);
        }
        for (int[] sec : sections) {
            drawSectionHeader(gfx, sec[0], sec[1]);
        }
        // Running index across both sections; it sets the reveal delay and the art animation
        // phase.
        int index = 0;
        for (Placed p : placed) {
            drawTile(gfx, p, index++, mouseX, mouseY, now, dt);
        }
        gfx.m_280618_();

        // Drawn after the tile pass so the header, sparks, scrollbar and bar sit over the grid.
        renderHeaderZone(gfx, now);
        renderEffects(gfx, now);
        renderScrollbar(gfx);
        renderBar(gfx);
        // Toast is drawn last so it covers the base widgets.
        super.m_88315_(gfx, mouseX, mouseY, partialTick); // widgets on top
        renderToast(gfx, now);
    }

    /** Scissor rect for the scrolling viewport, honouring CsScaledScreen. */
    private void applyViewportScissor(GuiGraphics gfx) {
        CsScaledScreen.scissor(gfx, 0, viewTop(), f_96543_, viewBottom());
    }

    private void drawSectionHeader(GuiGraphics gfx, int kind, int y) {
        String label = CsLang.t(kind == 0 ? "market.cases" : "market.keys");
        int x = gx0();
        gfx.m_280614_(f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD), x, y + 2,
                TEXT_MUTED, false);
        int lineX = x + f_96547_.m_92895_(label) + 12;
        gfx.m_280509_(lineX, y + 6, x + blockW(), y + 7, BORDER);
    }

    private void renderHeaderZone(GuiGraphics gfx, long now) {
        // Matches the layout behind zoneBottom: 24 + 22 = 46, and cy = 46 + 32 = 78.
        int top = 24 + 22; // padding + tab bar
        int x = gx0();
        int cy = top + HEAD_ZONE / 2;

        // Market icon + title.
        CsIcons.draw(gfx, CsIcons.Icon.MARKET, x + 11, cy, 22f, 0xFFFFFFFF);
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(x + 28, cy - 5, 0f);
        gfx.m_280168_().m_85841_(1.25f, 1.25f, 1f);
        gfx.m_280614_(f_96547_, Component.m_237113_(CsLang.t("tab.market")).m_130940_(ChatFormatting.BOLD),
                0, 0, 0xFFFFFFFF, false);
        gfx.m_280168_().m_85849_();

        // Balance chip — flips to red and shakes on a rejected purchase.
        String text = CsDollars.format(Math.round(dispBalance));
        // Text is scaled by 1.25, so its measured width is scaled as well to size the chip.
        float ts = 1.25f;
        int textW = Math.round(f_96547_.m_92895_(text) * ts);
        int h = 32;
        // Square coin cell of height h, then 14px padding on each side of the text.
        int w = h + 14 + textW + 14;
        // Right-aligned to the tile block, plus the shake offset.
        int bx = x + blockW() - w + Math.round(shakeX(now, chipShakeAt));
        int by = cy - h / 2;
        // Fades from 1 to 0 over 500ms after the last chip flash.
        float flash = Math.max(0f, 1f - (now - chipFlashAt) / 500f);
        int border = mix(BORDER, chipBad ? BAD : 0xFFFFFFFF, flash);
        gfx.m_280509_(bx, by, bx + w, by + h, 0xFF121316);
        frame(gfx, bx, by, w, h, border);
        // Square coin tile on the left.
        gfx.m_280509_(bx + 1, by + 1, bx + h, by + h - 1, 0xFF191B20);
        gfx.m_280509_(bx + h, by + 4, bx + h + 1, by + h - 4, BORDER);
        CsIcons.draw(gfx, CsIcons.Icon.DOLLAR, bx + h / 2f, by + h / 2f, 20f,
                mix(0xFFFFFFFF, chipBad ? BAD : GOOD, flash));
        gfx.m_280168_().m_85836_();
        // Centres the 9px font height scaled by ts inside the 32px chip.
        gfx.m_280168_().m_252880_(bx + h + 14, by + (h - 9f * ts) / 2f + 0.5f, 0f);
        gfx.m_280168_().m_85841_(ts, ts, 1f);
        gfx.m_280614_(f_96547_, Component.m_237113_(text).m_130940_(ChatFormatting.BOLD), 0, 0,
                0xFFFFFFFF, false);
        gfx.m_280168_().m_85849_();

        // Divider below the zone.
        gfx.m_280509_(x, top + HEAD_ZONE - 1, x + blockW(), top + HEAD_ZONE, BORDER);
    }

    private void drawTile(GuiGraphics gfx, Placed p, int index, int mouseX, int mouseY, long now,
                          float dt) {
        Tile t = p.tile();
        State s = st(t);
        int bx = p.x();
        int by = p.y();

        // Cull fully off-viewport tiles (cheap before any effects/easing).
        if (by + TILE_H < viewTop() || by > viewBottom()) {
            return;
        }
        if (s.appearAt < 0) {
            // Each tile waits 55ms per index: index 4 starts 220ms after opening or after it first
            // becomes visible, whichever is later.
            s.appearAt = Math.max(now, openedAt) + index * 55L;
        }
        // The reveal lasts 320ms; before its start the value is 0 and the tile is skipped.
        float appear = easeOut((now - s.appearAt) / 320f);
        if (appear <= 0f) {
            return;
        }

        // Hover only counts inside the viewport rows, so the cursor over the header cannot light
        // up tiles scrolled under it.
        boolean inView = mouseY >= viewTop() && mouseY < viewBottom();
        boolean hover = inView && in(mouseX, mouseY, bx, by, TILE_W, TILE_H);
        int[] eye = eyeRect(bx, by);
        int[] minus = minusRect(bx, by);
        int[] num = numRect(bx, by);
        int[] plus = plusRect(bx, by);
        int[] pill = pillRect(bx, by);
        s.hover = approach(s.hover, hover ? 1f : 0f, dt, 14f);
        s.eye = approach(s.eye, hover && in(mouseX, mouseY, eye[0], eye[1], eye[2], eye[3]) ? 1f : 0f, dt, 18f);
        s.minus = approach(s.minus, hover && in(mouseX, mouseY, minus[0], minus[1], minus[2], minus[3]) ? 1f : 0f, dt, 18f);
        s.plus = approach(s.plus, hover && in(mouseX, mouseY, plus[0], plus[1], plus[2], plus[3]) ? 1f : 0f, dt, 18f);
        s.pill = approach(s.pill, hover && in(mouseX, mouseY, pill[0], pill[1], pill[2], pill[3]) ? 1f : 0f, dt, 18f);

        int owned = ownedOf(t);
        // The -1 start stops the first frame from counting as a change; after that any change in
        // owned count replays the bump.
        if (s.ownedSeen >= 0 && owned != s.ownedSeen) {
            s.bumpAt = now;
        }
        s.ownedSeen = owned;

        int accent = t.kind() == 0 ? CASE_COLOR : KEY_COLOR;
        // Reveal slides up; hover lifts slightly; fail shakes.
        float dy = (1f - appear) * 16f - s.hover * 3f;
        float dx = shakeX(now, s.shakeAt);

        // Everything down to the matching pop at the end of drawTile moves with the slide and
        // shake offset.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(dx, dy, 0f);

        // Surface + focus ring.
        gfx.m_280509_(bx, by, bx + TILE_W, by + TILE_H, alpha(PANEL, appear));
        frame(gfx, bx, by, TILE_W, TILE_H, alpha(mix(BORDER, accent, s.hover * 0.55f), appear));

        // Art backdrop band (dark gradient) with a hover glow.
        gfx.m_280024_(bx + 1, by + 1, bx + TILE_W - 1, by + ART_H, alpha(0xFF2A2D34, appear),
                alpha(0xFF1E2026, appear));
        // Skips the accent glow while hover is near zero.
        if (s.hover > 0.01f) {
            gfx.m_280024_(bx + 1, by + ART_H - 46, bx + TILE_W - 1, by + ART_H, 0,
                    alpha((accent & 0xFFFFFF) | 0x34000000, s.hover));
        }

        // Item art — clipped to the band so 3D tilt never leaks over the title.
        ItemStack stack = stackOf(t.box().id(), t.kind() == 0 ? "_case" : "_key");
        // Tiles with no registry item keep the band empty.
        if (!stack.m_41619_()) {
            float cx = bx + TILE_W / 2f;
            float cy = by + ART_H / 2f - 2f;
            float time = now / 1000f;
            // The art clip is the band intersected with the viewport; under 3px of height draws
            // nothing.
            int sy0 = Math.max(by + 1, viewTop());
            int sy1 = Math.min(by + ART_H - 3, viewBottom());
            if (sy1 > sy0 + 2) {
                CsScaledScreen.scissor(gfx, bx + 1, sy0, bx + TILE_W - 1, sy1);
                float grow = 1.0f + 0.07f * s.hover;
                if (t.kind() == 0) {
                    // Case yaw swings around 20 degrees by 8 degrees at rest and 22 at full hover,
                    // phased by index so tiles do not sway in sync.
                    float yaw = CASE_YAW + (float) Math.sin(time * 0.9f + index) * (8f + 14f * s.hover);
                    SkinModelRenderer.render(gfx, stack, cx, cy, 2f * 60f, CASE_SCALE * grow, yaw,
                            CASE_PITCH, 0f, 0f, CASE_OFF_Y);
                } else {
                    float k = KEY_ICON_SCALE * grow;
                    // A 16px item icon at scale 4 is 64px, about 68.5px at full hover; half of it
                    // is subtracted to centre it, with a 2px bob.
                    float iconPx = 16f * k;
                    gfx.m_280168_().m_85836_();
                    gfx.m_280168_().m_252880_(cx - iconPx / 2f,
                            cy - iconPx / 2f + (float) Math.sin(time * 1.4f + index) * 2.0f, 0f);
                    gfx.m_280168_().m_85841_(k, k, 1f);
                    gfx.m_280480_(stack, 0, 0);
                    gfx.m_280168_().m_85849_();
                }
                gfx.m_280618_();
            }
        }

        // Accent underline that grows on hover.
        int lineW = Math.round(TILE_W * (0.30f + 0.70f * s.hover));
        // Width runs from 30% to 100% of the tile: at rest round(50.4) = 50, less 2 for the inset.
        gfx.m_280509_(bx + 1, by + ART_H - 3, bx + 1 + lineW - 2, by + ART_H - 1,
                alpha(accent, appear));

        // Inspect (eye) button — top-left of the art.
        float eyeA = 0.45f + 0.55f * s.hover;
        // Eye button backdrop goes from 45% to full opacity with tile hover.
        gfx.m_280509_(eye[0], eye[1], eye[0] + eye[2], eye[1] + eye[3],
                alpha(mix(0xFF101114, BTN_HOVER, s.eye), eyeA * appear));
        CsIcons.draw(gfx, CsIcons.Icon.EYE, eye[0] + eye[2] / 2f, eye[1] + eye[3] / 2f, 18f,
                alpha(mix(0xFFB8BBC2, 0xFFFFFFFF, s.eye), appear));

        // Owned badge — top-right, "bumps" when the count changes.
        if (owned > 0) {
            String label = "\u00d7" + owned;
            // Fades over 350ms; scale peaks at 1.25 right after a count change.
            float bump = Math.max(0f, 1f - (now - s.bumpAt) / 350f);
            int w = f_96547_.m_92895_(label) + 10;
            int ox = bx + TILE_W - 8 - w;
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(ox + w / 2f, by + 19, 0f);
            float sc = 1f + 0.25f * bump;
            gfx.m_280168_().m_85841_(sc, sc, 1f);
            // Drawn around the translated centre so the scale grows from the middle.
            gfx.m_280509_(-w / 2, -11, w / 2, 11, alpha(mix(0xCC101114, 0xFF2F7A44, bump), appear));
            gfx.m_280614_(f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD),
                    -w / 2 + 5, -4, 0xFFFFFFFF, false);
            gfx.m_280168_().m_85849_();
        }

        // Name + coloured kind strip + subtitle.
        String name = CsLang.russian() ? t.box().nameRu() : t.box().nameEn();
        Font font = f_96547_;
        // Trimmed to the tile width less 8px.
        gfx.m_280614_(font, Component.m_237113_(font.m_92834_(name, TILE_W - 8))
                        .m_130940_(ChatFormatting.BOLD), bx + 4, by + ART_H + 11,
                alpha(0xFFFFFFFF, appear), false);
        gfx.m_280509_(bx + 4, by + ART_H + 26, bx + 8, by + ART_H + 30, alpha(accent, appear));
        gfx.m_280056_(font, CsLang.t(t.kind() == 0 ? "inv.case" : "inv.key"), bx + 13,
                by + ART_H + 24, alpha(TEXT_MUTED, appear), false);

        // Quantity stepper row.
        drawSquareButton(gfx, minus, CsIcons.Icon.MINUS, s.minus, appear);
        drawSquareButton(gfx, plus, CsIcons.Icon.PLUS, s.plus, appear);
        // Digit centred in the number cell between the minus and plus buttons.
        String q = String.valueOf(s.qty);
        gfx.m_280614_(font, Component.m_237113_(q).m_130940_(ChatFormatting.BOLD),
                num[0] + (num[2] - font.m_92895_(q)) / 2, num[1] + (num[3] - 8) / 2,
                alpha(0xFFFFFFFF, appear), false);

        // Buy pill: total price, state colouring, flash on purchase.
        long total = t.cents() * s.qty;
        // Only greys the price; clicking still goes to buy, which rejects with fail effects.
        boolean afford = CsClientData.balanceCents >= total;
        float flash = Math.max(0f, 1f - (now - s.flashAt) / 450f);
        float errFlash = Math.max(0f, 1f - (now - s.shakeAt) / 450f);
        // Hover tint, then up to 35% white during the 450ms purchase flash.
        int pillBg = mix(mix(BTN, BTN_HOVER, s.pill), 0xFFFFFFFF, flash * 0.35f);
        gfx.m_280509_(pill[0], pill[1], pill[0] + pill[2], pill[1] + pill[3], alpha(pillBg, appear));
        frame(gfx, pill[0], pill[1], pill[2], pill[3],
                alpha(mix(mix(BORDER, TEXT_MUTED, s.pill), BAD, errFlash), appear));
        String price = CsDollars.format(total);
        // Shrinks the price to 80% once it is wider than pill width minus 36, which is 36px for
        // the 72px pill.
        float ps = font.m_92895_(price) > pill[2] - 36 ? 0.8f : 1f;
        float tw = font.m_92895_(price) * ps;
        float contentW = 20f + tw; // bag 14px + gap + price
        // Centres the 14px bag icon, gap and price as one group inside the pill.
        float startX = pill[0] + (pill[2] - contentW) / 2f;
        int fg = afford ? 0xFFFFFFFF : 0xFF72757C;
        CsIcons.draw(gfx, CsIcons.Icon.BAG, startX + 7f, pill[1] + pill[3] / 2f, 14f,
                alpha(fg, appear));
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(startX + 20f, pill[1] + (pill[3] - 8f * ps) / 2f, 0f);
        gfx.m_280168_().m_85841_(ps, ps, 1f);
        gfx.m_280614_(font, Component.m_237113_(price).m_130940_(ChatFormatting.BOLD), 0, 0,
                alpha(fg, appear), false);
        gfx.m_280168_().m_85849_();

        // Purchase flash over the whole tile.
        if (flash > 0f) {
            gfx.m_280509_(bx + 1, by + 1, bx + TILE_W - 1, by + TILE_H - 1, alpha(0x22FFFFFF, flash));
        }
        // Closes the push from the start of the tile so the offset does not reach the next tile.
        gfx.m_280168_().m_85849_();
    }

    private void drawSquareButton(GuiGraphics gfx, int[] r, CsIcons.Icon icon, float hover,
                                  float appear) {
        // Fill, outline and icon all ease with the same hover amount.
        gfx.m_280509_(r[0], r[1], r[0] + r[2], r[1] + r[3],
                alpha(mix(BTN, BTN_HOVER, hover), appear));
        frame(gfx, r[0], r[1], r[2], r[3], alpha(mix(BORDER, TEXT_MUTED, hover), appear));
        CsIcons.draw(gfx, icon, r[0] + r[2] / 2f, r[1] + r[3] / 2f, 14f,
                alpha(mix(0xFFB8BBC2, 0xFFFFFFFF, hover), appear));
    }

    /** Purchase sparks + rising popups, drawn in menu layout space. */
    private void renderEffects(GuiGraphics gfx, long now) {
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0f, 0f, 350f); // above tiles
        // Sparks: ballistic arcs with fading alpha and simple gravity.
        sparks.removeIf(s -> now - s.t0() > 650L);
        for (Spark sp : sparks) {
            float t = (now - sp.t0()) / 1000f;
            float x = sp.x() + sp.vx() * t;
            // Falls under 60px/s^2 on top of the upward launch velocity.
            float y = sp.y() + sp.vy() * t + 60f * t * t;
            float a = 1f - (now - sp.t0()) / 650f;
            // Sparks drop from 3px to 2px once past half their life.
            int size = a > 0.5f ? 3 : 2;
            gfx.m_280509_(Math.round(x), Math.round(y), Math.round(x) + size,
                    Math.round(y) + size, alpha(sp.color(), a));
        }
        // Pops: rise, fade out.
        pops.removeIf(p -> now - p.t0() > 1000L);
        for (Pop p : pops) {
            float t = (now - p.t0()) / 1000f;
            // Rises 26px on an ease-out curve and fades over its final 0.3s.
            float y = p.y() - easeOut(t) * 26f;
            float a = t < 0.7f ? 1f : 1f - (t - 0.7f) / 0.3f;
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(p.x(), y, 0f);
            gfx.m_280168_().m_85841_(1.15f, 1.15f, 1f);
            gfx.m_280614_(f_96547_, Component.m_237113_(p.text())
                            .m_130940_(ChatFormatting.BOLD), -f_96547_.m_92895_(p.text()) / 2, 0,
                    alpha(p.color(), a), true);
            gfx.m_280168_().m_85849_();
        }
        gfx.m_280168_().m_85849_();
    }

    /** Floating toast for rejected purchases / stock errors. */
    private void renderToast(GuiGraphics gfx, long now) {
        String msg = CsClientData.shopMessage;
        // Shows only failure messages; an OK reply never gets a toast.
        if (msg.isEmpty() || CsClientData.shopOk) {
            return;
        }
        // Lasts 2200ms from the message stamp and fades over the last 20%.
        float t = (now - CsClientData.shopMessageAt) / 2200f;
        if (t < 0 || t > 1) {
            return;
        }
        float a = t < 0.8f ? 1f : 1f - (t - 0.8f) / 0.2f;
        String text = CsLang.t(msg);
        int w = f_96547_.m_92895_(text) + 20;
        int x = (f_96543_ - w) / 2;
        int y = f_96544_ - 38;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0f, 0f, 400f);
        gfx.m_280509_(x, y, x + w, y + 20, alpha(0xF0101114, a));
        frame(gfx, x, y, w, 20, alpha(BAD, a));
        gfx.m_280056_(f_96547_, text, x + 10, y + 6, alpha(0xFFFFFFFF, a), false);
        gfx.m_280168_().m_85849_();
    }

    /** Thin scroll thumb on the right edge when content overflows. */
    private void renderScrollbar(GuiGraphics gfx) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int top = viewTop();
        int trackH = viewBottom() - top;
        int sx = f_96543_ - 8;
        gfx.m_280509_(sx, top, sx + 3, top + trackH, 0xFF25272C);
        // Thumb height is track share times track, at least 24px: track 400 and max 400 give
        // 400*400/800 = 200.
        int thumbH = Math.max(24, trackH * trackH / (trackH + max));
        // Scroll fraction places the thumb within the free track.
        int thumbY = top + (int) ((trackH - thumbH) * (scroll / max));
        gfx.m_280509_(sx, thumbY, sx + 3, thumbY + thumbH, TEXT_MUTED);
    }

    // ---- input -------------------------------------------------------------

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // 40px per wheel unit, clamped to 0..maxScroll.
        scroll -= delta * 40.0;
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        return true;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Base widgets such as tabs get the click first.
        if (super.m_6375_(mx, my, button)) {
            return true;
        }
        // Left button only, and nothing above the viewport top reaches the tiles.
        if (button != 0 || my < viewTop()) {
            return false;
        }
        // Same layout as rendering, so hits follow the current scroll.
        for (Placed p : layout(null)) {
            Tile t = p.tile();
            int x = p.x();
            int y = p.y();
            if (!in(mx, my, x, y, TILE_W, TILE_H)) {
                continue;
            }
            State s = st(t);
            int[] eye = eyeRect(x, y);
            int[] minus = minusRect(x, y);
            int[] num = numRect(x, y);
            int[] plus = plusRect(x, y);
            int[] pill = pillRect(x, y);
            // At least 1, so clamping never gives a zero or negative maximum.
            int max = Math.max(1, CsClientData.shopMaxQty);
            boolean shift = m_96638_();
            // Controls sit inside the tile and are tested in order; a click on the tile body
            // outside them is still consumed.
            if (in(mx, my, eye[0], eye[1], eye[2], eye[3])) {
                SoundUtil.play("cs2lootbox:buttonclick", 0.30f);
                Minecraft.m_91087_().m_91152_(new CsCaseContentsScreen(t.box(), this));
            } else if (in(mx, my, minus[0], minus[1], minus[2], minus[3])) {
                setQty(s, s.qty - (shift ? 5 : 1), max);
            } else if (in(mx, my, plus[0], plus[1], plus[2], plus[3])) {
                setQty(s, s.qty + (shift ? 5 : 1), max);
            } else if (in(mx, my, num[0], num[1], num[2], num[3])) {
                // Cycle through the presets.
                int next = PRESETS[0];
                // Moves to the preset after the current quantity; a quantity outside the presets
                // (for example 3) goes back to 1, and 10 wraps to 1.
                for (int i = 0; i < PRESETS.length; i++) {
                    if (PRESETS[i] == s.qty) {
                        next = PRESETS[(i + 1) % PRESETS.length];
                    }
                }
                setQty(s, next, max);
            } else if (in(mx, my, pill[0], pill[1], pill[2], pill[3])) {
                buy(t, s);
            }
            return true;
        }
        return false;
    }

    private void setQty(State s, int qty, int max) {
        // Clamped to 1..max; the click sound plays only when the value changes, so a capped click
        // is silent.
        int q = Math.max(1, Math.min(max, qty));
        if (q != s.qty) {
            s.qty = q;
            // Pitch rises 0.02 per unit up to +0.5: quantity 10 plays at 1.2.
            SoundUtil.play("cs2lootbox:buttonclick", 0.18f, 1f + Math.min(0.5f, q * 0.02f));
        }
    }

    private void buy(Tile t, State s) {
        long now = Util.m_137550_();
        // Rejects locally when the balance cannot cover price times quantity, and sends nothing.
        if (CsClientData.balanceCents < t.cents() * s.qty) {
            failEffects(now, t); // client-side reject
            return;
        }
        // Stored before sending so the reply can target this tile and quantity.
        pendingTile = t;
        pendingQty = s.qty;
        CsNetwork.CHANNEL.sendToServer(
                new ShopBuyPacket(t.kind(), t.box().id(), s.qty));
        // No optimistic confirm — success/reject is reacted to when the server
        // message lands (handleServerMessage).
    }
}
