/*
 * Client screen for trading items between players, which switches between two views depending on
 * whether CsClientData.trade reports an active session. The lobby view lists online players,
 * incoming requests and outgoing requests. The session view shows the player's pickable items, two
 * offer grids and a confirm row. Every user action is sent to the server as a TradeActionPacket;
 * this class does not change the trade state itself and redraws when onState or onDataUpdated
 * brings new data. rebuildData fills the online and picks lists and clamps scrolling, and
 * refreshWidgets then recreates the buttons from those lists, so the two are called as a pair.
 * Rendering uses the same derived y positions as the widgets so drawn rows and their buttons line
 * up.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestCasesPacket;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;
import com.daltafen.csmenu.network.TradeActionPacket;
import com.daltafen.csmenu.network.TradeStatePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Trading screen. Outside a trade it shows the player lobby with incoming and
 * outgoing requests; during an active trade it shows the offer session.
 */
public class CsTradeScreen extends CsBaseScreen {

    private static final int TAB_INDEX = 5;
    /**
     * Height of one list row in pixels; rows draw ROW_H - 3 tall to leave a 3 px gap, and one
     * mouse-wheel notch scrolls by exactly this amount.
     */
    private static final int ROW_H = 30;
    /**
     * Space under a panel's top edge kept for its header text before the first row starts.
     */
    private static final int HEADER_H = 22;
    private static final int PANEL_BG = 0x66000000;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int GREEN = 0xFF3DDC84;
    private static final int RED = 0xFFE05555;
    /**
     * Number of tiles drawn in each offer panel and the limit printed in their headers; at two
     * tiles per row, 6 gives three rows.
     */
    private static final int MAX_ITEMS = 6;
    /**
     * With TILE_H 96 and TILE_GAP 6, each tile row starts 102 px below the previous one.
     */
    private static final int TILE_H = 96;
    private static final int TILE_GAP = 6;
    private static final int CONFIRM_H = 70;
    /**
     * Base scale, yaw and pitch for the 3D item previews in offer tiles; drawTile adjusts them for
     * cases, knives and guns.
     */
    private static final float TILE_SCALE = 54f;
    private static final float TILE_YAW = -28f;
    private static final float TILE_PITCH = 12f;
    /**
     * A server message stays visible for 7000 ms after it arrives.
     */
    private static final long MSG_MS = 7000;

    /**
     * One row of the pick list. key is the type-prefixed id sent to the server, copy is this row's
     * index among identical owned items (0..n-1), and owned is the total count, which is used for
     * cases because one case row stands for every copy.
     */
    private record Pick(String key, String title, String sub, int color, int copy, int owned) {}
    /**
     * Another player on the connection list, together with the skin texture used to draw their
     * face.
     */
    private record Online(UUID id, String name, ResourceLocation skin) {}

    // ---- state ----
    private int mode = 0; // 0 skins, 1 knives, 2 cases, 3 music
    /**
     * Scroll offsets in pixels, kept between 0 and maxScroll for their list.
     */
    private float scrollPick = 0f, scrollPlayers = 0f;
    private String msg = "";
    private boolean msgOk = true;
    /**
     * Wall-clock time in milliseconds after which renderMessage stops drawing msg.
     */
    private long msgUntil = 0;
    /**
     * Drives the 20-tick check of online players and the 100-tick state refresh.
     */
    private int tickCount = 0;
    /**
     * Recap state seen by the last tick or onState; a change forces a rebuild because lobbyTop
     * shifts by 52 px and moves every player row and button.
     */
    private boolean recapShown = false;
    /**
     * Sorted player names joined with '|', stored at each rebuild and compared against on later
     * polls to detect joins and leaves.
     */
    private String onlineSignature = "";
    private final List<Pick> picks = new ArrayList<>();
    private final List<Online> online = new ArrayList<>();
    /**
     * One stack per offer key, built on first use; nothing in this class clears it, so empty
     * stacks for unknown keys are also kept.
     */
    private final Map<String, ItemStack> stackCache = new HashMap<>();

    // ---- layout (computed in init) ----
    private int pickX, pickW, giveX, getX, offW, panelTop, panelBottom, offersBottom;
    private int lobbyLeftW, lobbyRightX, lobbyRightW;

    public CsTradeScreen() {
        // Passes the translated title and this screen's tab index to the base screen.
        super(Component.m_237113_(CsLang.t("trade.title")), TAB_INDEX);
    }

    /** Adds the item to the offer when a trade session is active, then opens the trade screen. */
    public static void offerFromMenu(String key) {
        // The ADD is only sent during a session; outside a session the screen still opens and
        // shows the lobby.
        TradeStatePacket t = CsClientData.trade;
        if (t != null && t.inSession) {
            CsNetwork.CHANNEL.sendToServer(new TradeActionPacket(TradeActionPacket.ADD, key));
        }
        // A fresh screen is opened on each call, and its setup sends its own REFRESH for the
        // current trade state.
        Minecraft.m_91087_().m_91152_(new CsTradeScreen());
    }

    // ============================================================
    // Init / lifecycle
    // ============================================================

    @Override
    protected void m_7856_() {
        applyScale();
        // Geometry has to come before rebuildData, because the scroll clamps and row positions
        // read panelTop and panelBottom.
        computeGeometry();
        rebuildData();
        refreshWidgets();
        // Asks the server for the trade state, then for knives, inventory and cases, which the
        // pick lists are built from.
        send(TradeActionPacket.REFRESH, "");
        CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
        CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
        CsNetwork.CHANNEL.sendToServer(new RequestCasesPacket());
    }

    private void computeGeometry() {
        int margin = 20, gap = 14;
        panelTop = 86;
        // 20 px bottom margin; panelTop 86 leaves room above for the tabs, chips and message line.
        panelBottom = f_96544_ - 20;
        // session
        pickX = margin;
        pickW = 250;
        // Example for a width of 640: offW = (640 - 40 - 250 - 28) / 2 = 161, giveX = 284, getX =
        // 459, so the right panel ends at 620, which is width minus the margin.
        offW = (f_96543_ - margin * 2 - pickW - gap * 2) / 2;
        giveX = pickX + pickW + gap;
        getX = giveX + offW + gap;
        // Leaves CONFIRM_H plus an 8 px gap below the offer panels for the confirmation row.
        offersBottom = panelBottom - CONFIRM_H - 8;
        // lobby (vertical positions are computed at render time, below the recap band)
        lobbyLeftW = (int) ((f_96543_ - margin * 2 - gap) * 0.58f);
        lobbyRightX = margin + lobbyLeftW + gap;
        lobbyRightW = f_96543_ - margin - lobbyRightX;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        tickCount++;
        boolean recap = recapActive();
        // changed is computed before recapShown is overwritten, so both a band appearing and a
        // band expiring trigger one rebuild.
        boolean changed = recap != recapShown;
        recapShown = recap;
        // lobby: rebuild data and widgets only when the set of online players changed
        if (!session() && tickCount % 20 == 0) {
            String sig = onlineSignature();
            // rebuildData stores the new signature, so the same player change is detected only
            // once.
            if (!sig.equals(onlineSignature)) changed = true;
        }
        if (changed) {
            rebuildData();
            refreshWidgets();
        }
        if (tickCount % 100 == 0) send(TradeActionPacket.REFRESH, ""); // periodically re-request the trade state
    }

    /**
     * Unlike rebuildData, this includes the local player's own name; sorting makes the result
     * independent of list order, and there is an empty string when there is no connection.
     */
    private String onlineSignature() {
        Minecraft mc = Minecraft.m_91087_();
        StringBuilder sb = new StringBuilder();
        if (mc.m_91403_() != null) {
            List<String> names = new ArrayList<>();
            for (var info : mc.m_91403_().m_105142_()) names.add(info.m_105312_().getName());
            Collections.sort(names);
            for (String n : names) sb.append(n).append('|');
        }
        return sb.toString();
    }

    /** New state from the server (request/accept/cancel/etc). */
    public void onState(TradeStatePacket p) {
        // An empty msgKey leaves the current message in place until it expires.
        if (!p.msgKey.isEmpty()) {
            msg = CsLang.t(p.msgKey, p.msgArg);
            msgOk = p.ok;
            msgUntil = System.currentTimeMillis() + MSG_MS;
            // A completed trade plays the accept sound, any other failed action plays the invalid
            // sound, and other successful messages play nothing.
            if (p.msgKey.equals("trade.done")) SoundUtil.play("cs2lootbox:menu_accept");
            else if (!p.ok) SoundUtil.play("cs2lootbox:menu_invalid");
        }
        // Syncing recapShown here stops the next tick from seeing a change and rebuilding a second
        // time.
        recapShown = recapActive();
        rebuildData();
        refreshWidgets();
    }

    /** Inventories changed — refresh pickables. */
    public void onDataUpdated() {
        rebuildData();
        refreshWidgets();
    }

    // ============================================================
    // Data helpers
    // ============================================================

    private static boolean session() {
        // A null trade state counts as no session, so the lobby is shown.
        TradeStatePacket t = CsClientData.trade;
        return t != null && t.inSession;
    }

    private static boolean recapActive() {
        // tradeRecapUntil is a wall-clock time in milliseconds; until then the lobby draws the
        // recap band and is pushed down.
        return System.currentTimeMillis() < CsClientData.tradeRecapUntil;
    }

    private static void send(int action, String arg) {
        CsNetwork.CHANNEL.sendToServer(new TradeActionPacket(action, arg));
    }

    // All knife tiers share one accent color.
    private static int rarityColor(int unlockRank) { return CsKnifeCatalog.GOLD; }

    /** Display name for an offer key (used by the recap too). */
    private static String nameOf(String key) {
        // Keys are a two-character prefix plus an id: c: case, m: music kit, k: knife, and any
        // other prefix is treated as a skin. Each branch falls back to the bare id when the
        // catalog has no entry. Case names follow CsLang.russian().
        if (key.startsWith("c:")) {
            CsCaseCatalog.Case c = CsCaseCatalog.byId(key.substring(2));
            return c == null ? key.substring(2) : (CsLang.russian() ? c.nameRu() : c.nameEn());
        }
        if (key.startsWith("m:")) {
            CsMusicCatalog.Kit m = CsMusicCatalog.byId(key.substring(2));
            return m != null ? m.name() : key.substring(2);
        }
        if (key.startsWith("k:")) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(key.substring(2));
            return k != null ? k.name : key.substring(2);
        }
        CsSkinCatalog.Skin s = CsSkinLookup.skin(key.substring(2));
        return s != null ? s.name() : key.substring(2);
    }

    private static final int CASE_COLOR = 0xFFFFAE39;
    private static final int MUSIC_COLOR = 0xFF4B69FF;

    /**
     * Uses the same prefix dispatch as nameOf; knives and skins missing from the catalogs get a
     * fixed fallback color.
     */
    private static int colorOf(String key) {
        if (key.startsWith("c:")) return CASE_COLOR;
        if (key.startsWith("m:")) return MUSIC_COLOR;
        if (key.startsWith("k:")) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(key.substring(2));
            return k != null ? rarityColor(k.unlockRank) : 0xFFB0C3D9;
        }
        CsSkinCatalog.Skin s = CsSkinLookup.skin(key.substring(2));
        return s != null ? s.color() : 0xFFB0C3D9;
    }

    private ItemStack stackFor(String key) {
        // Case keys map to a registry id in the kubejs namespace, for example "c:alpha" becomes
        // kubejs:alpha_case. A missing entry, or an entry equal to the registry's empty item,
        // gives an empty stack, which makes drawTile skip the model.
        return stackCache.computeIfAbsent(key, k -> {
            if (k.startsWith("c:")) {
                Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", k.substring(2) + "_case"));
                return it != null && it != Items.f_41852_ ? new ItemStack(it) : ItemStack.f_41583_;
            }
            if (k.startsWith("m:")) return ItemStack.f_41583_; // music tile draws no model
            if (k.startsWith("k:")) return SkinStacks.knife(k.substring(2));
            CsSkinCatalog.Gun g = CsSkinLookup.gun(k.substring(2));
            CsSkinCatalog.Skin s = CsSkinLookup.skin(k.substring(2));
            // A skin preview needs both its gun and its skin to resolve; otherwise the stack is
            // empty.
            return (g != null && s != null) ? SkinStacks.preview(g, s) : ItemStack.f_41583_;
        });
    }

    private void rebuildData() {
        Minecraft mc = Minecraft.m_91087_();
        // Rebuilt from the connection's player list each time; the local player is skipped so they
        // cannot request a trade with themselves.
        online.clear();
        if (mc.m_91403_() != null && mc.f_91074_ != null) {
            for (var info : mc.m_91403_().m_105142_()) {
                java.util.UUID id = info.m_105312_().getId();
                if (id.equals(mc.f_91074_.m_20148_())) continue; // not yourself
                online.add(new Online(id, info.m_105312_().getName(), info.m_105337_()));
            }
            // Case-insensitive name order, which the scroll offset, row drawing and Request
            // buttons all index into.
            online.sort(Comparator.comparing(o -> o.name().toLowerCase(Locale.ROOT)));
        }
        // Records the signature this rebuild used, so tick polls compare against it.
        onlineSignature = onlineSignature();
        picks.clear();
        // One Pick per owned copy, all with the same key: two copies of a skin give rows with copy
        // 0 and copy 1.
        if (mode == 0) {
            for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS)
                for (CsSkinCatalog.Skin sk : g.skins()) {
                    int n = CsClientData.skinCount(sk.id());
                    for (int c = 0; c < n; c++)
                        picks.add(new Pick("s:" + sk.id(), sk.name(), g.label(), sk.color(), c, 1));
                }
        } else if (mode == 3) {
            for (CsMusicCatalog.Kit k : CsMusicCatalog.KITS) {
                if (k.id().equals("valve_cs2_01")) continue; // this kit is excluded from trading
                int n = CsClientData.musicCount(k.id());
                for (int c = 0; c < n; c++)
                    picks.add(new Pick("m:" + k.id(), k.name(), CsLang.t("trade.music"), MUSIC_COLOR, c, 1));
            }
        } else if (mode == 2) {
            // Cases are listed in catalog order, with one row per case that has a positive count.
            for (CsCaseCatalog.Case c : CsCaseCatalog.CASES) {
                for (CasesDataPacket.Entry e : CsClientData.cases) {
                    if (!e.caseId().equals(c.id())) continue;
                    // Keyless cases count every case held in the vault and inventory. Other cases
                    // are limited by keys: 3 vault + 2 inventory cases with 2 keys in total gives
                    // 2.
                    int total = CsCaseCatalog.keyless(c.id())
                            ? e.vaultCases() + e.invCases()
                            : Math.min(e.vaultCases() + e.invCases(), e.vaultKeys() + e.invKeys());
                    // A single row with copy 0 and owned set to the total; onPick and PickRow
                    // treat case rows by count instead of by copy.
                    if (total > 0) picks.add(new Pick("c:" + c.id(), nameOf("c:" + c.id()),
                            CsLang.t("trade.caseKey"), CASE_COLOR, 0, total));
                }
            }
        } else {
            // Only unlocked knives whose unlockRank is above the player's current rank index are
            // listed: at rank index 3, a knife with unlockRank 3 is skipped and one with 4 is
            // shown. Mode 1 and any unhandled mode value land here.
            int rankIdx = CsKnifeCatalog.rankIndex(CsClientData.rankPoints);
            for (CsKnifeCatalog.Knife k : CsKnifeCatalog.ALL) {
                if (!CsClientData.unlockedKnives.contains(k.id) || k.unlockRank <= rankIdx) continue;
                picks.add(new Pick("k:" + k.id, k.name, CsLang.t("knife.prefix") + k.group, rarityColor(k.unlockRank), 0, 1));
            }
        }
        // Scrolling is re-clamped because the list may have shrunk: 10 picks are 300 px of rows,
        // so a 200 px view allows an offset of at most 100.
        scrollPick = Math.max(0, Math.min(maxScroll(picks.size(), pickRowsBottom() - pickRowsTop()), scrollPick));
        scrollPlayers = Math.max(0, Math.min(maxScroll(online.size(), playerRowsBottom() - playerRowsTop()), scrollPlayers));
    }

    /**
     * Returns 0 when all rows fit in the view.
     */
    private static float maxScroll(int count, int viewH) { return Math.max(0, count * ROW_H - viewH); }

    // ---- derived y positions (recap band + scroll views) ----
    private int pickRowsTop() { return panelTop + HEADER_H; }
    private int pickRowsBottom() { return panelBottom - 4; }

    // lobby starts below the recap band; the right column splits 60/40 between incoming and outgoing
    private int lobbyTop() { return 84 + (recapActive() ? 52 : 0); }
    private int lobbyBottom() { return f_96544_ - 20; }
    private int playerRowsTop() { return lobbyTop() + HEADER_H; }
    private int playerRowsBottom() { return lobbyBottom() - 4; }
    /**
     * Example with top 84 and bottom 460: 84 + 376 * 6 / 10 = 309, which is where the outgoing
     * panel begins.
     */
    private int split() { return lobbyTop() + (lobbyBottom() - lobbyTop()) * 6 / 10; }

    /**
     * Two tiles per row, with 8 px padding on each side and TILE_GAP between them: offW 161 gives
     * (161 - 16 - 6) / 2 = 69.
     */
    private int tileW() { return (offW - 16 - TILE_GAP) / 2; }
    /**
     * i % 2 picks the column and i / 2 picks the row, so tile 3 sits in column 1 of row 1.
     */
    private int tileX(int panelX, int i) { return panelX + 8 + (i % 2) * (tileW() + TILE_GAP); }
    private int tileY(int i) { return panelTop + HEADER_H + 4 + (i / 2) * (TILE_H + TILE_GAP); }

    // ---- widgets ----

    private void refreshWidgets() {
        // The widget set is rebuilt from scratch each time for the current view, which is why
        // every state, data, mode or scroll change calls this.
        m_169413_();
        addTabs();
        TradeStatePacket t = CsClientData.trade;
        if (t != null && t.inSession) {
            // Mode chips above the pick column; the current mode is passed as the selection and
            // clicks go to onMode.
            addChips(pickX, pickW, 58, List.of(CsLang.t("trade.chip.skins"),
                    CsLang.t("trade.chip.knives"), CsLang.t("trade.chip.cases"),
                    CsLang.t("trade.chip.music")), mode, this::onMode);
            for (int i = 0; i < picks.size(); i++) {
                int y = pickRowsTop() + i * ROW_H - (int) scrollPick;
                // Only rows that overlap the visible band get a widget, so scrolling must call
                // refreshWidgets to create the newly visible ones.
                if (y + ROW_H < pickRowsTop() || y > pickRowsBottom()) continue;
                m_142416_(new PickRow(pickX + 4, y, pickW - 8, picks.get(i)));
            }
            addConfirmButtons(t);
        } else {
            addLobbyButtons(t);
        }
    }

    private void onMode(int index) {
        // Clicking the chip that is already selected does nothing.
        if (index == mode) return;
        SoundUtil.play("cs2lootbox:buttonclick");
        mode = index;
        // Scroll resets because the new list has different contents and length.
        scrollPick = 0f;
        rebuildData();
        refreshWidgets();
    }

    private void addConfirmButtons(TradeStatePacket t) {
        int areaW = (getX + offW) - giveX;
        // The buttons span both offer panels and sit 32 px into the confirm row, below the status
        // and hint text that renderSession draws at y0 + 7 and y0 + 19.
        int by = offersBottom + 8 + 32;
        int bw = (areaW - 8) / 2;
        boolean mineConf = t.myConfirmed;
        int total = t.mine.size() + t.theirs.size();
        // The supplier is true when already confirmed, so the player can unconfirm, or when either
        // side has offered at least one item. Its captured values come from the packet at build
        // time and stay current because onState rebuilds the widgets.
        m_142416_(new CsActionButton(giveX, by, bw, 30,
                Component.m_237113_(CsLang.t(mineConf ? "trade.unconfirm" : "trade.confirm")), !mineConf,
                () -> mineConf || total > 0, b -> {
            SoundUtil.play(mineConf ? "cs2lootbox:buttonclick" : "cs2lootbox:menu_accept");
            send(mineConf ? TradeActionPacket.UNCONFIRM : TradeActionPacket.CONFIRM, "");
        }));
        m_142416_(new CsActionButton(giveX + bw + 8, by, bw, 30,
                Component.m_237113_(CsLang.t("trade.cancel")), false,
                () -> true, b -> {
            SoundUtil.play("cs2lootbox:buttonclick");
            send(TradeActionPacket.CANCEL, "");
        }));
    }

    private void addLobbyButtons(TradeStatePacket t) {
        // With no trade state, both request lists are empty and only Request buttons are added.
        List<TradeStatePacket.Person> outgoing = t == null ? List.of() : t.outgoing;
        List<TradeStatePacket.Person> incoming = t == null ? List.of() : t.incoming;
        int bw = 100;
        // online rows: Request / Sent
        for (int i = 0; i < online.size(); i++) {
            Online o = online.get(i);
            int y = playerRowsTop() + i * ROW_H - (int) scrollPlayers;
            if (y + ROW_H < playerRowsTop() || y > playerRowsBottom()) continue;
            // A player with an outgoing request gets the "sent" label, and its supplier returns
            // false.
            boolean pending = outgoing.stream().anyMatch(p -> p.id().equals(o.id()));
            // Aligned to the right edge of the players panel, 8 px in from the side.
            m_142416_(new CsActionButton(20 + lobbyLeftW - 8 - bw, y + 3, bw, 20,
                    Component.m_237113_(CsLang.t(pending ? "trade.btn.sent" : "trade.btn.request")), !pending,
                    () -> !pending, b -> {
                SoundUtil.play("cs2lootbox:menu_accept");
                send(TradeActionPacket.REQUEST, o.id().toString());
            }));
        }
        // incoming rows (only those that fit above the outgoing panel)
        int inRows = Math.max(0, (split() - 6 - lobbyTop() - HEADER_H) / ROW_H);
        for (int i = 0; i < Math.min(inRows, incoming.size()); i++) {
            TradeStatePacket.Person r = incoming.get(i);
            int y = lobbyTop() + HEADER_H + i * ROW_H;
            // Decline sits at the right edge and accept 4 px to its left, each 76 px wide.
            int declineX = lobbyRightX + lobbyRightW - 8 - 76;
            int acceptX = declineX - 4 - 76;
            m_142416_(new CsActionButton(acceptX, y + 3, 76, 20, Component.m_237113_(CsLang.t("trade.btn.accept")), true,
                    () -> true, b -> {
                SoundUtil.play("cs2lootbox:menu_accept");
                send(TradeActionPacket.ACCEPT, r.id().toString());
            }));
            m_142416_(new CsActionButton(declineX, y + 3, 76, 20, Component.m_237113_(CsLang.t("trade.btn.decline")), false,
                    () -> true, b -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                send(TradeActionPacket.DECLINE, r.id().toString());
            }));
        }
        // outgoing rows
        int outRows = Math.max(0, (lobbyBottom() - split() - HEADER_H) / ROW_H);
        for (int i = 0; i < Math.min(outRows, outgoing.size()); i++) {
            TradeStatePacket.Person r = outgoing.get(i);
            int y = split() + HEADER_H + i * ROW_H;
            m_142416_(new CsActionButton(lobbyRightX + lobbyRightW - 8 - 90, y + 3, 90, 20,
                    Component.m_237113_(CsLang.t("trade.btn.cancelReq")), false, () -> true, b -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                send(TradeActionPacket.CANCEL_REQUEST, r.id().toString());
            }));
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolls only while the pointer is over the active list. One wheel notch moves one row, a
        // positive delta lowers the offset, and the widgets are rebuilt to match.
        if (session()) {
            if (mouseX >= pickX && mouseX <= pickX + pickW && mouseY >= pickRowsTop() && mouseY <= pickRowsBottom()) {
                scrollPick = Math.max(0, Math.min(maxScroll(picks.size(), pickRowsBottom() - pickRowsTop()),
                        scrollPick - (float) (delta * ROW_H)));
                refreshWidgets();
                return true;
            }
        } else {
            if (mouseX >= 20 && mouseX <= 20 + lobbyLeftW && mouseY >= playerRowsTop() && mouseY <= playerRowsBottom()) {
                scrollPlayers = Math.max(0, Math.min(maxScroll(online.size(), playerRowsBottom() - playerRowsTop()),
                        scrollPlayers - (float) (delta * ROW_H)));
                refreshWidgets();
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        TradeStatePacket t = CsClientData.trade;
        // Offer tiles are drawn and are not widgets, so left clicks on them are hit-tested here
        // with the same tileX/tileY/tileW as drawTile.
        if (button == 0 && t != null && t.inSession) {
            for (int i = 0; i < t.mine.size(); i++) {
                int x = tileX(giveX, i), y = tileY(i);
                if (mouseX >= x && mouseX <= x + tileW() && mouseY >= y && mouseY <= y + TILE_H) {
                    SoundUtil.play("cs2lootbox:buttonclick");
                    // Sends the tile's key rather than its slot index.
                    send(TradeActionPacket.REMOVE, t.mine.get(i));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void onPick(Pick pick) {
        TradeStatePacket t = CsClientData.trade;
        if (t == null || !t.inSession) return;
        SoundUtil.play("cs2lootbox:buttonclick");
        // The number of copies of this key already in my offer.
        int offeredCount = Collections.frequency(t.mine, pick.key());
        if (pick.key().startsWith("c:")) {
            // cases: each click offers one more, up to the owned count
            if (offeredCount < pick.owned())
                send(TradeActionPacket.ADD, pick.key());
            // Case rows never send REMOVE; an offered case is taken back by clicking its tile.
            return;
        }
        // A row counts as offered when copy < offeredCount. With 3 copies and 2 offered, rows 0
        // and 1 are marked: clicking row 1 removes one copy and clicking row 2 adds one, so the
        // marks always fill from the first copy.
        if (pick.copy() < offeredCount) {
            send(TradeActionPacket.REMOVE, pick.key()); // offered already → click to unmark
        } else {
            send(TradeActionPacket.ADD, pick.key());
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    // ============================================================
    // Render
    // ============================================================

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The body and the current view are drawn first, then the message and bar, and the
        // superclass call comes last so the widgets land on top of the panels.
        renderBody(gfx);
        if (session()) {
            renderSession(gfx, mouseX, mouseY);
        } else {
            renderLobby(gfx);
        }
        renderMessage(gfx);
        renderBar(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Fills the panel background and draws its header in bold white, cut to the panel width minus
     * 16.
     */
    private void panel(GuiGraphics gfx, int x, int y, int w, int h, String header) {
        gfx.m_280509_(x, y, x + w, y + h, PANEL_BG);
        gfx.m_280614_(f_96547_, Component.m_237113_(f_96547_.m_92834_(header, w - 16)).m_130940_(
                net.minecraft.ChatFormatting.BOLD), x + 8, y + 7, 0xFFFFFFFF, false);
    }

    private void renderMessage(GuiGraphics gfx) {
        if (System.currentTimeMillis() >= msgUntil || msg.isEmpty()) return;
        // The message sits at y 63; in a session it lines up with the give panel, otherwise with
        // the left margin.
        int x = session() ? giveX : 20;
        String text = f_96547_.m_92834_(msg, f_96543_ - x - 20);
        gfx.m_280614_(f_96547_, Component.m_237113_(text).m_130940_(net.minecraft.ChatFormatting.BOLD), x, 63,
                msgOk ? GREEN : RED, false);
    }

    /** Lobby: online players plus incoming and outgoing requests. */
    private void renderLobby(GuiGraphics gfx) {
        TradeStatePacket t = CsClientData.trade;
        int top = lobbyTop(), bottom = lobbyBottom();
        if (recapActive()) drawRecap(gfx); // inside lobbyTop()'s band — nothing overlaps

        panel(gfx, 20, top, lobbyLeftW, bottom - top,
                CsLang.t("trade.players") + " (" + online.size() + ")");
        // Centered placeholder text when no other players are online.
        if (online.isEmpty()) {
            String text = f_96547_.m_92834_(CsLang.t("trade.noPlayers"), lobbyLeftW - 16);
            gfx.m_280653_(f_96547_, Component.m_237113_(text), 20 + lobbyLeftW / 2,
                    top + (bottom - top) / 2, TEXT_MUTED);
        }
        // Clips player rows to the list band so partly scrolled rows are cut off; the clip ends
        // after the loop.
        CsScaledScreen.scissor(gfx, 20, playerRowsTop(), 20 + lobbyLeftW, playerRowsBottom());
        for (int i = 0; i < online.size(); i++) {
            int y = playerRowsTop() + i * ROW_H - (int) scrollPlayers;
            if (y + ROW_H < playerRowsTop() || y > playerRowsBottom()) continue;
            Online o = online.get(i);
            // 112 px reserved on the right keeps names clear of the 100 px Request button and its
            // margin.
            drawPersonRow(gfx, 24, y, lobbyLeftW - 8, o.name(), o.skin(), 112);
        }
        gfx.m_280618_();

        int split = split();
        List<TradeStatePacket.Person> incoming = t == null ? List.of() : t.incoming;
        List<TradeStatePacket.Person> outgoing = t == null ? List.of() : t.outgoing;
        // incoming
        panel(gfx, lobbyRightX, top, lobbyRightW, split - 6 - top, CsLang.t("trade.incoming.hdr"));
        if (incoming.isEmpty())
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("trade.none")), lobbyRightX + lobbyRightW / 2,
                    top + HEADER_H + 10, TEXT_MUTED);
        // Same formula as addLobbyButtons, so drawn rows and their buttons match.
        int inRows = Math.max(0, (split - 6 - top - HEADER_H) / ROW_H);
        for (int i = 0; i < Math.min(inRows, incoming.size()); i++) {
            TradeStatePacket.Person r = incoming.get(i);
            // 164 px reserved for the accept and decline buttons (76 + 4 + 76 plus margin).
            drawPersonRow(gfx, lobbyRightX + 4, top + HEADER_H + i * ROW_H, lobbyRightW - 8, r.name(),
                    skinOf(r.id()), 164);
        }
        // outgoing
        panel(gfx, lobbyRightX, split, lobbyRightW, bottom - split, CsLang.t("trade.outgoing.hdr"));
        if (outgoing.isEmpty())
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("trade.none")), lobbyRightX + lobbyRightW / 2,
                    split + HEADER_H + 10, TEXT_MUTED);
        int outRows = Math.max(0, (bottom - split - HEADER_H) / ROW_H);
        for (int i = 0; i < Math.min(outRows, outgoing.size()); i++) {
            TradeStatePacket.Person r = outgoing.get(i);
            // 98 px reserved for the 90 px cancel-request button plus its margin.
            drawPersonRow(gfx, lobbyRightX + 4, split + HEADER_H + i * ROW_H, lobbyRightW - 8, r.name(),
                    skinOf(r.id()), 98);
        }
    }

    /**
     * Requesters who are not in the online list get null, and their row is drawn without a face.
     */
    private ResourceLocation skinOf(UUID id) {
        for (Online o : online) if (o.id().equals(id)) return o.skin();
        return null;
    }

    private void drawPersonRow(GuiGraphics gfx, int x, int y, int w, String name, ResourceLocation skin, int reserveRight) {
        gfx.m_280509_(x, y, x + w, y + ROW_H - 3, 0xFF24262B);
        // Without a skin, the name starts 8 px in; with a face, it starts 34 px in, after the 20
        // px head.
        int tx = x + 8;
        if (skin != null) {
            PlayerFaceRenderer.m_280354_(gfx, skin, x + 6, y + 3, 20);
            tx = x + 34;
        }
        // Name width is the row width minus the text offset, the reserved right area and an 8 px
        // margin.
        String text = f_96547_.m_92834_(name, w - (tx - x) - reserveRight - 8);
        gfx.m_280614_(f_96547_, Component.m_237113_(text).m_130940_(net.minecraft.ChatFormatting.BOLD), tx, y + 9, 0xFFFFFFFF, false);
    }

    private void drawRecap(GuiGraphics gfx) {
        // The 46 px band at y 80 fits inside the 52 px that lobbyTop adds while the recap is
        // active.
        int x = 20, y = 80, w = f_96543_ - 40;
        gfx.m_280509_(x, y, x + w, y + 46, 0x66227744);
        gfx.m_280509_(x, y, x + 3, y + 46, GREEN);
        gfx.m_280614_(f_96547_, Component.m_237113_(CsLang.t("trade.recap.title")).m_130940_(
                net.minecraft.ChatFormatting.BOLD), x + 10, y + 5, GREEN, false);
        String got = f_96547_.m_92834_(CsLang.t("trade.recap.got", joinNames(CsClientData.tradeRecapGot)), w - 20);
        String gave = f_96547_.m_92834_(CsLang.t("trade.recap.gave", joinNames(CsClientData.tradeRecapGave)), w - 20);
        gfx.m_280614_(f_96547_, Component.m_237113_(got), x + 10, y + 18, 0xFFFFFFFF, false);
        gfx.m_280614_(f_96547_, Component.m_237113_(gave), x + 10, y + 31, TEXT_MUTED, false);
    }

    private static String joinNames(List<String> keys) {
        // An empty key list shows the "nothing" text instead of an empty join.
        if (keys.isEmpty()) return CsLang.t("trade.recap.nothing");
        List<String> names = new ArrayList<>();
        for (String k : keys) names.add(nameOf(k));
        return String.join(", ", names);
    }

    /** Session: my pickable inventory + the two offer slots + confirm row. */
    private void renderSession(GuiGraphics gfx, int mouseX, int mouseY) {
        TradeStatePacket t = CsClientData.trade;
        // Guards against the state disappearing between the session check and this call.
        if (t == null) return;
        // left: my inventory to pick from
        panel(gfx, pickX, panelTop, pickW, panelBottom - panelTop, CsLang.t("trade.mine.hdr"));
        // The placeholder text depends on the current mode.
        if (picks.isEmpty()) {
            String text = f_96547_.m_92834_(CsLang.t(mode == 0 ? "trade.empty.skins"
                    : mode == 1 ? "trade.empty.knives" : mode == 3 ? "trade.empty.music" : "trade.empty.cases"),
                    pickW - 16);
            gfx.m_280653_(f_96547_, Component.m_237113_(text), pickX + pickW / 2, panelTop + (panelBottom - panelTop) / 2, TEXT_MUTED);
        }
        // two offer panels
        panel(gfx, giveX, panelTop, offW, offersBottom - panelTop,
                CsLang.t("trade.offer.give", t.mine.size(), MAX_ITEMS));
        panel(gfx, getX, panelTop, offW, offersBottom - panelTop,
                CsLang.t("trade.offer.get", t.partnerName, t.theirs.size(), MAX_ITEMS));
        // All MAX_ITEMS slots are drawn in each panel; filled slots take keys in offer order and
        // the rest show a hint.
        for (int i = 0; i < MAX_ITEMS; i++) {
            drawTile(gfx, tileX(giveX, i), tileY(i), i < t.mine.size() ? t.mine.get(i) : null, true,
                    CsLang.t("trade.slot.hint"), mouseX, mouseY);
            drawTile(gfx, tileX(getX, i), tileY(i), i < t.theirs.size() ? t.theirs.get(i) : null, false,
                    CsLang.t("trade.slot.wait"), mouseX, mouseY);
        }
        // confirmation status row
        int x0 = giveX, x1 = getX + offW, y0 = offersBottom + 8;
        gfx.m_280509_(x0, y0, x1, panelBottom, PANEL_BG);
        String you = CsLang.t("trade.you") + ": " + CsLang.t(t.myConfirmed ? "trade.state.ready" : "trade.state.wait");
        String partner = t.partnerName + ": " + CsLang.t(t.theirConfirmed ? "trade.state.ready" : "trade.state.wait");
        gfx.m_280614_(f_96547_, Component.m_237113_(you).m_130940_(net.minecraft.ChatFormatting.BOLD),
                x0 + 10, y0 + 7, t.myConfirmed ? GREEN : TEXT_MUTED, false);
        // The partner's status is right-aligned using its measured width.
        int pw = f_96547_.m_92895_(partner);
        gfx.m_280614_(f_96547_, Component.m_237113_(partner).m_130940_(net.minecraft.ChatFormatting.BOLD),
                x1 - 10 - pw, y0 + 7, t.theirConfirmed ? GREEN : TEXT_MUTED, false);
        // The hint turns green only when the partner has confirmed and the player has not.
        boolean partnerReady = t.theirConfirmed && !t.myConfirmed;
        String hint = partnerReady ? CsLang.t("trade.hint.partnerReady", t.partnerName)
                : CsLang.t("trade.hint.both");
        gfx.m_280653_(f_96547_, Component.m_237113_(f_96547_.m_92834_(hint, x1 - x0 - 20)),
                (x0 + x1) / 2, y0 + 19, partnerReady ? GREEN : TEXT_MUTED);
    }

    private void drawTile(GuiGraphics gfx, int x, int y, String key, boolean mine, String emptyHint, int mouseX, int mouseY) {
        int w = tileW();
        // Hover applies only to the player's own filled tiles, matching the removal check in the
        // click handler.
        boolean hover = mine && key != null && mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + TILE_H;
        if (key == null) {
            gfx.m_280509_(x, y, x + w, y + TILE_H, 0xFF24262B);
            gfx.m_280653_(f_96547_, Component.m_237113_(f_96547_.m_92834_(emptyHint, w - 10)), x + w / 2, y + TILE_H / 2 - 4, 0xFF5A5D64);
            return;
        }
        gfx.m_280024_(x, y, x + w, y + TILE_H, hover ? 0xFF74777E : 0xFF63666C, hover ? 0xFF53565C : 0xFF45474C);
        // A 3 px strip along the bottom edge in the item's color.
        gfx.m_280509_(x, y + TILE_H - 3, x + w, y + TILE_H, colorOf(key));
        ItemStack st = stackFor(key);
        // Music keys and unresolved items have empty stacks, so only the name is drawn.
        if (!st.m_41619_()) {
            float scale = TILE_SCALE, yaw = TILE_YAW, pitch = TILE_PITCH, roll = 0f, ox = 0f, oy = 0f;
            // Cases are drawn larger and turned 48 degrees more, with a negative pitch and a small
            // downward offset.
            if (key.startsWith("c:")) { scale = TILE_SCALE * 1.4f; yaw = TILE_YAW + 48f; pitch = -9f; oy = 0.18f; }
            else if (key.startsWith("k:")) {
                CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(key.substring(2));
                // Knives add their own yaw, pitch, roll and offsets to the base pose.
                if (k != null) { scale = TILE_SCALE * k.previewScale; yaw += k.yaw; pitch += k.pitch; roll = k.roll; ox = k.offX; oy = k.offY; }
            } else {
                CsSkinCatalog.Gun g = CsSkinLookup.gun(key.substring(2));
                if (g != null) scale = TILE_SCALE * g.previewScale();
            }
            // The model is clipped 16 px above the tile bottom so it does not cover the name text.
            CsScaledScreen.scissor(gfx, x, y, x + w, y + TILE_H - 16);
            SkinModelRenderer.render(gfx, st, x + w / 2f, y + 39f, 120f, scale, yaw, pitch, roll, ox, oy);
            gfx.m_280618_();
        }
        Font font = f_96547_;
        String name = font.m_92834_(nameOf(key), w - 8);
        gfx.m_280653_(font, Component.m_237113_(name).m_130940_(net.minecraft.ChatFormatting.BOLD),
                x + w / 2, y + TILE_H - 14, 0xFFFFFFFF);
        // Hovering one of the player's own tiles shows a small × box in the top-right corner,
        // marking it as removable.
        if (hover) gfx.m_280509_(x + w - 14, y + 2, x + w - 2, y + 14, 0xCC000000);
        if (hover) gfx.m_280653_(font, Component.m_237113_("×"), x + w - 8, y + 4, 0xFFFFFFFF);
    }

    // ---- widgets ----

    private class PickRow extends Button {
        /**
         * The row's data, read again on every draw against the live trade state.
         */
        private final Pick pick;

        PickRow(int x, int y, int w, Pick pick) {
            // Clicks go to onPick; the row is ROW_H - 3 tall, leaving the gap between rows.
            super(x, y, w, ROW_H - 3, Component.m_237113_(pick.title()),
                    b -> onPick(pick), f_252438_);
            this.pick = pick;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Ignores clicks outside the visible list band, so a row partly hidden under the
            // header or chips does not react.
            if (mouseY < pickRowsTop() || mouseY > pickRowsBottom()) return false;
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.m_91087_().f_91062_;
            TradeStatePacket t = CsClientData.trade;
            // Read from the live state on each draw, so marks update without waiting for the row
            // to be rebuilt.
            int offeredCount = t == null ? 0 : Collections.frequency(t.mine, pick.key());
            boolean isCase = pick.key().startsWith("c:");
            // Uses the same offered rule as onPick: cases by count, other items by copy index.
            boolean offered = isCase ? offeredCount > 0 : pick.copy() < offeredCount;
            boolean hovered = m_274382_() && mouseY >= pickRowsTop() && mouseY <= pickRowsBottom();
            // Clips to the list band (4 px wider than the row) so rows scrolled partly out of view
            // are cut off.
            CsScaledScreen.scissor(gfx, m_252754_() - 4, pickRowsTop(), m_252754_() + f_93618_ + 4, pickRowsBottom());
            int bg = offered ? 0xFF2B3D33 : (hovered ? 0xFF30333A : 0xFF24262B);
            gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
            if (offered) {
                // A one-pixel green border on all four sides marks an offered row.
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, GREEN);
                gfx.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, GREEN);
                gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + 1, m_252907_() + f_93619_, GREEN);
                gfx.m_280509_(m_252754_() + f_93618_ - 1, m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, GREEN);
            }
            gfx.m_280509_(m_252754_(), m_252907_(), m_252754_() + 3, m_252907_() + f_93619_, pick.color());
            int textW = f_93618_ - 20;
            String title = font.m_92834_(pick.title(), textW);
            String subText = offered ? ("✓ " + CsLang.t("trade.offered")) : pick.sub();
            // cases show how many are offered vs owned; other items are one row per copy
            if (isCase) subText = offered ? subText + " ×" + offeredCount + " / ×" + pick.owned()
                    : subText + "  ×" + pick.owned();
            String sub = font.m_92834_(subText, textW);
            gfx.m_280614_(font, Component.m_237113_(title).m_130940_(net.minecraft.ChatFormatting.BOLD),
                    m_252754_() + 8, m_252907_() + 4, 0xFFFFFFFF, false);
            gfx.m_280614_(font, Component.m_237113_(sub), m_252754_() + 8, m_252907_() + 15,
                    offered ? GREEN : TEXT_MUTED, false);
            gfx.m_280618_();
        }
    }
}
