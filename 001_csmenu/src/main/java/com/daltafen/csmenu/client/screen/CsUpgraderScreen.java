/*
 * Drives a client-side upgrade screen: the player picks a stake from the left list and a target
 * from the right list, sees the success chance, and sends the choice to the server. In skin mode
 * the stake is an owned skin; in knife mode it is an owned knife, coins, or both. rebuildAll
 * derives both lists from CsClientData snapshots, and refreshWidgets recreates the widgets after
 * every selection, scroll or data change. Each frame, rendering first advances a time-based phase
 * machine (awaiting reply, spinning, banner, pending refresh) and then draws. The server reply
 * fixes the outcome and landing angle; the client animates toward it and then re-requests
 * inventory and knives.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsWheel;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.data.CsUpgradeMath;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;
import com.daltafen.csmenu.network.RequestUpgradeDataPacket;
import com.daltafen.csmenu.network.UpgradePacket;
import com.daltafen.csmenu.network.UpgradeResultPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The upgrader UI. The player stakes an owned skin (or knives plus coins) against
 * a more valuable target; a wheel shows the success chance and spins to the
 * result sent by the server.
 *
 * LAYOUT : [stakes | center | targets] panels; the center holds the two preview
 *          boxes, the wheel, the message line and the spin button.
 */
public class CsUpgraderScreen extends CsBaseScreen {

    /**
     * Mode values are also the chip index handed to onMode and the mode sent in UpgradePacket.
     */
    private static final int MODE_SKIN = 0;
    private static final int MODE_KNIFE = 1;
    /**
     * Row pitch for both lists. Row buttons are ROW_H - 3 tall, which leaves a 3 px gap between
     * rows; one scroll unit moves the list by one row.
     */
    private static final int ROW_H = 30;
    private static final int HEADER_H = 18;
    private static final int PANEL_BG = 0x66000000;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int GREEN = 0xFF3DDC84;
    private static final int RED = 0xFFE05555;
    private static final int ZONE_WIN = 0xFF2FA865;
    private static final int ZONE_LOSE = 0xFF8A3030;
    private static final int RING_BG = 0xFF2A2C31;
    private static final float R_OUT = 70f;
    private static final float R_IN = 52f;
    /**
     * Base preview scale and view angles. Knives add their own angle offsets and multiply the
     * scale, while guns only multiply the scale.
     */
    private static final float TILE_SCALE = 58f;
    private static final float TILE_YAW = -28f, TILE_PITCH = 12f;
    private static final int BOX_W = 116, BOX_H = 84;
    /**
     * How long the win or lose banner stays under the wheel after a spin ends, in milliseconds.
     */
    private static final long BANNER_MS = 9000;

    /**
     * One list entry. The id is a catalog id, where knife ids contain a colon. The value is used
     * for sorting and for the value column.
     */
    private record Row(String id, String title, String sub, int color, int value) {}

    /**
     * The empty string means nothing is selected, for both the stake and the target.
     */
    private int mode = MODE_SKIN;
    private String stakeId = "";
    private String targetId = "";
    private int coins = 0;
    private final List<Row> stakeRows = new ArrayList<>();
    private final List<Row> targetRows = new ArrayList<>();
    private float scrollL = 0, scrollR = 0;
    /**
     * The balance and rank index are captured in rebuildAll, so the coin cap and knife filtering
     * stay fixed until the next rebuild.
     */
    private int balanceSnap = 0;
    private int rankIdxSnap = 0;

    // phase machine: overview -> awaiting reply -> spinning -> banner -> overview
    private boolean awaitingResult = false;
    /**
     * Wall-clock time when the request was sent. tickState gives up after 6000 ms.
     */
    private long awaitStart = 0;
    private boolean spinning = false;
    private long spinStart = 0, spinDur = 1;
    /**
     * All of these are set by onResult from the server reply. spinTotal is the total number of
     * degrees the needle travels, landing is its final angle, and lockedChance is the chance shown
     * during and after the spin.
     */
    private float spinTotal = 0f, landing = 0f, lockedChance = 0f;
    private boolean resultSuccess = false;
    private String resultName = "";
    private boolean showingResult = false;
    private long bannerUntil = 0;
    /**
     * Set when a spin ends. It keeps busy() true until onDataUpdated runs or 4000 ms pass.
     */
    private boolean refreshPending = false;
    private long refreshStart = 0;
    private String message = "";
    /**
     * Holds the last 15-degree segment index and the time a tick sound last played, which together
     * throttle the clicking during a spin.
     */
    private int lastTickIdx = 0;
    private long lastTickMs = 0;

    // layout (recomputed on init from the actual screen size)
    private int leftX, rightX, panelW, panelTop, panelH;
    /**
     * Stays empty unless the coin item resolves during setup. An empty coinStack makes renderBox
     * draw a question mark instead of a coin icon.
     */
    private ItemStack coinStack = ItemStack.f_41583_;
    /** Per-open model-rendered preview cache, keyed by skin/knife id. */
    private final Map<String, ItemStack> stackCache = new HashMap<>();

    public CsUpgraderScreen() {
        super(Component.m_237113_(CsLang.t("upg.title")), 3);
    }

    @Override
    protected void m_7856_() {
        applyScale();
        Item coin = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("kubejs", "cs_coin"));
        // A null lookup, or a lookup that returns the Items.f_41852_ fallback, leaves coinStack
        // empty.
        coinStack = (coin == null || coin == Items.f_41852_) ? ItemStack.f_41583_ : new ItemStack(coin);

        // Side panel width is half of what remains after reserving 340 px for the center, clamped
        // to 170..270. For example, width 900 gives (900-340)/2 = 280, which is capped at 270, so
        // the right panel starts at 900-20-270 = 610.
        panelW = Math.max(170, Math.min(270, (f_96543_ - 340) / 2));
        leftX = 20;
        rightX = f_96543_ - 20 - panelW;
        panelTop = 90;
        // The panels run from y = 90 down to 20 px above the bottom edge.
        panelH = f_96544_ - 20 - panelTop;
        rebuildAll();
        refreshWidgets();

        // Until the upgrade settings arrive, problem() reports loading, which keeps the spin
        // disabled.
        CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
        CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
        CsNetwork.CHANNEL.sendToServer(new RequestUpgradeDataPacket());
    }

    @Override
    protected boolean suppressSync() { return busy(); }

    /**
     * Only these three phases block input. Showing the result banner alone does not block input.
     */
    private boolean busy() { return awaitingResult || spinning || refreshPending; }

    /** Called when synced data (lists/balance) arrives; ignored while a spin
     *  is awaited or running. */
    public void onDataUpdated() {
        // Only an awaited or running spin blocks a rebuild. A pending post-spin refresh is what
        // this call completes, so refreshPending is cleared here.
        if (spinning || awaitingResult) return;
        refreshPending = false;
        rebuildAll();
        refreshWidgets();
    }

    // ------------------------------------------------------------------
    // Data
    // ------------------------------------------------------------------

    private static int skinValue(String id) { return CsClientData.skinValues.getOrDefault(id, 10); }
    /**
     * Knives missing from the synced value map price at 150, and skins at 10 (see skinValue
     * above), so every row always has a value.
     */
    private static int knifeValue(String id) { return CsClientData.knifeValues.getOrDefault(id, 150); }

    private static int rarityColor(int rank) {
        return CsKnifeCatalog.GOLD;
    }

    /**
     * A colon marks a knife id. This test decides which catalog nameOf, colorOf, stackFor and
     * renderBox consult.
     */
    private static boolean isKnifeId(String id) { return id.contains(":"); }

    /**
     * Falls back to the raw id when the catalog has no entry. An empty id yields an empty name.
     */
    private static String nameOf(String id) {
        if (id.isEmpty()) return "";
        if (isKnifeId(id)) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(id);
            return k != null ? k.name : id;
        }
        CsSkinCatalog.Skin s = CsSkinLookup.skin(id);
        return s != null ? s.name() : id;
    }

    private static int colorOf(String id) {
        if (isKnifeId(id)) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(id);
            return k != null ? rarityColor(k.unlockRank) : 0xFFB0C3D9;
        }
        CsSkinCatalog.Skin s = CsSkinLookup.skin(id);
        return s != null ? s.color() : 0xFFB0C3D9;
    }

    /**
     * Drops selections that are no longer valid before filtering, so the target list is compared
     * against a current stake.
     */
    private void rebuildAll() {
        balanceSnap = CsClientData.coins;
        rankIdxSnap = CsKnifeCatalog.rankIndex(CsClientData.rankPoints);
        stakeRows.clear();
        targetRows.clear();

        if (mode == MODE_SKIN) {
            // a stake must be owned; targets must be worth more than the stake
            if (!stakeId.isEmpty() && !CsClientData.unlockedSkins.contains(stakeId)) stakeId = "";
            int stakeVal = stakeId.isEmpty() ? 0 : skinValue(stakeId);
            // The target is cleared only when a stake exists and the target is not strictly
            // pricier. For example, with a stake worth 50, a target worth 50 is cleared and a
            // target worth 51 stays.
            if (!targetId.isEmpty() && !stakeId.isEmpty() && skinValue(targetId) <= stakeVal) targetId = "";

            for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
                for (CsSkinCatalog.Skin s : g.skins()) {
                    if (CsSkinLookup.hidden(s)) continue;
                    int v = skinValue(s.id());
                    Row row = new Row(s.id(), s.name(), g.label(), s.color(), v);
                    // A skin can appear in both lists. Owned copies make it a stake, and with no
                    // stake every visible skin is a target; once a stake is chosen, only strictly
                    // pricier skins remain as targets.
                    if (CsClientData.skinCount(s.id()) > 0) stakeRows.add(row);
                    if (stakeId.isEmpty() || v > stakeVal) targetRows.add(row);
                }
            }
        } else {
            // The stake must be owned, the target must not be owned, and both must be above the
            // player's rank index. As a result, each listed knife lands in exactly one list.
            if (!stakeId.isEmpty()) {
                CsKnifeCatalog.Knife ks = CsKnifeCatalog.byId(stakeId);
                if (ks == null || ks.unlockRank <= rankIdxSnap
                        || !CsClientData.unlockedKnives.contains(stakeId)) stakeId = "";
            }
            if (!targetId.isEmpty()) {
                CsKnifeCatalog.Knife kt = CsKnifeCatalog.byId(targetId);
                if (kt == null || kt.unlockRank <= rankIdxSnap
                        || CsClientData.unlockedKnives.contains(targetId)) targetId = "";
            }
            for (CsKnifeCatalog.Knife k : CsKnifeCatalog.ALL) {
                // Knives whose unlock rank is at or below the player's rank index are not listed
                // at all.
                if (k.unlockRank <= rankIdxSnap) continue;
                Row row = new Row(k.id, k.name, k.group, rarityColor(k.unlockRank), knifeValue(k.id));
                if (CsClientData.unlockedKnives.contains(k.id)) stakeRows.add(row);
                else targetRows.add(row);
            }
        }

        // Both lists are sorted ascending by value. List.sort is stable, so ties keep catalog
        // order.
        stakeRows.sort(Comparator.comparingInt(Row::value));
        targetRows.sort(Comparator.comparingInt(Row::value));

        // Coins and scroll offsets are clamped last, because the new lists and balance change
        // their limits.
        clampCoins();
        scrollL = Math.max(0, Math.min(maxScroll(stakeRows), scrollL));
        scrollR = Math.max(0, Math.min(maxScroll(targetRows), scrollR));
    }

    /**
     * The coin cap is the lower of the server maximum and the snapshot balance, and never goes
     * below 0.
     */
    private int maxCoinsAllowed() { return Math.max(0, Math.min(CsClientData.maxCoins, balanceSnap)); }

    private void clampCoins() {
        coins = Math.max(0, Math.min(coins, maxCoinsAllowed()));
        // Coins are forced to 0 outside knife mode.
        if (mode != MODE_KNIFE) coins = 0;
    }

    /**
     * In skin mode the stake is worth the skin's value. In knife mode it is coins times coinValue
     * plus the knife value, computed as a long. For example, 4 coins at 25 each plus a 150 knife
     * gives 250.
     */
    private long stakeTotal() {
        if (mode == MODE_SKIN) return stakeId.isEmpty() ? 0 : skinValue(stakeId);
        long t = (long) coins * CsClientData.coinValue;
        if (!stakeId.isEmpty()) t += knifeValue(stakeId);
        return t;
    }

    private long targetTotal() {
        if (targetId.isEmpty()) return 0;
        return mode == MODE_SKIN ? skinValue(targetId) : knifeValue(targetId);
    }

    /**
     * With no target, targetTotal is 0. The synced edge and maximum are passed through to
     * CsUpgradeMath.
     */
    private double chance() {
        return CsUpgradeMath.chance(stakeTotal(), targetTotal(), CsClientData.edge, CsClientData.maxChance);
    }

    /**
     * Returns the first blocking reason as a localized hint, or empty when a spin is allowed. The
     * checks run in the order loading, stake, target, then minimum chance. In knife mode the stake
     * check fails only when neither a knife nor any coins are staked.
     */
    private String problem() {
        if (!CsClientData.upgradeDataLoaded) return CsLang.t("upg.loading");
        if (mode == MODE_SKIN) {
            if (stakeId.isEmpty()) return CsLang.t("upg.hint.stakeSkin");
            if (targetId.isEmpty()) return CsLang.t("upg.hint.targetSkin");
        } else {
            if (stakeTotal() <= 0) return CsLang.t("upg.hint.stakeKnife");
            if (targetId.isEmpty()) return CsLang.t("upg.hint.targetKnife");
        }
        if (chance() < CsClientData.minChance) return CsLang.t("upg.hint.lowChance");
        return "";
    }

    private boolean canSpin() { return !busy() && problem().isEmpty(); }

    // ------------------------------------------------------------------
    // Interaction
    // ------------------------------------------------------------------

    private void onMode(int index) {
        // Switching mode clears the selections, coins and scroll, because skin and knife ids never
        // share a list.
        if (busy() || index == mode) return;
        mode = index;
        stakeId = "";
        targetId = "";
        coins = 0;
        scrollL = 0;
        scrollR = 0;
        showingResult = false;
        message = "";
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        rebuildAll();
        refreshWidgets();
    }

    private void onRowClick(boolean left, Row row) {
        if (busy()) return;
        showingResult = false;
        message = "";
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        // Clicking the selected row deselects it, and clicking another row replaces the selection.
        // A new stake can invalidate the target, which rebuildAll then clears.
        if (left) stakeId = row.id().equals(stakeId) ? "" : row.id();
        else targetId = row.id().equals(targetId) ? "" : row.id();
        clampCoins();
        rebuildAll();
        refreshWidgets();
    }

    private void adjustCoins(int dir) {
        if (busy()) return;
        // Holding shift makes the step 5 instead of 1. The result is clamped to
        // 0..maxCoinsAllowed. No rebuild is needed because the lists do not depend on coins.
        int step = shiftDown() ? 5 : 1;
        coins = Math.max(0, Math.min(maxCoinsAllowed(), coins + dir * step));
        showingResult = false;
        message = "";
        SoundUtil.play("cs2lootbox:buttonclick", 0.3f);
    }

    private static boolean shiftDown() { return net.minecraft.client.gui.screens.Screen.m_96638_(); }

    /**
     * Only sends the request. The selection stays untouched until the reply, and coins are sent
     * only in knife mode.
     */
    private void startUpgrade() {
        if (!canSpin()) return;
        awaitingResult = true;
        awaitStart = System.currentTimeMillis();
        message = "";
        showingResult = false;
        SoundUtil.play("cs2lootbox:buttonclick", 0.4f);
        CsNetwork.CHANNEL.sendToServer(new UpgradePacket(mode, stakeId, targetId, mode == MODE_KNIFE ? coins : 0));
    }

    /** Server response to the spin request. */
    public void onResult(UpgradeResultPacket pkt) {
        awaitingResult = false;
        // On a refused request, the reply's message key is localized and shown, and no spin
        // starts.
        if (!pkt.ok) {
            message = CsLang.t(pkt.message);
            SoundUtil.play("cs2lootbox:menu_invalid", 0.4f);
            return;
        }
        long now = System.currentTimeMillis();
        spinning = true;
        showingResult = false;
        spinStart = now;
        // The server duration is in ticks of 50 ms, floored at 1000 ms. For example, 60 ticks
        // gives 3000 ms, and 10 ticks is raised to 1000 ms.
        spinDur = Math.max(1000, pkt.durationTicks * 50L);
        landing = pkt.landingAngle;
        // multiple full turns, then settle on the server-locked landing angle
        spinTotal = 1800f + landing;
        // Resetting the tick counters makes the click sounds start again from segment 0.
        lastTickIdx = 0;
        lastTickMs = 0;
        lockedChance = pkt.chance;
        resultSuccess = pkt.success;
        // The name comes from the packet's target id, not from the local selection.
        resultName = nameOf(pkt.targetId);
        message = "";
        SoundUtil.play("cs2lootbox:buttonclick", 0.4f);
    }

    /**
     * Clears the stake and coins. The target is kept after a loss and cleared after a win.
     * refreshPending then keeps the screen busy until fresh data arrives.
     */
    private void finishSpin(long now) {
        spinning = false;
        showingResult = true;
        bannerUntil = now + BANNER_MS;
        if (resultSuccess) SoundUtil.play("csmenu:ui.upgrade_win", 0.3f);
        else SoundUtil.play("cs2lootbox:menu_invalid", 0.5f);
        stakeId = "";
        if (resultSuccess) targetId = ""; // the target was won; force a fresh pick
        coins = 0;
        // Lists are not rebuilt here. They refresh when onDataUpdated runs, or after the 4000 ms
        // fallback in tickState.
        refreshPending = true;
        refreshStart = now;
        CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
        CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
    }

    /**
     * Runs from rendering with wall-clock time, so the timeouts and the end of a spin are checked
     * only while the screen is drawn.
     */
    private void tickState(long now) {
        // After 6000 ms without a reply, the wait ends with a message. A reply that arrives later
        // still starts a spin through onResult.
        if (awaitingResult && now - awaitStart > 6000) {
            awaitingResult = false;
            message = CsLang.t("upg.noReply");
        }
        if (spinning && now >= spinStart + spinDur) finishSpin(now);
        if (refreshPending && now - refreshStart > 4000) { // safety if no data arrived
            refreshPending = false;
            rebuildAll();
            refreshWidgets();
        }
    }

    // ------------------------------------------------------------------
    // Widgets
    // ------------------------------------------------------------------

    private int rowsTop() { return panelTop + HEADER_H; }
    private int rowsBottom() { return panelTop + panelH; }

    /**
     * The scroll range is the total list height minus the visible height. For example, 20 rows ×
     * 30 = 600 in a 400 px view gives 200, and shorter lists give 0.
     */
    private int maxScroll(List<Row> rows) {
        return Math.max(0, rows.size() * ROW_H - (rowsBottom() - rowsTop()));
    }

    /**
     * Recreates every widget, including row buttons placed at their scrolled positions. It
     * therefore has to run after any change to the lists, the selection or the scroll.
     */
    private void refreshWidgets() {
        m_169413_();
        addTabs();
        addChips(leftX, 400, 58, List.of(CsLang.t("upg.mode.skins"), CsLang.t("upg.mode.knives")), mode,
                this::onMode);

        addRows(true);
        addRows(false);

        int cx = f_96543_ / 2;

        if (mode == MODE_KNIFE) {
            // The coin buttons sit at panelTop + 318, level with the coin label that renderCenter
            // draws at top + 318 + 7.
            int y = panelTop + 222 + 96;
            m_142416_(new CsActionButton(cx - 126, y, 26, 22, Component.m_237113_("-"), false,
                    () -> !busy() && coins > 0, b -> adjustCoins(-1)));
            m_142416_(new CsActionButton(cx + 100, y, 26, 22, Component.m_237113_("+"), false,
                    () -> !busy() && coins < maxCoinsAllowed(), b -> adjustCoins(1)));
        }

        m_142416_(new CsActionButton(cx - 126, panelTop + 346, 252, 30,
                Component.m_237113_(CsLang.t("upg.spin")), true, this::canSpin, b -> startUpgrade()));
    }

    private void addRows(boolean left) {
        List<Row> rows = left ? stakeRows : targetRows;
        float scroll = left ? scrollL : scrollR;
        int x = left ? leftX : rightX;
        for (int i = 0; i < rows.size(); i++) {
            int y = rowsTop() + i * ROW_H - (int) scroll;
            // Skips rows entirely above or below the view. Partly visible rows are still added and
            // are clipped by the scissor in RowButton.
            if (y + ROW_H < rowsTop() || y > rowsBottom()) continue; // cull off-view
            m_142416_(new RowButton(x + 4, y, panelW - 8, rows.get(i), left));
        }
    }

    /**
     * The mouse wheel over either list moves that list by one row per unit of delta, clamped to
     * 0..maxScroll. Everywhere else the event goes to the parent.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseY >= rowsTop() && mouseY <= rowsBottom()) {
            if (mouseX >= leftX && mouseX <= leftX + panelW) {
                // Delta is subtracted, so a positive delta moves the list toward its top.
                scrollL = Math.max(0, Math.min(maxScroll(stakeRows), scrollL - (float) (delta * ROW_H)));
                refreshWidgets();
                return true;
            }
            if (mouseX >= rightX && mouseX <= rightX + panelW) {
                scrollR = Math.max(0, Math.min(maxScroll(targetRows), scrollR - (float) (delta * ROW_H)));
                refreshWidgets();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() { return false; }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Advances the phases before drawing, so the frame already reflects a spin that just ended
        // or a timeout.
        long now = System.currentTimeMillis();
        tickState(now);

        renderBody(gfx);
        renderPanel(gfx, leftX, mode == MODE_SKIN ? CsLang.t("upg.panel.stakeSkins") : CsLang.t("upg.panel.stakeKnives"),
                stakeRows, mode == MODE_SKIN ? CsLang.t("upg.empty.skins") : CsLang.t("upg.empty.knives"));
        renderPanel(gfx, rightX, CsLang.t("upg.panel.target"), targetRows, CsLang.t("upg.empty.targets"));
        renderCenter(gfx, now);
        renderBar(gfx);

        // The parent call comes last, so widgets draw over the panels and the wheel.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private void renderPanel(GuiGraphics gfx, int x, String header, List<Row> rows, String emptyText) {
        gfx.m_280509_(x, panelTop, x + panelW, panelTop + panelH, PANEL_BG);
        gfx.m_280614_(f_96547_, Component.m_237113_(header).m_130940_(net.minecraft.ChatFormatting.BOLD), x + 8, panelTop + 5, 0xFFFFFFFF, false);
        // The empty-list text is trimmed to the panel width minus 16 px.
        if (rows.isEmpty()) {
            String t = f_96547_.m_92834_(emptyText, panelW - 16);
            gfx.m_280653_(f_96547_, Component.m_237113_(t), x + panelW / 2, panelTop + panelH / 2, TEXT_MUTED);
        }
    }

    private void renderCenter(GuiGraphics gfx, long now) {
        Font font = f_96547_;
        int cx = f_96543_ / 2;
        int top = panelTop;

        // preview boxes
        int stakeBoxX = cx - 28 - BOX_W;
        int targetBoxX = cx + 28;
        // The coin icon is shown only in knife mode when no knife is staked.
        boolean coinsOnly = mode == MODE_KNIFE && stakeId.isEmpty();
        renderBox(gfx, stakeBoxX, top, stakeId, coinsOnly);
        renderBox(gfx, targetBoxX, top, targetId, false);
        // ">" between the two boxes
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx, top + BOX_H / 2f - 8, 0);
        gfx.m_280168_().m_85841_(2f, 2f, 1f);
        gfx.m_280653_(font, Component.m_237113_(">"), 0, 0, 0xFFB0B0B0);
        gfx.m_280168_().m_85849_();

        // titles + subtitle (values) under each box
        String stakeTitle = mode == MODE_SKIN
                ? (stakeId.isEmpty() ? CsLang.t("upg.pickStake") : nameOf(stakeId))
                : (stakeId.isEmpty()
                        ? (coins > 0 ? CsLang.t("upg.coinsOnly") : CsLang.t("upg.pickStake"))
                        : nameOf(stakeId));
        // A single space keeps the two-line label layout when there is no value to show.
        String stakeSub = stakeTotal() > 0 ? CsLang.t("upg.value") + fmt(stakeTotal()) : " ";
        drawLabel(gfx, stakeBoxX, top + BOX_H + 4, stakeTitle, stakeSub);

        String targetTitle = targetId.isEmpty() ? CsLang.t("upg.pickTarget") : nameOf(targetId);
        String targetSub = targetTotal() > 0 ? CsLang.t("upg.value") + fmt(targetTotal()) : " ";
        drawLabel(gfx, targetBoxX, top + BOX_H + 4, targetTitle, targetSub);

        // wheel
        float wcx = cx, wcy = top + 204f;
        // During and after the spin, the wheel shows the chance the server locked. It does not use
        // the live value from the selection, which finishSpin clears.
        boolean locked = spinning || showingResult;
        float c = locked ? lockedChance : (float) chance();
        float needle = needleAngle(now);

        if (spinning) {
            // A tick plays each time the needle enters a new 15-degree segment, at most once per
            // 45 ms. For example, a needle at 47 degrees is in segment 3.
            int idx = (int) Math.floor(needle / 15f);
            if (idx > lastTickIdx) {
                if (now - lastTickMs >= 45) { // throttle the clicking
                    SoundUtil.play("cs2lootbox:csgo_ui_crate_item_scroll", 0.15f);
                    lastTickMs = now;
                }
                lastTickIdx = idx;
            }
        }
        CsWheel.draw(gfx, font, wcx, wcy, c, needle);

        // message line just under the wheel, clearly below the lowest box label
        int msgY = top + 300;
        // Message priority is the result banner, then the spinning text, then a stored error, then
        // the current hint or the ready text.
        if (showingResult && now < bannerUntil) {
            Component t = Component.m_237113_(resultSuccess ? CsLang.t("upg.win", resultName) : CsLang.t("upg.lose"))
                    .m_130940_(net.minecraft.ChatFormatting.BOLD);
            gfx.m_280653_(font, t, cx, msgY, resultSuccess ? GREEN : RED);
        } else if (spinning) {
            gfx.m_280653_(font, Component.m_237113_(CsLang.t("upg.spinning")), cx, msgY, TEXT_MUTED);
        } else if (!message.isEmpty()) {
            gfx.m_280653_(font, Component.m_237113_(message), cx, msgY, RED);
        } else {
            String p = problem();
            String shown = font.m_92834_(p.isEmpty() ? CsLang.t("upg.ready") : p, 330);
            gfx.m_280653_(font, Component.m_237113_(shown), cx, msgY, p.isEmpty() ? GREEN : TEXT_MUTED);
        }

        // coins control text (knife mode)
        if (mode == MODE_KNIFE) {
            // Shows the chosen coin count against the snapshot balance.
            String label = CsLang.t("upg.coinsLabel", coins, balanceSnap);
            gfx.m_280653_(font, Component.m_237113_(label).m_130940_(net.minecraft.ChatFormatting.BOLD), cx, top + 318 + 7, 0xFFFFFFFF);
        }
    }

    /** Two-line name + value under a preview box, both centered + width-capped. */
    private void drawLabel(GuiGraphics gfx, int x, int y, String title, String sub) {
        Font font = f_96547_;
        String t = font.m_92834_(title, BOX_W);
        String s = font.m_92834_(sub, BOX_W);
        gfx.m_280653_(font, Component.m_237113_(t).m_130940_(net.minecraft.ChatFormatting.BOLD),
                x + BOX_W / 2, y, 0xFFFFFFFF);
        gfx.m_280653_(font, Component.m_237113_(s), x + BOX_W / 2, y + 11, TEXT_MUTED);
    }

    /** Full model-rendered item for a catalog id, cached per open. */
    private ItemStack stackFor(String id) {
        // The cache lives for this screen instance and also stores empty stacks for unknown ids.
        return stackCache.computeIfAbsent(id, k -> {
            if (isKnifeId(k)) return SkinStacks.knife(k);
            CsSkinCatalog.Gun g = CsSkinLookup.gun(k);
            CsSkinCatalog.Skin s = CsSkinLookup.skin(k);
            return (g != null && s != null) ? SkinStacks.preview(g, s) : ItemStack.f_41583_;
        });
    }

    private void renderBox(GuiGraphics gfx, int x, int y, String id, boolean coinIcon) {
        gfx.m_280024_(x, y, x + BOX_W, y + BOX_H, 0xFF63666C, 0xFF45474C);
        if (!id.isEmpty()) {
            // rarity color bar at the bottom of the box
            gfx.m_280509_(x, y + BOX_H - 4, x + BOX_W, y + BOX_H, colorOf(id));
            ItemStack st = stackFor(id);
            // With an empty stack, only the box gradient and the color bar are drawn.
            if (st.m_41619_()) return;
            float scale = TILE_SCALE;
            float yaw = TILE_YAW, pitch = TILE_PITCH;
            float roll = 0f, ox = 0f, oy = 0f;
            // A knife's own scale, angles, roll and offsets adjust the base view. Guns only scale
            // it.
            if (isKnifeId(id)) {
                CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(id);
                if (k != null) { scale *= k.previewScale; yaw += k.yaw; pitch += k.pitch; roll = k.roll; ox = k.offX; oy = k.offY; }
            } else {
                CsSkinCatalog.Gun g = CsSkinLookup.gun(id);
                if (g != null) scale *= g.previewScale();
            }
            // model pivoted to the box center
            SkinModelRenderer.render(gfx, st,
                    x + BOX_W / 2f, y + 40f, 120f, scale, yaw, pitch, roll, ox, oy);
        } else if (coinIcon && !coinStack.m_41619_()) {
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(x + BOX_W / 2f - 24, y + 14, 0);
            gfx.m_280168_().m_85841_(3f, 3f, 1f);
            gfx.m_280480_(coinStack, 0, 0);
            gfx.m_280168_().m_85849_();
        } else {
            gfx.m_280653_(f_96547_, Component.m_237113_("?"), x + BOX_W / 2, y + BOX_H / 2 - 4, 0xFF8A8A8A);
        }
    }

    /**
     * Cubic ease-out over the spin duration. At t = 0.5, e = 1 - 0.125 = 0.875, so with spinTotal
     * 1920 the needle sits at 1680. The needle rests at 0 when neither spinning nor showing a
     * result.
     */
    private float needleAngle(long now) {
        if (spinning) {
            float t = Math.max(0f, Math.min(1f, (float) (now - spinStart) / spinDur));
            float e = 1f - (1f - t) * (1f - t) * (1f - t); // cubic ease-out: fast start, precise stop
            return spinTotal * e;
        }
        if (showingResult) return landing;
        return 0f;
    }

    /**
     * Uses Locale.ROOT comma grouping, so 12345 becomes "12,345".
     */
    private static String fmt(long v) { return String.format(java.util.Locale.ROOT, "%,d", v); }

    // ------------------------------------------------------------------
    // Row button
    // ------------------------------------------------------------------

    private class RowButton extends Button {
        /**
         * A list entry button. A click calls onRowClick with this row and its side.
         */
        private final Row row;
        private final boolean left;

        RowButton(int x, int y, int w, Row row, boolean left) {
            super(x, y, w, ROW_H - 3, Component.m_237113_(row.title()), b -> onRowClick(left, row), f_252438_);
            this.row = row;
            this.left = left;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Rejects clicks outside the visible list band, because partly scrolled rows can
            // extend past it. Any click while busy is also rejected.
            if (mouseY < rowsTop() || mouseY > rowsBottom() || busy()) return false;
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            boolean hovered = m_274382_() && mouseY >= rowsTop() && mouseY <= rowsBottom() && !busy();
            boolean sel = left ? row.id().equals(stakeId) : row.id().equals(targetId);
            // Clips drawing to the list band, 4 px wider than the row on each side, until the call
            // at the end of this method.
            CsScaledScreen.scissor(gfx, m_252754_() - 4, rowsTop(), m_252754_() + f_93618_ + 4, rowsBottom());
            int bg = sel ? 0xFF3A3D44 : hovered ? 0xFF30333A : 0xFF24262B;
            gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
            // Selected rows get a 1 px white outline on all four sides.
            if (sel) {
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFFFFFFFF);
                gfx.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFFFFFFFF);
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, 0xFFFFFFFF);
                gfx.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFFFFFFFF);
            }
            // A 3 px stripe on the left edge in the row's color.
            gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_, row.color());

            String value = fmt(row.value());
            int valueW = font.m_92895_(value);
            // The title and subtitle width leaves room for the right-aligned value plus 22 px of
            // padding.
            int textW = f_93618_ - valueW - 22;
            String title = font.m_92834_(row.title(), textW);
            String sub = font.m_92834_(row.sub(), textW);
            gfx.m_280614_(font, Component.m_237113_(title).m_130940_(net.minecraft.ChatFormatting.BOLD),
                    m_252754_() + 8, m_252907_() + 4, 0xFFFFFFFF, false);
            gfx.m_280614_(font, Component.m_237113_(sub), m_252754_() + 8, m_252907_() + 15, TEXT_MUTED, false);
            gfx.m_280614_(font, Component.m_237113_(value), m_252754_() + f_93618_ - valueW - 6, m_252907_() + (f_93619_ - 8) / 2, 0xFFE0E0E0, false);
            gfx.m_280618_();
        }
    }
}
