/*
 * Runs the contract trade-up menu on the client: the player fills a row of slots with owned skins
 * of one tier, submit sends them to the server in a ContractPacket, and onResult receives the
 * outcome. Each state change (tier, selection, scroll, new data, result) goes through rebuildTiles
 * and/or refreshWidgets, which recompute a grid of one tile per owned copy and recreate the
 * buttons for the visible part. A successful result starts a timed animation measured from
 * animStart: chips fly into a paper, a seal is drawn and stamped, then a card reveals the item,
 * with particles in sparks advanced by real frame time. While it runs, clicks and keys only skip
 * or close it, and the result slot stays hidden until the reveal time.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsContractRules;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.ContractPacket;
import com.daltafen.csmenu.network.ContractResultPacket;
import com.daltafen.csmenu.network.CsNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Contracts: pick N skins of one tier, sign (requires exactly N selected), get
 * one next-tier result. Layout: tier chips, the selection slots with the result
 * slot, then a scrollable catalog of the tier's owned skins, plus an animated
 * ink-stamp and reveal between sign and claim.
 */
public class CsContractScreen extends CsBaseScreen {

    // Tiles keep a constant width; the column count follows the window width.
    private static final int TILE_W = 112, TILE_H = 92, BOX_H = 62, GAP = 10;
    /**
     * Kept on both sides when m_7856_ works out how many tile columns fit.
     */
    private static final int MARGIN_X = 20;
    private static final int BOTTOM_MARGIN = 20;
    private static final int GRID_PAD_TOP = 4;

    /**
     * The result slot reuses SLOT_W and SLOT_H, so it lines up with the selection slots in one row
     * of width rowWidth().
     */
    private static final int SLOT_W = 100, SLOT_H = 72;
    private static final int ARROW_W = 44, SLOT_GAP = 10;
    private static final int SIGN_W = 220, SIGN_H = 26;
    /**
     * Base model pose; each gun or knife multiplies MODEL_SCALE by its own previewScale, and
     * knives add their own yaw and pitch on top.
     */
    private static final float MODEL_SCALE = 40f, MODEL_YAW = -28f, MODEL_PITCH = 12f;

    private static final int BOX_TOP = 0xFF63666C, BOX_BOTTOM = 0xFF45474C;
    private static final int BOX_TOP_HOVER = 0xFF75787F, BOX_BOTTOM_HOVER = 0xFF55575D;
    private static final int SLOT_BG = 0xFF24262B, SLOT_BORDER = 0xFF3A3D44;
    private static final int BORDER_SELECTED = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int TEXT_ERROR = 0xFFE5666B;

    /**
     * Animation times in milliseconds after animStart: the seal stroke starts at T_DRAW_START and
     * takes 1450 ms, so it finishes exactly at T_STAMP (450 + 1450 = 1900); the card appears at
     * T_REVEAL.
     */
    private static final long T_DRAW_START = 450, T_STAMP = 1900, T_REVEAL = 2750;
    /**
     * Extra multiplier on the result model's scale inside the larger reveal card.
     */
    private static final float REVEAL_SCALE = 2.1f;

    /**
     * One grid tile: a skin plus which owned copy it stands for, counted from 0, so owning three
     * of a skin gives three entries with copy 0, 1 and 2 sharing one cached stack.
     */
    private record Entry(CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin, ItemStack stack, int copy) {}
    /**
     * Everything renderResult and the reveal card need for either a gun or a knife result: model
     * stack, accent colour, two text lines and model pose.
     */
    private record ResultView(ItemStack stack, int color, String top, String bottom,
                              float scale, float yaw, float pitch, float roll, float offX, float offY) {}

    private final List<Entry> tiles = new ArrayList<>();
    /**
     * Skin ids chosen for the contract in slot order; an id repeats once per copy chosen, and
     * toggle keeps the size at or below required().
     */
    private final List<String> selected = new ArrayList<>();
    /**
     * Preview stacks keyed by skin id, so tiles, slots and the result share one stack per skin
     * instead of building one per frame.
     */
    private final Map<String, ItemStack> stackCache = new HashMap<>();

    private int tier = 0, columns = 1;
    private float scrollOffset = 0f;
    /**
     * True from submit until onResult, which blocks a second sign.
     */
    private boolean pending = false;
    /**
     * Language key of the last server error, drawn under the sign button; an empty string means
     * none.
     */
    private String errorKey = "";

    private int resultKind = -1;      // 0 = gun, 1 = knife
    private String resultId = "";
    /**
     * Feeds the result slot's pop-in; zeroing it after the animation makes the elapsed time huge,
     * so the slot shows at full size.
     */
    private long resultAt = 0L;

    /**
     * While true, input is captured by the animation and renderAnimation draws over the screen.
     */
    private boolean animating = false;
    private long animStart = 0L;
    /**
     * One-shot flags so each sound and burst fires once per animation even though rendering runs
     * every frame.
     */
    private boolean stampSounded, revealSounded, stampBurst, revealBurst;
    /**
     * Nanosecond time of the previous animation frame; 0 marks the first frame, which uses a fixed
     * 0.016 s step.
     */
    private long lastFrameNs = 0L;
    /**
     * Fractional spark count carried between frames by the knife rain.
     */
    private float emitAcc = 0f;
    private final Random rng = new Random();
    private final List<Spark> sparks = new ArrayList<>();

    /** One particle. */
    private static final class Spark {
        float x, y, vx, vy, life, max, size, gravity;
        int rgb;
        boolean star;
    }

    /** Selected skins flying out of the slots during the stamp: { fromX, fromY, color }. */
    private final List<int[]> animChips = new ArrayList<>();

    /**
     * Translated tier names for the chips, built in m_7856_ from CsContractRules.TIER_KEYS.
     */
    private List<String> chipLabels = new ArrayList<>();
    private int chipRows = 1;
    /**
     * Time the tiles' entrance animation is measured from.
     */
    private long openedAt;
    /**
     * Static hand-off from addFromMenu: the constructor takes no skin, so the id waits here until
     * m_7856_ applies it and resets it to empty.
     */
    private static String pendingSkinId = "";

    public CsContractScreen() {
        super(Component.m_237113_(CsLang.t("mode.contracts")), 0);
    }

    /** Opens directly with one skin selected, ready to be signed. */
    public static void addFromMenu(String skinId) {
        // Stored before the screen is created, because the new instance reads it only later in
        // m_7856_.
        pendingSkinId = skinId;
        Minecraft.m_91087_().m_91152_(new CsContractScreen());
    }

    private int required() {
        // Number of slots to fill for the current tier, read from CsContractRules.REQUIRED at
        // index tier.
        return CsContractRules.REQUIRED[tier];
    }

    private ItemStack stackFor(CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin) {
        return stackCache.computeIfAbsent(skin.id(), k -> SkinStacks.preview(gun, skin));
    }

    /**
     * A tile whose copy number is below this count draws as selected, so n picks of a skin light
     * copies 0 to n-1.
     */
    private int selectedCount(String skinId) {
        int n = 0;
        for (String s : selected) if (s.equals(skinId)) n++;
        return n;
    }

    /**
     * Lists one Entry per owned copy of every skin in the current tier, then trims the selection
     * and clamps the scroll to the new content.
     */
    private void rebuildTiles() {
        tiles.clear();
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            for (CsSkinCatalog.Skin s : g.skins()) {
                int n = CsClientData.skinCount(s.id());
                if (CsContractRules.tierOf(s) == tier && n > 0) {
                    ItemStack st = stackFor(g, s);
                    for (int k = 0; k < n; k++) tiles.add(new Entry(g, s, st, k));
                }
            }
        }
        Map<String, Integer> seen = new HashMap<>();
        // Counts occurrences in list order and drops those beyond the owned count: a skin selected
        // three times with only two owned keeps the first two and loses the third.
        selected.removeIf(id -> seen.merge(id, 1, Integer::sum) > CsClientData.skinCount(id));
        // Clamped after the rebuild because maxScroll depends on the new tile count.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
    }

    // --- layout ------------------------------------------------------------

    private int chipsY() {
        // Fixed top of the tier chip rows; every later band is stacked from here.
        return 86;
    }

    private int slotsY() {
        // Slots start below however many rows the chips wrapped into (chipRows), plus a 16 px gap.
        return chipsY() + chipBlockHeight(chipRows) + 16;
    }

    private int rowWidth() {
        // Slot row width: required() slots with gaps between them, the arrow area, then the result
        // slot. If required() were 5: 5*100 + 4*10 + 44 + 100 = 684.
        return required() * SLOT_W + (required() - 1) * SLOT_GAP + ARROW_W + SLOT_W;
    }

    private int rowX() {
        return f_96543_ / 2 - rowWidth() / 2;
    }

    private int slotX(int i) {
        return rowX() + i * (SLOT_W + SLOT_GAP);
    }

    private int resultX() {
        // Left edge of the result slot: just after the last selection slot and the arrow area.
        return rowX() + required() * SLOT_W + (required() - 1) * SLOT_GAP + ARROW_W;
    }

    private int signY() {
        return slotsY() + SLOT_H + 14;
    }

    private int viewportTop() {
        // The scrollable grid starts below the sign button; renderMessages also places the
        // empty-list text in this band.
        return signY() + SIGN_H + 22;
    }

    private int viewportBottom() {
        return f_96544_ - BOTTOM_MARGIN;
    }

    private int gridWidth() {
        // Grid width for the current column count, centred the same way as the slot row.
        return columns * TILE_W + (columns - 1) * GAP;
    }

    private int gridStartX() {
        return f_96543_ / 2 - gridWidth() / 2;
    }

    private int tileX(int index) {
        return gridStartX() + (index % columns) * (TILE_W + GAP);
    }

    private int tileY(int index) {
        // Row-major placement: index 7 with 3 columns sits in row 2, column 1; the scroll offset
        // moves every row up.
        return viewportTop() + GRID_PAD_TOP + (index / columns) * (TILE_H + GAP) - (int) scrollOffset;
    }

    /**
     * Scroll range is content height minus viewport height, never below 0. With 7 tiles in 3
     * columns there are 3 rows, 4 + 3*92 + 2*10 = 300 px of content; a 200 px viewport gives 100.
     */
    private int maxScroll() {
        int rows = (tiles.size() + columns - 1) / columns;
        int contentHeight = GRID_PAD_TOP + rows * TILE_H + Math.max(0, rows - 1) * GAP;
        return Math.max(0, contentHeight - (viewportBottom() - viewportTop()));
    }

    @Override
    protected void m_7856_() {
        applyScale();
        openedAt = System.currentTimeMillis();
        // Columns are fitted from the width less both margins: with f_96543_ of 500, available is
        // 460 and (460 + 10) / 122 gives 3; at least 1 column is kept.
        int available = f_96543_ - MARGIN_X * 2;
        columns = Math.max(1, (available + GAP) / (TILE_W + GAP));
        chipLabels = new ArrayList<>();
        for (String key : CsContractRules.TIER_KEYS) chipLabels.add(CsLang.t(key));
        // Chip rows are measured against the grid width and must be set before any layout call,
        // since slotsY depends on them.
        chipRows = chipRowCount(chipLabels, gridWidth());
        // A skin passed by addFromMenu switches to its tier and preselects it only if its tier is
        // valid and a copy is owned; the field is cleared either way so it applies once.
        if (!pendingSkinId.isEmpty()) {
            int t = CsContractRules.tierOf(CsSkinLookup.skin(pendingSkinId));
            if (t >= 0 && CsClientData.skinCount(pendingSkinId) > 0) {
                tier = t;
                selected.clear();
                selected.add(pendingSkinId);
            }
            pendingSkinId = "";
        }
        // Tiles must exist before refreshWidgets, which places buttons for them.
        rebuildTiles();
        refreshWidgets();
    }

    /**
     * Rebuilding from fresh client data drops selections of skins no longer owned in enough
     * copies.
     */
    public void onDataUpdated() {
        rebuildTiles();
        refreshWidgets();
    }

    /**
     * A failure keeps the selection and shows the message key; a success records where each chosen
     * skin sat, clears the selection, stores the result and starts the animation.
     */
    public void onResult(ContractResultPacket packet) {
        pending = false;
        if (!packet.ok) {
            errorKey = packet.message;
            SoundUtil.play("cs2lootbox:menu_invalid");
        } else {
            errorKey = "";
            // Where each selected skin chip sits, so the stamp can sweep it into the paper.
            animChips.clear();
            // Positions are taken before selected.clear(), while slot i still matches selected
            // entry i; a skin that no longer resolves flies in white.
            for (int i = 0; i < selected.size(); i++) {
                CsSkinCatalog.Skin s = CsSkinLookup.skin(selected.get(i));
                animChips.add(new int[] { slotX(i) + SLOT_W / 2, slotsY() + SLOT_H / 2,
                        s != null ? s.color() : 0xFFFFFFFF });
            }
            selected.clear();
            resultKind = packet.kind;
            resultId = packet.id;
            resultAt = System.currentTimeMillis();
            animating = true;
            animStart = resultAt;
            // Resets every per-animation trigger and the particle state so a later contract
            // replays all effects.
            stampSounded = revealSounded = stampBurst = revealBurst = false;
            lastFrameNs = 0L;
            emitAcc = 0f;
            sparks.clear();
            SoundUtil.play("csmenu:ui.contract_ink", 0.5f);
        }
        rebuildTiles();
        refreshWidgets();
    }

    /**
     * Recreates the widget set from current state; every state change calls it, since button
     * positions and which tiles get buttons depend on tier, selection, scroll and animation.
     */
    private void refreshWidgets() {
        m_169413_();
        addTabs();
        addModeSwitch(1);
        addChips(gridStartX(), gridWidth(), chipsY(), chipLabels, tier, this::onTier);
        // One slot button per required selection, drawn empty or filled from selected.
        for (int i = 0; i < required(); i++) m_142416_(new SlotButton(slotX(i), slotsY(), i));
        // The enabled condition is a lambda over selected, pending and animating, true only with
        // every slot filled and nothing in flight.
        m_142416_(new CsActionButton(f_96543_ / 2 - SIGN_W / 2, signY(), SIGN_W, SIGN_H,
            Component.m_237113_(CsLang.t("contract.sign")), true,
            () -> selected.size() == required() && !pending && !animating, b -> submit()));
        for (int i = 0; i < tiles.size(); i++) {
            int y = tileY(i);
            // Only tiles at least partly inside the viewport get a button, which is why scrolling
            // rebuilds the widgets.
            if (y + TILE_H < viewportTop() || y > viewportBottom()) continue;
            m_142416_(new TileButton(tileX(i), y, i, tiles.get(i)));
        }
    }

    /**
     * Switching tiers starts over: selection, scroll, error and shown result are cleared. Choosing
     * the current tier again returns early and keeps them.
     */
    private void onTier(int index) {
        if (index == tier) return;
        tier = index;
        selected.clear();
        scrollOffset = 0f;
        errorKey = "";
        resultKind = -1;
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        rebuildTiles();
        refreshWidgets();
    }

    /**
     * A copy counts as selected when copy < selectedCount, so removal takes the last occurrence
     * and adding appends. With two of three copies chosen, clicking copy 0 leaves only copy 0 lit,
     * and clicking copy 2 lights copies 0 to 2. Adding is refused with an error sound once
     * required() slots are full.
     */
    private void toggle(String skinId, int copy) {
        errorKey = "";
        if (copy < selectedCount(skinId)) {
            selected.remove(selected.lastIndexOf(skinId));
            SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        } else {
            if (selected.size() >= required()) {
                SoundUtil.play("cs2lootbox:menu_invalid", 0.5f);
                return;
            }
            selected.add(skinId);
            // Starting a new selection hides the previous result in the result slot.
            resultKind = -1;
            SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        }
        refreshWidgets();
    }

    /**
     * Slots after the removed one shift left, since slots draw selected entries by position;
     * clicks on empty slots are ignored.
     */
    private void removeAt(int index) {
        if (index >= selected.size()) return;
        selected.remove(index);
        errorKey = "";
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        refreshWidgets();
    }

    private void submit() {
        // Checked again here, apart from the button's enabled condition, so a repeated call cannot
        // send twice.
        if (pending || animating || selected.size() != required()) return;
        pending = true;
        errorKey = "";
        SoundUtil.play("cs2lootbox:buttonclick");
        // A new list is sent, so clearing selected in onResult does not change the packet's
        // contents.
        CsNetwork.CHANNEL.sendToServer(new ContractPacket(new ArrayList<>(selected)));
    }

    /**
     * Resolves resultKind 1 to a knife with its pose offsets added to the base pose, 0 to a gun
     * skin; any other value or a failed lookup gives null, which callers treat as no result.
     */
    private ResultView resultView() {
        if (resultKind == 1) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(resultId);
            if (k == null) return null;
            return new ResultView(SkinStacks.knife(k.id), CsContractRules.KNIFE_COLOR, k.name, CsLang.t("contract.knife"),
                MODEL_SCALE * k.previewScale, MODEL_YAW + k.yaw, MODEL_PITCH + k.pitch, k.roll, k.offX, k.offY);
        }
        if (resultKind == 0) {
            CsSkinCatalog.Skin s = CsSkinLookup.skin(resultId);
            CsSkinCatalog.Gun g = CsSkinLookup.gun(resultId);
            if (s == null || g == null) return null;
            return new ResultView(stackFor(g, s), s.color(), g.label(), s.name(),
                MODEL_SCALE * g.previewScale(), MODEL_YAW, MODEL_PITCH, 0f, 0f, 0f);
        }
        return null;
    }

    // --- animation ---------------------------------------------------------

    private long animT() {
        // Milliseconds since animStart; animAdvance moves animStart to jump this value.
        return System.currentTimeMillis() - animStart;
    }

    /**
     * Before T_REVEAL it moves animStart back so animT() equals T_REVEAL and the card shows at
     * once; from 350 ms after the reveal it ends the animation. Input in between does nothing, so
     * one fast double click cannot both skip and close.
     */
    private void animAdvance() {
        long t = animT();
        if (t < T_REVEAL) animStart = System.currentTimeMillis() - T_REVEAL;
        else if (t > T_REVEAL + 350) {
            animating = false;
            // Zeroing resultAt makes the result slot's pop-in already finished when it appears.
            resultAt = 0L;
            refreshWidgets();
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // While animating every click is consumed and only skips or closes.
        if (animating) {
            animAdvance();
            return true;
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (animating) {
            // Only these three key codes advance; any other key is still consumed while animating.
            if (keyCode == 256 || keyCode == 257 || keyCode == 32) animAdvance();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Blocked during the animation; outside the grid band the event is not consumed.
        if (animating) return true;
        if (my < viewportTop() || my > viewportBottom()) return false;
        // Each unit of delta moves 40 px; the clamp keeps the offset within 0..maxScroll().
        scrollOffset -= (float) (delta * 40);
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        refreshWidgets();
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // --- rendering ----------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The animation is drawn last so its scrim covers everything drawn before it, including
        // the scrollbar.
        renderBody(gfx);
        renderBar(gfx);
        renderArrow(gfx);
        renderResult(gfx);
        renderMessages(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        renderScrollbar(gfx);
        if (animating) renderAnimation(gfx);
    }

    private void renderArrow(GuiGraphics gfx) {
        // Four rectangles: an 18 px shaft, then three narrowing 2 px columns forming the head,
        // centred on the slot row.
        int x = resultX() - ARROW_W + 10;
        int cy = slotsY() + SLOT_H / 2;
        int color = 0xFF8A8D94;
        gfx.m_280509_(x, cy - 1, x + 18, cy + 1, color);
        gfx.m_280509_(x + 16, cy - 5, x + 18, cy + 5, color);
        gfx.m_280509_(x + 18, cy - 3, x + 20, cy + 3, color);
        gfx.m_280509_(x + 20, cy - 1, x + 22, cy + 1, color);
    }

    private void renderResult(GuiGraphics gfx) {
        int x = resultX(), y = slotsY();
        Font font = f_96547_;
        // Kept hidden through the stamp so nothing shows before the animation resolves.
        boolean hide = animating && animT() < T_REVEAL;
        // With rv null (hidden, no result, or a failed lookup) the slot draws empty in the next
        // tier's colour.
        ResultView rv = hide ? null : resultView();
        if (rv == null) {
            // Below TOP_TIER the next tier's colour is used; at the top tier the knife colour.
            int nextColor = tier < CsContractRules.TOP_TIER ? CsContractRules.TIER_COLORS[tier + 1] : CsContractRules.KNIFE_COLOR;
            gfx.m_280509_(x - 1, y - 1, x + SLOT_W + 1, y + SLOT_H + 1, SLOT_BORDER);
            gfx.m_280509_(x, y, x + SLOT_W, y + SLOT_H, SLOT_BG);
            gfx.m_280509_(x, y + SLOT_H - 4, x + SLOT_W, y + SLOT_H, nextColor);
            // Idle seal in the next tier's colour, so the empty slot reads as awaiting the stamp.
            drawSealBadge(gfx, x + SLOT_W / 2f, y + SLOT_H / 2f - 2, 25, nextColor, 0.85f);
            return;
        }
        // Short ease-out arrival scale.
        float t = Math.max(0, Math.min(1, (System.currentTimeMillis() - resultAt) / 220f));
        // Squared ease-out over 220 ms: at 110 ms t = 0.5 becomes 0.75, so the scale is 0.85 +
        // 0.15 * 0.75 ≈ 0.96.
        t = 1 - (1 - t) * (1 - t);
        gfx.m_280168_().m_85836_();
        float cx = x + SLOT_W / 2f, cy = y + SLOT_H / 2f;
        // Translate, scale, translate back scales about the slot centre rather than the origin.
        gfx.m_280168_().m_252880_(cx, cy, 0);
        gfx.m_280168_().m_85841_(0.85f + 0.15f * t, 0.85f + 0.15f * t, 1f);
        gfx.m_280168_().m_252880_(-cx, -cy, 0);
        gfx.m_280024_(x, y, x + SLOT_W, y + SLOT_H, BOX_TOP, BOX_BOTTOM);
        gfx.m_280509_(x - 2, y - 2, x + SLOT_W + 2, y, rv.color());
        gfx.m_280509_(x - 2, y + SLOT_H, x + SLOT_W + 2, y + SLOT_H + 2, rv.color());
        gfx.m_280509_(x - 2, y, x, y + SLOT_H, rv.color());
        gfx.m_280509_(x + SLOT_W, y, x + SLOT_W + 2, y + SLOT_H, rv.color());
        gfx.m_280509_(x, y + SLOT_H - 4, x + SLOT_W, y + SLOT_H, rv.color());
        if (!rv.stack().m_41619_()) {
            SkinModelRenderer.render(gfx, rv.stack(), cx, y + SLOT_H / 2f - 2, 120,
                rv.scale(), rv.yaw(), rv.pitch(), rv.roll(), rv.offX(), rv.offY());
        }
        // The pose is restored before the names so the text under the slot is not scaled.
        gfx.m_280168_().m_85849_();
        gfx.m_280614_(font, Component.m_237113_(font.m_92834_(rv.top(), SLOT_W))
            .m_130940_(ChatFormatting.BOLD), x, y + SLOT_H + 6, 0xFFFFFFFF, false);
        gfx.m_280614_(font, Component.m_237113_(font.m_92834_(rv.bottom(), SLOT_W)),
            x, y + SLOT_H + 17, TEXT_MUTED, false);
    }

    /** Two thin rings around a "CSC" wordmark, drawn in {@code rgb} at {@code alpha}. */
    private void drawSealBadge(GuiGraphics gfx, float cx, float cy, float r, int rgb, float alpha) {
        // Outer ring 2 px thick at radius r, inner ring 1 px at r - 5, both full circles.
        int c = argb(alpha, rgb);
        arc(gfx, cx, cy, r, 2, 1f, c);
        arc(gfx, cx, cy, r - 5, 1, 1f, c);
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, cy - 6, 0);
        gfx.m_280168_().m_85841_(1.5f, 1.5f, 1f);
        gfx.m_280653_(f_96547_, Component.m_237113_("CSC").m_130940_(ChatFormatting.BOLD), 0, 0, c);
        gfx.m_280168_().m_85849_();
    }

    // --- seal / animation primitives (vanilla fill rectangles only) ---

    private static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Packs an alpha fraction (clamped to 0..1) with the RGB part of {@code rgb}. */
    private static int argb(float alpha, int rgb) {
        // Alpha is truncated, not rounded: 1 gives 255 and 0.5 gives 127; any top byte already in
        // rgb is replaced.
        return (((int) (clamp01(alpha) * 255f)) << 24) | (rgb & 0xFFFFFF);
    }

    /** Solid ring arc ({@code th} px thick) sweeping from 12 o'clock; {@code frac} is 0..1 of a full circle. */
    private static void arc(GuiGraphics gfx, float cx, float cy, float r, int th, float frac, int color) {
        // One square per degree starting at -90 degrees, straight up since screen y grows
        // downward, and rising angles run clockwise. frac 0.25 gives 90 steps, drawing 91 squares
        // from the top round to the right side; frac 1 closes the circle.
        int steps = (int) (360 * clamp01(frac));
        for (int d = 0; d <= steps; d++) {
            double a = Math.toRadians(-90 + d);
            // Each square is centred on its circle point by shifting half its thickness.
            int x = Math.round(cx + (float) Math.cos(a) * r) - th / 2;
            int y = Math.round(cy + (float) Math.sin(a) * r) - th / 2;
            gfx.m_280509_(x, y, x + th, y + th, color);
        }
    }

    /** Filled disc by scan-lining: every row is a chord of the circle. */
    private static void disc(GuiGraphics gfx, float cx, float cy, float r, int color) {
        // Each row dy spans ±half with half = sqrt(r² - dy²): for r = 59 the middle row is 118 px
        // wide and rows shrink toward the top and bottom.
        int ir = (int) r;
        for (int dy = -ir; dy <= ir; dy++) {
            int half = (int) Math.sqrt((double) r * r - (double) dy * dy);
            gfx.m_280509_((int) cx - half, (int) cy + dy, (int) cx + half, (int) cy + dy + 1, color);
        }
    }

    /**
     * Draws the whole animation each frame from animT(): scrim, one-shot sounds and bursts, the
     * flying chips and paper until the reveal, then the card, sparks and a stamp flash.
     */
    private void renderAnimation(GuiGraphics gfx) {
        long t = animT();
        float cx = f_96543_ / 2f, cy = f_96544_ / 2f;
        ResultView rv = resultView();
        int resultRgb = rv != null ? rv.color() : 0xFFFFFF;

        // Lifted above the panel and its widgets.
        gfx.m_280168_().m_85836_();
        // A z offset of 300 lifts the animation above the screen. The scrim below eases in over
        // 350 ms: at 175 ms its alpha is 0.5 * 0.84 = 0.42, then it holds at 0.84.
        gfx.m_280168_().m_252880_(0, 0, 300);

        // Darkening scrim, easing in over the first stretch.
        gfx.m_280509_(0, 0, f_96543_, f_96544_, argb(clamp01(t / 350f) * 0.84f, 0x05060A));

        // Real frame delta for every time-based effect (independent of the frame rate).
        long nowNs = System.nanoTime();
        // Frame time in seconds, capped at 0.05 so a stall does not fling particles; with no
        // previous frame 0.016 is used.
        float dt = lastFrameNs == 0L ? 0.016f : Math.min(0.05f, (nowNs - lastFrameNs) / 1e9f);
        lastFrameNs = nowNs;
        boolean knife = resultKind == 1;

        // Event triggers, each fired once per animation.
        if (!stampSounded && t >= T_STAMP) {
            // After a skip to T_REVEAL this condition is already met, so the stamp sound still
            // plays on the skip frame.
            stampSounded = true;
            SoundUtil.play("csmenu:ui.contract_stamp", 0.9f);
        }
        if (!stampBurst && t >= T_STAMP) {
            stampBurst = true;
            if (t < T_REVEAL) // skipped when the animation was already skipped to the reveal
                burst(cx, cy + 8, knife ? 70 : 34, resultRgb, 120, 380, 220, knife, 0.5f, 0.95f);
        }
        if (!revealSounded && t >= T_REVEAL) {
            revealSounded = true;
            SoundUtil.play(knife ? "csmenu:ui.contract_knife" : "csmenu:ui.contract_win",
                knife ? 0.95f : 0.68f);
        }
        if (!revealBurst && t >= T_REVEAL) {
            revealBurst = true;
            // Burst size grows with the result tier: tier 2 gives 26 + 28 = 54 sparks, a knife
            // always 100; a negative tier from tierOf counts as 0.
            int tier = knife ? 4 : Math.max(0, CsContractRules.tierOf(CsSkinLookup.skin(resultId)));
            int count = knife ? 100 : 26 + tier * 14;
            burst(cx, cy - 18, count, resultRgb, 140, knife ? 520 : 430, 260, knife, 0.7f, 1.4f);
        }
        // Knife results keep raining sparks from the top for a while.
        if (knife && t >= T_REVEAL && t < T_REVEAL + 1800) {
            // About 70 sparks per second at any frame rate: at dt 0.016 the accumulator gains
            // 1.12, one spark is spawned and 0.12 carries over.
            emitAcc += dt * 70f;
            while (emitAcc >= 1f) {
                emitAcc -= 1f;
                Spark s = new Spark();
                s.x = rng.nextFloat() * f_96543_;
                // Spawned just above the top edge anywhere across f_96543_, then falling with
                // gravity.
                s.y = -8f;
                s.vx = (rng.nextFloat() - 0.5f) * 60f;
                s.vy = 60f + rng.nextFloat() * 90f;
                s.gravity = 70f;
                s.max = s.life = 2.2f + rng.nextFloat();
                s.size = 2f + rng.nextInt(2);
                s.star = rng.nextBoolean();
                int[] palette = { 0xFFD700, 0xFFFFFF, 0xFFAE39 };
                s.rgb = palette[rng.nextInt(palette.length)];
                sparks.add(s);
            }
        }

        // Screen shake right after the stamp lands, damping out quickly.
        float shake = 0f;
        if (t >= T_STAMP && t < T_STAMP + 320) {
            // Quadratic decay over 320 ms: 80 ms after the stamp k = 0.75, giving 0.75² * 5 ≈ 2.8
            // px of shake.
            float k = 1f - (t - T_STAMP) / 320f;
            shake = k * k * 5f;
        }
        // Separate pose for the shake, so only the chips, paper and card move.
        gfx.m_280168_().m_85836_();
        if (shake > 0f)
            gfx.m_280168_().m_252880_((float) Math.sin(t * 0.09) * shake,
                (float) Math.cos(t * 0.13) * shake, 0);

        // Chips and paper fade over 250 ms after the reveal while the card takes over: 125 ms in,
        // fadeOut is 0.5.
        float fadeOut = 1f - clamp01((t - T_REVEAL) / 250f);
        if (fadeOut > 0f) {
            renderChipsFlying(gfx, t, cx, cy);
            renderPaper(gfx, t, cx, cy, fadeOut, resultRgb);
        }
        // With rv null nothing replaces the fading paper.
        if (t >= T_REVEAL && rv != null) renderRevealCard(gfx, t - T_REVEAL, cx, cy, rv);

        // Sparks are drawn outside the shaking layer.
        gfx.m_280168_().m_85849_();
        renderSparks(gfx, dt);

        // Brief white flash on the stamp.
        if (t >= T_STAMP && t < T_STAMP + 200) {
            // Flash alpha falls from 0.35 to 0 over 200 ms.
            gfx.m_280509_(0, 0, f_96543_, f_96544_, argb((1f - (t - T_STAMP) / 200f) * 0.35f, 0xFFFFFF));
        }

        // Pops the lift pushed at the start of this method.
        gfx.m_280168_().m_85849_();
    }

    /** The selected skins leave their slots (shrinking and fading) and converge on the seal. */
    private void renderChipsFlying(GuiGraphics gfx, long t, float cx, float cy) {
        // Drawing stops at T_DRAW_START + 70 = 520 ms; the flight ends at 500 ms, when alpha is
        // already 0.
        if (t >= T_DRAW_START + 70) return;
        // q covers 0..500 ms, eased by smoothstep; alpha falls from 1 to 0 over the last 15% of q,
        // so q 0.925 gives 0.5.
        float q = clamp01(t / 500f);
        float e = q * q * (3 - 2 * q); // ease in-out
        // They fade out as they arrive.
        float alpha = 1f - clamp01((q - 0.85f) / 0.15f);
        // Target: the seal centre.
        float tx = cx, ty = cy + 8;
        for (int[] c : animChips) {
            float x = c[0] + (tx - c[0]) * e;
            float y = c[1] + (ty - c[1]) * e;
            // Width eases from 60 (0.6 * SLOT_W) to 18 px with height 0.6 of the width: halfway, e
            // = 0.5 gives about 39 by 23.
            float w = SLOT_W * 0.6f + (18f - SLOT_W * 0.6f) * e, h = w * 0.6f; // shrink toward the seal
            gfx.m_280509_((int) (x - w / 2), (int) (y - h / 2), (int) (x + w / 2), (int) (y + h / 2),
                argb(alpha, c[2]));
        }
    }

    /** The contract paper: panel, ruled lines, the seal drawn as one stroke, then stamped. */
    private void renderPaper(GuiGraphics gfx, long t, float cx, float cy, float fadeOut, int resultRgb) {
        final int INK = 0xF2F2F2;
        // Paper body: a light mat a touch wider than a dark sheet.
        float appear = clamp01((t - 150) / 300f) * fadeOut;
        // The paper fades in from 150 to 450 ms and out with fadeOut; near-zero alpha skips it.
        if (appear > 0.02f) {
            int pw = 300, ph = 230;
            int px = (int) (cx - pw / 2f), py = (int) (cy - ph / 2f);
            gfx.m_280509_(px - 1, py - 1, px + pw + 1, py + ph + 1, argb(appear * 0.55f, 0xFFFFFF));
            gfx.m_280509_(px, py, px + pw, py + ph, argb(appear, 0x1C1F25));
            // Faint ruled lines so it reads as a document.
            int line = argb(appear * 0.28f, 0xFFFFFF);
            gfx.m_280509_(px + 24, py + 26, px + pw - 24, py + 28, line);
            gfx.m_280509_(px + 24, py + 40, px + pw - 70, py + 42, line);
            gfx.m_280509_(px + 24, py + 54, px + pw - 40, py + 56, line);
            gfx.m_280509_(px + 24, py + ph - 34, px + 120, py + ph - 33, line);
        }

        float scx = cx, scy = cy + 8;
        final float outerR = 62, innerR = 50;

        // Ink alpha follows fadeOut only; each seal part below also scales by its own progress.
        int ink = argb(fadeOut, INK);
        // Impact scale at the stamp.
        float k = 1f;
        if (t >= T_STAMP && t < T_STAMP + 140) {
            // The seal lands 18% larger and shrinks back to 1 over 140 ms: q 0.5 gives 1.18 -
            // 0.045 = 1.135.
            float q = (t - T_STAMP) / 140f;
            k = 1.18f - 0.18f * (q * q);
        }
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(scx, scy, 0);
        gfx.m_280168_().m_85841_(k, k, 1f);
        // This scale about the seal centre covers the glow, rings, text and pen tip until the pop
        // after the tip.
        gfx.m_280168_().m_252880_(-scx, -scy, 0);

        // Tinted glow behind the seal once it is stamped.
        if (t >= T_STAMP) {
            // The glow ramps in over 150 ms, its pulse swings between 0.7 and 1.0, and the disc
            // sits 3 px inside the outer ring.
            float ts = clamp01((t - T_STAMP) / 150f);
            float pulse = 0.85f + 0.15f * (float) Math.sin(t * 0.008); // subtle breathing glow
            disc(gfx, scx, scy, outerR - 3, argb(0.3f * ts * pulse * fadeOut, resultRgb));
        }

        // One flowing stroke: outer ring 0..45%, inner ring 30..65%, "CSC" 50..80%, seal text 85..100%.
        float p1 = clamp01((t - T_DRAW_START) / 1450f);
        // p1 runs 0..1 from T_DRAW_START to T_STAMP, and each part maps its window of p1 to 0..1:
        // at p1 0.4 the outer ring is 89% drawn (0.4 / 0.45) and the inner ring 29% ((0.4 - 0.3) /
        // 0.35).
        float f1 = clamp01(p1 / 0.45f), f2 = clamp01((p1 - 0.3f) / 0.35f);
        float f3 = clamp01((p1 - 0.5f) / 0.3f), f4 = clamp01((p1 - 0.85f) / 0.15f);

        if (f1 > 0) arc(gfx, scx, scy, outerR, 3, f1, ink);
        if (f2 > 0) arc(gfx, scx, scy, innerR, 2, f2, ink);
        // The text starts only past 5% (and the seal text past 8%) of its window.
        if (f3 > 0.05f) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(scx, scy - 14, 0);
            gfx.m_280168_().m_85841_(2.4f, 2.4f, 1f);
            gfx.m_280653_(f_96547_, Component.m_237113_("CSC").m_130940_(ChatFormatting.BOLD),
                0, 0, argb(f3 * fadeOut, INK));
            gfx.m_280168_().m_85849_();
        }
        if (f4 > 0.08f) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(scx, scy + 32, 0);
            gfx.m_280168_().m_85841_(0.9f, 0.9f, 1f);
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("contract.seal")).m_130940_(ChatFormatting.BOLD),
                0, 0, argb(f4 * fadeOut, INK));
            gfx.m_280168_().m_85849_();
        }

        // Glowing pen tip riding the stroke.
        if (p1 > 0f && p1 < 1f) {
            // The tip follows whichever ring is still being drawn; with both complete it circles
            // at radius 18 over the text, three turns per unit of p1. No tip is drawn at p1 0 or
            // 1.
            double a;
            float r;
            if (f1 < 1f) {
                a = Math.toRadians(-90 + 360 * f1);
                r = outerR;
            } else if (f2 < 1f) {
                a = Math.toRadians(-90 + 360 * f2);
                r = innerR;
            } else {
                a = Math.toRadians(-90 + 360 * p1 * 3f);
                r = 18;
            }
            int hx = Math.round(scx + (float) Math.cos(a) * r);
            int hy = Math.round(scy + (float) Math.sin(a) * r);
            // A 6 px bright core inside a 10 px faint halo.
            gfx.m_280509_(hx - 3, hy - 3, hx + 3, hy + 3, argb(0.9f, 0xFFFFFF));
            gfx.m_280509_(hx - 5, hy - 5, hx + 5, hy + 5, argb(0.18f, 0xFFFFFF));
        }

        // Restores the pose from before the impact scale, so the expanding ring below is not
        // scaled.
        gfx.m_280168_().m_85849_();

        // One ring of light expands from the seal and fades out.
        if (t >= T_STAMP && t < T_STAMP + 450) {
            // The ring grows from radius 62 to 172 over 450 ms while its alpha falls from 0.8 to
            // 0.
            float q = (t - T_STAMP) / 450f;
            arc(gfx, scx, scy, outerR + q * 110, 2, 1f, argb((1f - q) * 0.8f, resultRgb));
        }
    }

    /** Spawn a one-shot burst; {@code minSpeed}/{@code maxSpeed} are px/s. */
    private void burst(float x, float y, int count, int rgb, float minSpeed, float maxSpeed,
                       float gravity, boolean stars, float minLife, float maxLife) {
        // Each spark gets a random direction, a speed between minSpeed and maxSpeed in px/s and a
        // life between minLife and maxLife seconds.
        for (int i = 0; i < count; i++) {
            double a = rng.nextDouble() * Math.PI * 2;
            float sp = minSpeed + rng.nextFloat() * (maxSpeed - minSpeed);
            Spark s = new Spark();
            s.x = x;
            s.y = y;
            s.vx = (float) Math.cos(a) * sp;
            s.vy = (float) Math.sin(a) * sp - 40f; // slight upward bias
            s.gravity = gravity;
            s.max = s.life = minLife + rng.nextFloat() * (maxLife - minLife);
            s.size = 2f + rng.nextInt(3);
            // With stars set about 40% become four-pointed streaks; otherwise none do.
            s.star = stars && rng.nextFloat() < 0.4f;
            s.rgb = rng.nextFloat() < 0.3f ? 0xFFFFFF : rgb; // some sparks are white
            sparks.add(s);
        }
    }

    /** Advances and draws every live particle; dead ones are removed. */
    private void renderSparks(GuiGraphics gfx, float dt) {
        // Its own +300 z on top of the animation's lift puts the sparks above the card.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 300);
        Iterator<Spark> it = sparks.iterator();
        while (it.hasNext()) {
            Spark s = it.next();
            // Life is counted down first, so a spark is not drawn on the frame it expires.
            s.life -= dt;
            if (s.life <= 0f) {
                it.remove();
                continue;
            }
            // Euler step in seconds: gravity adds to vertical speed, and drag shrinks only
            // horizontal speed, by 3% at dt 0.05.
            s.vy += s.gravity * dt;
            s.vx *= 1f - 0.6f * dt; // air drag
            s.x += s.vx * dt;
            s.y += s.vy * dt;
            // Alpha stays full until life falls below about 71% of max (1 / 1.4), then fades
            // linearly to 0.
            int c = argb(clamp01(s.life / s.max * 1.4f), s.rgb);
            int px = Math.round(s.x), py = Math.round(s.y);
            int sz = (int) s.size;
            if (s.star) { // four-pointed streak
                // Horizontal and vertical bars 2 * sz + 3 px long with a 2 px white centre.
                gfx.m_280509_(px - sz - 1, py, px + sz + 2, py + 1, c);
                gfx.m_280509_(px, py - sz - 1, px + 1, py + sz + 2, c);
                gfx.m_280509_(px, py, px + 2, py + 2, argb(1f, 0xFFFFFF));
            } else {
                gfx.m_280509_(px, py, px + sz, py + sz, c);
            }
        }
        gfx.m_280168_().m_85849_();
    }

    /** Slow radial rays behind the knife card, drifting on the real clock. */
    private void renderRays(GuiGraphics gfx, float cx, float cy, long rt) {
        final int rays = 14;
        // Ray brightness ramps in over the first 500 ms of the reveal.
        float env = clamp01(rt / 500f);
        for (int i = 0; i < rays; i++) {
            // All 14 rays turn together at 0.35 radians per second, evenly spaced around the card.
            double ang = rt * 0.00035 + i * Math.PI * 2 / rays;
            double ca = Math.cos(ang), sa = Math.sin(ang);
            // Each ray is 65 dots from radius 70 to 326; alpha falls from 0.14 toward 0 and dot
            // size grows from 1 to 4 px (1 + 256 / 70) outward.
            for (int r = 70; r < 330; r += 4) {
                float a = 0.14f * (1f - (r - 70) / 260f) * env;
                int sz = 1 + (r - 70) / 70;
                int px = (int) Math.round(cx + ca * r) - sz / 2;
                int py = (int) Math.round(cy + sa * r) - sz / 2;
                gfx.m_280509_(px, py, px + sz, py + sz, argb(a, CsContractRules.KNIFE_COLOR));
            }
        }
    }

    /**
     * Pops the result card in over 380 ms with an overshooting ease, with rays behind it for
     * knives, a pulsing bloom, the framed model, and the names once q passes 0.4.
     */
    private void renderRevealCard(GuiGraphics gfx, long rt, float cx, float cy, ResultView rv) {
        float q = clamp01(rt / 380f);
        float c1 = 1.70158f, c3 = c1 + 1f;
        // Back ease-out: q 0 gives k 0 (1 - 2.70158 + 1.70158), q 1 gives 1, and in between it
        // overshoots, e.g. q 0.7 gives about 1.08.
        float k = 1f + c3 * (float) Math.pow(q - 1, 3) + c1 * (float) Math.pow(q - 1, 2);

        int cw = 230, ch = 150;
        int x = (int) (cx - cw / 2f), y = (int) (cy - ch / 2f - 18);
        float midY = y + ch / 2f;
        if (resultKind == 1) renderRays(gfx, cx, midY, rt);

        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, midY, 0);
        gfx.m_280168_().m_85841_(k, k, 1f);
        gfx.m_280168_().m_252880_(-cx, -midY, 0);

        // Soft tinted bloom, then the same framed card the rest of the menu uses.
        float pulse = 0.8f + 0.2f * (float) Math.sin(rt * 0.004);
        // Four nested rectangles 10 px apart; their alphas stack, so the bloom is densest next to
        // the card.
        for (int i = 4; i >= 1; i--)
            gfx.m_280509_(x - i * 10, y - i * 10, x + cw + i * 10, y + ch + i * 10,
                argb(0.07f * pulse * q, rv.color()));
        gfx.m_280024_(x, y, x + cw, y + ch, BOX_TOP, BOX_BOTTOM);
        gfx.m_280509_(x - 2, y - 2, x + cw + 2, y, rv.color());
        gfx.m_280509_(x - 2, y + ch, x + cw + 2, y + ch + 2, rv.color());
        gfx.m_280509_(x - 2, y, x, y + ch, rv.color());
        gfx.m_280509_(x + cw, y, x + cw + 2, y + ch, rv.color());
        gfx.m_280509_(x, y + ch - 5, x + cw, y + ch, rv.color());
        if (!rv.stack().m_41619_())
            SkinModelRenderer.render(gfx, rv.stack(), cx, y + (ch - 5) / 2f, 120,
                rv.scale() * REVEAL_SCALE, rv.yaw(), rv.pitch(), rv.roll(), rv.offX(), rv.offY());
        // Names appear once the card has mostly popped in.
        if (q > 0.4f) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(cx, y + ch + 16, 0);
            gfx.m_280168_().m_85841_(1.3f, 1.3f, 1f);
            gfx.m_280653_(f_96547_, Component.m_237113_(rv.top()).m_130940_(ChatFormatting.BOLD),
                0, 0, 0xFFFFFFFF);
            gfx.m_280168_().m_85849_();
            gfx.m_280653_(f_96547_, Component.m_237113_(rv.bottom()), (int) cx, y + ch + 32, rv.color());
        }
        gfx.m_280168_().m_85849_();
    }

    private void renderMessages(GuiGraphics gfx) {
        // errorKey is a language key from the server, translated at draw time.
        if (!errorKey.isEmpty())
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t(errorKey)),
                f_96543_ / 2, signY() + SIGN_H + 6, TEXT_ERROR);

        if (tiles.isEmpty())
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("contract.none")),
                f_96543_ / 2, viewportTop() + 20, TEXT_MUTED);
    }

    private void renderScrollbar(GuiGraphics gfx) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackTop = viewportTop(), trackH = viewportBottom() - viewportTop();
        int x = f_96543_ - 10;
        gfx.m_280509_(x, trackTop, x + 4, trackTop + trackH, 0xFF25272C);
        // Content height is the track plus the scroll range, so the thumb shows the visible
        // fraction, at least 24 px: a 200 px track with max 100 gives 200 * 200 / 300 = 133.
        int contentH = trackH + max;
        int thumbH = Math.max(24, trackH * trackH / contentH);
        // The thumb travels the free track length in proportion to scrollOffset / max.
        int thumbY = trackTop + (int) ((trackH - thumbH) * (scrollOffset / max));
        gfx.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFF8A8D94);
    }

    /**
     * Selection slot index; clicking removes the skin at that position through removeAt.
     */
    private class SlotButton extends Button {
        private final int index;

        SlotButton(int x, int y, int index) {
            super(x, y, SLOT_W, SLOT_H, Component.m_237113_(""),
                btn -> removeAt(index), f_252438_);
            this.index = index;
        }

        /**
         * Empty override taking the SoundManager; this screen's sounds come from removeAt.
         */
        @Override
        public void m_7435_(SoundManager handler) {
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // Filled by position: the slot shows selected entry index, so removing an earlier
            // entry shifts later skins forward.
            boolean filled = index < selected.size();
            if (!filled) {
                gfx.m_280509_(m_252754_() - 1, m_252907_() - 1,
                    m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, SLOT_BORDER);
                gfx.m_280509_(m_252754_(), m_252907_(),
                    m_252754_() + f_93618_, m_252907_() + f_93619_, SLOT_BG);
                return;
            }
            String id = selected.get(index);
            CsSkinCatalog.Skin s = CsSkinLookup.skin(id);
            CsSkinCatalog.Gun g = CsSkinLookup.gun(id);
            // A selected id that no longer resolves leaves the slot blank.
            if (s == null || g == null) return;
            boolean hovered = m_274382_();
            gfx.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_,
                hovered ? BOX_TOP_HOVER : BOX_TOP, hovered ? BOX_BOTTOM_HOVER : BOX_BOTTOM);
            gfx.m_280509_(m_252754_(), m_252907_() + f_93619_ - 4,
                m_252754_() + f_93618_, m_252907_() + f_93619_, s.color());
            ItemStack stack = stackFor(g, s);
            if (!stack.m_41619_())
                SkinModelRenderer.render(gfx, stack, m_252754_() + f_93618_ / 2f,
                    m_252907_() + (f_93619_ - 4) / 2f, 120, MODEL_SCALE * g.previewScale(),
                    MODEL_YAW, MODEL_PITCH);
        }
    }

    /**
     * One grid tile; clicking toggles its skin through toggle with this tile's copy number.
     */
    private class TileButton extends Button {
        private final int index;
        private final Entry entry;

        TileButton(int x, int y, int index, Entry entry) {
            super(x, y, TILE_W, TILE_H, Component.m_237113_(entry.skin().name()),
                btn -> toggle(entry.skin().id(), entry.copy()), f_252438_);
            this.index = index;
            this.entry = entry;
        }

        @Override
        public void m_7435_(SoundManager handler) {
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Tiles partly scrolled out of the grid band take clicks only inside that band.
            if (mouseY < viewportTop() || mouseY > viewportBottom()) return false;
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            boolean hovered = m_274382_() && mouseY >= viewportTop() && mouseY <= viewportBottom();
            // Lit when this copy's number is below how often the skin is selected.
            boolean isSel = entry.copy() < selectedCount(entry.skin().id());

            // Staggered entrance. The delay is per-row so columns sweep together.
            long elapsed = System.currentTimeMillis() - openedAt - (long) (index / columns) * 35;
            // Each row waits 35 ms more than the one above and eases in over 160 ms, so row 4
            // starts 140 ms after opening.
            float t = Math.max(0f, Math.min(1f, elapsed / 160f));
            t = 1f - (1f - t) * (1f - t); // ease-out
            // Returning before the scissor and the pose push leaves nothing set up here to undo.
            if (t <= 0f) return; // not entered yet; skip drawing this frame
            // Clips drawing to the grid band, so tiles under the slot row are cut off.
            CsScaledScreen.scissor(gfx, 0, viewportTop(), f_96543_, viewportBottom());
            gfx.m_280168_().m_85836_();
            // Scales about the centre of the model box, not the whole tile with its text.
            gfx.m_280168_().m_252880_(m_252754_() + f_93618_ / 2f, m_252907_() + BOX_H / 2f, 0);
            gfx.m_280168_().m_85841_(0.85f + 0.15f * t, 0.85f + 0.15f * t, 1f);
            gfx.m_280168_().m_252880_(-(m_252754_() + f_93618_ / 2f), -(m_252907_() + BOX_H / 2f), 0);

            gfx.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + BOX_H,
                hovered ? BOX_TOP_HOVER : BOX_TOP, hovered ? BOX_BOTTOM_HOVER : BOX_BOTTOM);
            if (isSel) {
                gfx.m_280509_(m_252754_() - 2, m_252907_() - 2, m_252754_() + f_93618_ + 2, m_252907_(), BORDER_SELECTED);
                gfx.m_280509_(m_252754_() - 2, m_252907_() + BOX_H, m_252754_() + f_93618_ + 2, m_252907_() + BOX_H + 2, BORDER_SELECTED);
                gfx.m_280509_(m_252754_() - 2, m_252907_(), m_252754_(), m_252907_() + BOX_H, BORDER_SELECTED);
                gfx.m_280509_(m_252754_() + f_93618_, m_252907_(), m_252754_() + f_93618_ + 2, m_252907_() + BOX_H, BORDER_SELECTED);
            }
            gfx.m_280509_(m_252754_(), m_252907_() + BOX_H - 4,
                m_252754_() + f_93618_, m_252907_() + BOX_H, entry.skin().color());
            if (!entry.stack().m_41619_())
                SkinModelRenderer.render(gfx, entry.stack(), m_252754_() + f_93618_ / 2f,
                    m_252907_() + 29, 120, MODEL_SCALE * entry.gun().previewScale(),
                    MODEL_YAW, MODEL_PITCH);

            Font font = Minecraft.m_91087_().f_91062_;
            // Both text lines are limited to 10 px less than the tile width.
            int textW = f_93618_ - 10;
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(entry.gun().label(), textW))
                .m_130940_(ChatFormatting.BOLD), m_252754_() + 2, m_252907_() + BOX_H + 7, 0xFFFFFFFF, false);
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(entry.skin().name(), textW)),
                m_252754_() + 2, m_252907_() + BOX_H + 19, TEXT_MUTED, false);
            gfx.m_280168_().m_85849_();
            gfx.m_280618_();
        }
    }
}
