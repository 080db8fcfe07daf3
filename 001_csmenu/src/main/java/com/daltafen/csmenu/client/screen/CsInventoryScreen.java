/*
 * Turns the client-side state in CsClientData into a scrollable, filterable grid of tiles and lets
 * the player act on them. Tiles cover owned skins (one per copy), cases, keys, music kits, earned
 * medals and one default tile per gun. rebuildItems fills the items list from the type, rarity and
 * gun chip sets and the cyclic sort mode. refreshGrid then recreates every widget, with tile
 * buttons only for rows inside the viewport, so a scroll, filter, sort, equip or data update must
 * end in refreshGrid, after rebuildItems whenever the content may change. Equip clicks replace the
 * shared CsClientData value at once and send a packet; a case click or a right click on an
 * equippable tile opens a context menu, which the click handler consumes before any widget sees
 * the click.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMusic;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsContractRules;
import com.daltafen.csmenu.data.CsMedalCatalog;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.EquipMusicKitPacket;
import com.daltafen.csmenu.network.EquipSkinPacket;
import com.daltafen.csmenu.network.OpenCasePacket;
import com.daltafen.csmenu.network.RequestCasesPacket;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.SeenSkinPacket;
import com.daltafen.csmenu.network.ServiceActionPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Инвентарь: чипы-фильтры + сортировка, двухстрочная подпись,
 *  подсветка надетого, анимация появления, ПКМ-меню. */
public class CsInventoryScreen extends CsBaseScreen {

    private static final int BOX_TOP = 0xFF63666C;
    private static final int BOX_BOTTOM = 0xFF45474C;
    private static final int BOX_TOP_HOVER = 0xFF75787F;
    private static final int BOX_BOTTOM_HOVER = 0xFF55575D;
    private static final int TILE_BORDER_SELECTED = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int DEFAULT_COLOR = 0xFFB0C3D9;
    private static final int CASE_COLOR = 0xFFFFAE39;
    private static final int KEY_COLOR = 0xFFB0C3D9;
    private static final int MUSIC_COLOR = 0xFF5AB0E8;
    /** Высота обложки музыкального кита на плашке. */
    private static final float COVER_H = 64f;
    /**
     * Each tile is 128×116: the top BOX_H (86) pixels are the gradient box holding the model or
     * icon, and the area below holds two text lines, drawn at BOX_H+7 and BOX_H+19.
     */
    private static final int TILE_W = 128, TILE_H = 116;
    private static final int BOX_H = 86;
    /**
     * TILE_SCALE is multiplied by the gun's own previewScale when a skin or default model is
     * drawn, so each gun can be scaled on its own.
     */
    private static final float TILE_SCALE = 58f;
    private static final float TILE_YAW = -28f, TILE_PITCH = 12f;
    /**
     * The case yaw, pitch and scale, plus CASE_OFF_Y as the final argument, go only to the CASE
     * branch of SkinModelRenderer.render in the tile button.
     */
    private static final float CASE_SCALE = 82f, CASE_YAW = 20f, CASE_PITCH = -9f;
    private static final float CASE_OFF_Y = 0.18f;
    /**
     * A key is drawn as its 16‑pixel item icon scaled by this factor, so it covers 16 × 4 = 64
     * pixels centred on the box.
     */
    private static final float KEY_ICON_SCALE = 4f;
    /**
     * GAP spaces both columns and rows; MARGIN_X is kept free on each side when the initialisation
     * code works out how many columns fit.
     */
    private static final int GAP = 12, GRID_PAD_TOP = 4, MARGIN_X = 20;
    private static final int NEW_BG = 0xFF2FA84F, BOTTOM_MARGIN = 20;
    private static final int MENU_W = 200, MENU_OPT_H = 24;
    /**
     * These values are also list positions in the type chip row of layoutFilterPanel, since
     * addToggleRow hands back the label index, so the label order there must match these numbers.
     */
    private static final int TYPE_SKINS = 0, TYPE_CASES = 1, TYPE_KEYS = 2, TYPE_MUSIC = 3, TYPE_MEDALS = 4;
    private static final int PANEL_PAD = 16, PANEL_MAX_W = 760;
    /**
     * sortMode cycles through 0..SORT_COUNT-1 in onSort, and the mode number is appended to
     * "sort." to form the chip's language key.
     */
    private static final int SORT_NEW = 0, SORT_RARITY = 1, SORT_GUN = 2, SORT_COUNT = 3;

    /**
     * The kind decides which GridItem fields are filled, which click and menu behaviour apply and
     * how the tile is drawn.
     */
    private enum Kind { DEFAULT, SKIN, CASE, KEY, MUSIC, MEDAL }

    /**
     * Fields a kind does not use are null: DEFAULT fills gun and stack; SKIN fills gun, skin and
     * copy (which owned duplicate, from 0); CASE and KEY fill box, count and stack; MUSIC fills
     * kit; MEDAL fills medal. count is 1 except for cases and keys.
     */
    private record GridItem(Kind kind, CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin, int copy,
                            CsCaseCatalog.Case box, int count, ItemStack stack, int color,
                            CsMusicCatalog.Kit kit, CsMedalCatalog.Medal medal) {
        // Всё, кроме медали.
        GridItem(Kind kind, CsSkinCatalog.Gun gun, CsSkinCatalog.Skin skin, int copy,
                 CsCaseCatalog.Case box, int count, ItemStack stack, int color, CsMusicCatalog.Kit kit) {
            // Every kind except MEDAL is built through this shorter form, which passes null for
            // the medal.
            this(kind, gun, skin, copy, box, count, stack, color, kit, null);
        }
    }

    /**
     * labelKey is a language key; a disabled option is drawn grey, and clicking it closes the menu
     * without running the action.
     */
    private record MenuOpt(String labelKey, boolean enabled, Runnable action) {}

    /**
     * The tile buttons and menu actions capture positions in this list, which is why each rebuild
     * is followed by refreshGrid, so no button keeps an index from an older list.
     */
    private final List<GridItem> items = new ArrayList<>();
    /**
     * Keyed by case id plus suffix. An empty stack is cached as well, so the registry is asked
     * only once per key for as long as the screen exists.
     */
    private final Map<String, ItemStack> boxStacks = new HashMap<>();
    /** Плейсхолдер для кита без обложки. */
    private static final net.minecraft.resources.ResourceLocation MUSIC_ICON =
            new net.minecraft.resources.ResourceLocation("csmenu", "textures/item/music_kit.png");
    /** id кита → есть ли настоящая обложка в assets (кэш). */
    private static final java.util.Map<String, Boolean> COVER_EXISTS = new java.util.HashMap<>();

    /**
     * Recomputed from the available width during initialisation; 6 is only the starting value.
     */
    private int columns = 6;
    /**
     * Measured in pixels and kept within 0..maxScroll() after every change; tileY subtracts it
     * from each row's position.
     */
    private float scrollOffset = 0;
    /**
     * Number of DEFAULT tiles at the end of items. The render code uses it to detect that only
     * defaults are left, and the filter panel uses it to leave them out of the shown count.
     */
    private int defaultTiles = 0;

    // Фильтры (мульти) + сортировка.
    private int sortMode = SORT_RARITY;
    /**
     * An empty set means no restriction by type; rebuildItems also reads rarity or gun selections
     * as implying skins.
     */
    private final Set<Integer> typeSel = new HashSet<>();      // TYPE_*
    private final Set<Integer> raritySel = new HashSet<>();    // tier
    private final Set<String> gunSel = new HashSet<>();        // gunId
    private boolean filterOpen = false;
    /**
     * Written by layoutFilterPanel and read by renderFilterPanel to size the panel frame.
     */
    private int panelH = 0;
    /**
     * The y of the type, rarity and gun headings, recorded during layout so the render pass can
     * draw each heading above its chip row.
     */
    private final int[] headerY = new int[3];

    private boolean menuOpen = false;
    private int menuX, menuY;
    private List<MenuOpt> menu = List.of();
    /**
     * Stored on every frame, because a tile's click callback gets no coordinates and a left click
     * on a case must still place the menu under the cursor.
     */
    private int lastMouseX, lastMouseY;
    /**
     * openedAt starts the tile appear animation, lastRequest drives the 10‑second re-poll of
     * cases, and msgAt starts the 4‑second display of casesMessage.
     */
    private long openedAt, lastRequest, msgAt;

    public CsInventoryScreen() {
        super(Component.m_237113_(CsLang.t("inv.title")), 0);
    }

    /**
     * Linear search of CsSkinCatalog.GUNS by gunId. A gun that is not listed gets guns.size(), so
     * it sorts after every listed gun.
     */
    private static int gunOrder(CsSkinCatalog.Gun g) {
        List<CsSkinCatalog.Gun> guns = CsSkinCatalog.GUNS;
        for (int i = 0; i < guns.size(); i++)
            if (guns.get(i).gunId().equals(g.gunId())) return i;
        return guns.size();
    }

    /**
     * Only copy 0 of a skin can count as new, so duplicates do not all carry the NEW badge or all
     * sort first.
     */
    private static boolean isNew(GridItem i) {
        return i.copy() == 0 && CsClientData.newSkins.contains(i.skin().id());
    }

    /**
     * Looks up the item "kubejs:<caseId><suffix>"; for case "x" and suffix "_case" that is
     * kubejs:x_case. A missing item, or the air item, becomes an empty stack, which the tile
     * renderer skips.
     */
    private ItemStack stackOf(String caseId, String suffix) {
        return boxStacks.computeIfAbsent(caseId + suffix, k -> {
            Item it = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", caseId + suffix));
            return (it == null || it == Items.f_41852_) ? ItemStack.f_41583_ : new ItemStack(it);
        });
    }

    /**
     * Linear scan of the case data sent by the server; null means the case has not been reported,
     * and rebuildItems then gives it no tile.
     */
    private static CasesDataPacket.Entry caseEntry(String caseId) {
        for (CasesDataPacket.Entry e : CsClientData.cases)
            if (e.caseId().equals(caseId)) return e;
        return null;
    }

    /**
     * Rarity and gun chips imply skins. With only a rarity chip on, typeSel is empty but narrowed
     * is true, so only skins are wanted. With typeSel {CASES} plus a gun chip, both skins and
     * cases are wanted. With nothing selected, every group is wanted.
     */
    private void rebuildItems() {
        items.clear();
        boolean narrowed = !gunSel.isEmpty() || !raritySel.isEmpty();
        boolean wantSkins = typeSel.isEmpty() || typeSel.contains(TYPE_SKINS) || narrowed;
        boolean wantCases = typeSel.contains(TYPE_CASES) || (typeSel.isEmpty() && !narrowed);
        boolean wantKeys = typeSel.contains(TYPE_KEYS) || (typeSel.isEmpty() && !narrowed);
        boolean wantMusic = typeSel.contains(TYPE_MUSIC) || (typeSel.isEmpty() && !narrowed);
        boolean wantMedals = typeSel.contains(TYPE_MEDALS) || (typeSel.isEmpty() && !narrowed);

        // Default tiles have no rarity, so any rarity chip hides them; the gun filter still
        // applies to them.
        defaultTiles = 0;
        List<GridItem> defaults = new ArrayList<>();
        if (wantSkins && raritySel.isEmpty()) {
            for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
                if (!gunSel.isEmpty() && !gunSel.contains(g.gunId())) continue;
                defaults.add(new GridItem(Kind.DEFAULT, g, null, 0, null, 1,
                        SkinStacks.preview(g, null), DEFAULT_COLOR, null));
                defaultTiles++;
            }
        }

        List<GridItem> skins = new ArrayList<>();
        if (wantSkins) {
            for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
                if (!gunSel.isEmpty() && !gunSel.contains(g.gunId())) continue;
                for (CsSkinCatalog.Skin s : g.skins()) {
                    // An owned count of n gives n tiles with copy 0..n-1, all sharing one preview
                    // stack; a count of zero or less gives none.
                    int n = CsClientData.skinCount(s.id());
                    if (n <= 0) continue;
                    // A skin is kept only if its tier, as CsContractRules.tierOf reports it, is
                    // one of the selected rarity chip indexes.
                    if (!raritySel.isEmpty() && !raritySel.contains(CsContractRules.tierOf(s))) continue;
                    ItemStack stack = SkinStacks.preview(g, s);
                    for (int k = 0; k < n; k++)
                        skins.add(new GridItem(Kind.SKIN, g, s, k, null, 1, stack, s.color(), null));
                }
            }
        }
        // Сортировка скинов по выбранному режиму.
        Comparator<GridItem> byRarity = (a, b) -> Integer.compare(CsContractRules.tierOf(b.skin()),
                CsContractRules.tierOf(a.skin()));
        // byRarity compares b to a, so higher tiers come first; byNew does the same with booleans,
        // so new skins come first.
        Comparator<GridItem> byGun = Comparator.comparingInt(i -> gunOrder(i.gun()));
        Comparator<GridItem> byName = Comparator.comparing(i -> i.skin().name());
        Comparator<GridItem> byNew = (a, b) -> Boolean.compare(isNew(b), isNew(a));
        // Only the skin group is sorted; the other groups keep catalog order. In SORT_GUN, for
        // example, skins are grouped by catalog gun order, then highest tier first, then by name.
        Comparator<GridItem> cmp = switch (sortMode) {
            case SORT_RARITY -> byRarity.thenComparing(byGun).thenComparing(byName);
            case SORT_GUN -> byGun.thenComparing(byRarity).thenComparing(byName);
            default -> byNew.thenComparing(byRarity).thenComparing(byGun).thenComparing(byName);
        };
        skins.sort(cmp);

        // A tile's count is the vault count plus the inventory count. One case can yield a case
        // tile, a key tile, both, or neither, depending on which total is above zero.
        List<GridItem> cases = new ArrayList<>(), keys = new ArrayList<>();
        if (wantCases || wantKeys) {
            for (CsCaseCatalog.Case c : CsCaseCatalog.CASES) {
                CasesDataPacket.Entry e = caseEntry(c.id());
                if (e == null) continue;
                int caseCount = e.vaultCases() + e.invCases();
                int keyCount = e.vaultKeys() + e.invKeys();
                if (wantCases && caseCount > 0)
                    cases.add(new GridItem(Kind.CASE, null, null, 0, c, caseCount,
                            stackOf(c.id(), "_case"), CASE_COLOR, null));
                if (wantKeys && keyCount > 0)
                    keys.add(new GridItem(Kind.KEY, null, null, 0, c, keyCount,
                            stackOf(c.id(), "_key"), KEY_COLOR, null));
            }
        }

        // One tile per owned copy of a kit; the stack is empty, so only the cover or the
        // placeholder is drawn.
        List<GridItem> music = new ArrayList<>();
        if (wantMusic) {
            for (CsMusicCatalog.Kit k : CsMusicCatalog.KITS)
                for (int c = CsClientData.musicCount(k.id()); c > 0; c--)
                    music.add(new GridItem(Kind.MUSIC, null, null, 0, null, 1,
                            ItemStack.f_41583_, MUSIC_COLOR, k));
        }

        // Только полученные медали; цвет плашки — цвет медали.
        List<GridItem> medals = new ArrayList<>();
        // Only medals listed in medalsOwned get a tile; the tile strip takes the medal's own
        // colour.
        if (wantMedals) {
            for (CsMedalCatalog.Medal md : CsMedalCatalog.ALL) {
                if (!CsClientData.medalsOwned.contains(md.id())) continue;
                medals.add(new GridItem(Kind.MEDAL, null, null, 0, null, 1,
                        ItemStack.f_41583_, md.color(), null, md));
            }
        }

        // Final left-to-right order: cases, keys, skins, music, medals, defaults. Tile indexes,
        // and so grid positions, follow this order.
        items.addAll(cases);   // слева
        items.addAll(keys);
        items.addAll(skins);
        items.addAll(music);   // после скинов, перед дефолтом
        items.addAll(medals);  // медальки — там же, перед дефолтом
        items.addAll(defaults); // справа
        // The list size may have shrunk, so the scroll offset is clamped again against the new
        // maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
    }

    /**
     * The chip row starts at y 86, the same value as BOX_H.
     */
    private int chipsY() { return BOX_H; }

    /**
     * 86 + 18 (chip height) + 14 spacing = 118; the grid, the filter panel and the scrollbar track
     * all start here.
     */
    private int viewportTop() { return chipsY() + 18 + 14; }

    /**
     * For 6 columns: 6 × 128 + 5 × 12 = 828 pixels; the grid is centred on that width.
     */
    private int gridWidth() { return columns * TILE_W + (columns - 1) * GAP; }

    private int viewportBottom() { return f_96544_ - BOTTOM_MARGIN; }

    private int gridStartX() { return f_96543_ / 2 - gridWidth() / 2; }

    private int tileX(int index) { return gridStartX() + (index % columns) * (TILE_W + GAP); }

    /**
     * Row = index / columns, so with 6 columns index 13 sits in row 2, shifted up by the current
     * scroll.
     */
    private int tileY(int index) {
        return viewportTop() + GRID_PAD_TOP + (index / columns) * (TILE_H + GAP) - (int) scrollOffset;
    }

    /**
     * With 13 items and 6 columns there are 3 rows, so content is 4 + 3 × 116 + 2 × 12 = 376;
     * scrolling is possible only by what exceeds the viewport height, and never below 0.
     */
    private int maxScroll() {
        int rows = (items.size() + columns - 1) / columns;
        int contentHeight = GRID_PAD_TOP + rows * TILE_H + Math.max(0, rows - 1) * GAP;
        return Math.max(0, contentHeight - (viewportBottom() - viewportTop()));
    }

    private String sortLabel(int mode) { return CsLang.t("inv.sort", CsLang.t("sort." + mode)); }

    /**
     * Chips are the label width plus 20, but never narrower than 40.
     */
    private int sortChipWidth(int mode) { return Math.max(40, f_96547_.m_92895_(sortLabel(mode)) + 20); }

    /**
     * Total number of selected chips across all three sets; it appears in the filter chip label
     * and enables the reset button.
     */
    private int filterCount() { return typeSel.size() + raritySel.size() + gunSel.size(); }

    private String filterLabel() {
        int n = filterCount();
        return CsLang.t("inv.filters") + (n > 0 ? " (" + n + ")" : "");
    }

    /**
     * The panel matches the grid width but is capped at 760, and is centred like the grid.
     */
    private int panelW() { return Math.min(gridWidth(), PANEL_MAX_W); }

    private int panelX() { return f_96543_ / 2 - panelW() / 2; }

    /** Фаза анимации плашки в её ряду (easeOutQuad, каскад по ряду). */
    private float openProgress(int rowIndex) {
        long elapsed = System.currentTimeMillis() - openedAt - rowIndex * 35L;
        float t = Math.max(0f, Math.min(1f, elapsed / 160f));
        return 1f - (1f - t) * (1f - t);
    }

    /**
     * Used only for right clicks. It checks every item, including those that have no button, with
     * inclusive edges, and returns -1 while the filter panel is open or when the click is outside
     * the viewport rows.
     */
    private int hitTile(double mx, double my) {
        if (filterOpen || my < viewportTop() || my > viewportBottom()) return -1;
        for (int i = 0; i < items.size(); i++) {
            int x = tileX(i), y = tileY(i);
            if (mx >= x && mx <= x + TILE_W && my >= y && my <= y + TILE_H) return i;
        }
        return -1;
    }

    // ── Инициализация / данные ──

    @Override
    protected void m_7856_() {
        // Scaling is applied first because the column count depends on the width. For example, 868
        // pixels available gives (868 + 12) / 140 = 6 columns; at least one column is always kept.
        applyScale();
        openedAt = System.currentTimeMillis();
        int available = f_96543_ - MARGIN_X * 2;
        columns = Math.max(1, (available + GAP) / (TILE_W + GAP));
        rebuildItems();
        refreshGrid();
        // Clears the inventory badge and sends the initial requests; the grid built just above
        // uses whatever CsClientData already held.
        CsClientData.inventoryBadge = false;
        CsNetwork.CHANNEL.sendToServer(new SeenSkinPacket(""));
        CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
        requestCases();
    }

    /**
     * Stamps the time so the render loop sends the next case request 10 seconds later.
     */
    private void requestCases() {
        lastRequest = System.currentTimeMillis();
        CsNetwork.CHANNEL.sendToServer(new RequestCasesPacket());
    }

    /**
     * Rebuilds from the current CsClientData and recreates the widgets; the order matters, because
     * refreshGrid lays out from items.
     */
    public void onDataUpdated() {
        rebuildItems();
        refreshGrid();
    }

    public void onCasesUpdated() {
        // msgAt is reset only for a non-empty message; that starts the 4‑second window in which
        // the render code shows it.
        if (!CsClientData.casesMessage.isEmpty()) msgAt = System.currentTimeMillis();
        rebuildItems();
        refreshGrid();
    }

    /**
     * Clears every widget and re-adds the tabs, mode switch and both chips. The filter chip is
     * highlighted while the panel is open or any filter is on; the sort chip is right-aligned to
     * the grid's edge.
     */
    private void refreshGrid() {
        m_169413_();
        addTabs();
        addModeSwitch(0);
        int fw = Math.max(70, f_96547_.m_92895_(filterLabel()) + 28);
        m_142416_(new CsChipButton(gridStartX(), chipsY(), fw, 18,
                Component.m_237113_(filterLabel()),
                filterOpen || filterCount() > 0, b -> toggleFilterPanel()));
        int sw = sortChipWidth(sortMode);
        m_142416_(new CsChipButton(gridStartX() + gridWidth() - sw, chipsY(), sw, 18,
                Component.m_237113_(sortLabel(sortMode)), false, b -> onSort()));

        // While the panel is open no tile buttons exist, so tiles cannot be clicked through the
        // panel; layoutFilterPanel adds the panel's own buttons instead.
        if (filterOpen) {
            panelH = layoutFilterPanel();
            return; // фильтры перекрывают сетку, плашки не создаём
        }
        for (int i = 0; i < items.size(); i++) {
            int x = tileX(i), y = tileY(i);
            // Tiles wholly above or below the viewport get no button, so scrolling must call
            // refreshGrid to create the newly visible ones.
            if (y + TILE_H < viewportTop() || y > viewportBottom()) continue; // за пределами вьюпорта
            m_142416_(new ItemTileButton(x, y, i, items.get(i)));
        }
    }

    private void toggleFilterPanel() {
        filterOpen = !filterOpen;
        menuOpen = false;
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        refreshGrid();
    }

    /**
     * remove returns false when the value was absent, and only then is it added, so each call
     * flips membership.
     */
    private static <T> void toggleIn(Set<T> set, T value) {
        if (!set.remove(value)) set.add(value);
    }

    /**
     * The list contents change, so the scroll goes back to the top before the rebuild and
     * relayout.
     */
    private void onFiltersChanged() {
        scrollOffset = 0;
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        rebuildItems();
        refreshGrid();
    }

    private void resetFilters() {
        typeSel.clear(); raritySel.clear(); gunSel.clear();
        onFiltersChanged();
    }

    /** Строка чипов с переносом; возвращает высоту. */
    private int addToggleRow(int x0, int maxW, int y, List<String> labels,
                             IntPredicate isOn, IntConsumer toggle) {
        // A chip wraps to a new row 24 pixels lower when it would pass x0 + maxW, unless it is
        // first in its row, so an over-wide chip still gets placed. The returned height is 18 for
        // one row and 42 for two.
        int x = x0, rowY = y;
        for (int i = 0; i < labels.size(); i++) {
            int w = Math.max(40, f_96547_.m_92895_(labels.get(i)) + 20);
            if (x > x0 && x + w > x0 + maxW) { x = x0; rowY += 24; }
            // A copy of i is taken for the lambda, so each chip reports its own position.
            int idx = i;
            m_142416_(new CsChipButton(x, rowY, w, 18, Component.m_237113_(labels.get(i)),
                    isOn.test(i), b -> toggle.accept(idx)));
            x += w + 6;
        }
        return rowY + 18 - y;
    }

    /** Раскладывает панель фильтров; возвращает её высоту (для рамки). */
    private int layoutFilterPanel() {
        // Each section is a 14‑pixel heading plus its chip rows. Gaps of 18 follow the type and
        // rarity sections and 22 follows the gun section; the two action buttons go below.
        int x0 = panelX() + PANEL_PAD, innerW = panelW() - PANEL_PAD * 2;
        int y = viewportTop() + PANEL_PAD;

        headerY[0] = y; y += 14;
        y += addToggleRow(x0, innerW, y,
                List.of(CsLang.t("chip.skins"), CsLang.t("chip.cases"), CsLang.t("chip.keys"), CsLang.t("chip.music"), CsLang.t("chip.medals")),
                i -> typeSel.contains(i),
                i -> { toggleIn(typeSel, i); onFiltersChanged(); }) + 18;

        headerY[1] = y; y += 14;
        List<String> rar = new ArrayList<>();
        // raritySel stores the chip's list index, and rebuildItems compares it with tierOf, so
        // TIER_KEYS must be in tier-number order.
        for (String k : CsContractRules.TIER_KEYS) rar.add(CsLang.t(k));
        y += addToggleRow(x0, innerW, y, rar,
                i -> raritySel.contains(i),
                i -> { toggleIn(raritySel, i); onFiltersChanged(); }) + 18;

        headerY[2] = y; y += 14;
        List<String> gunLabels = new ArrayList<>();
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) gunLabels.add(g.label());
        y += addToggleRow(x0, innerW, y, gunLabels,
                i -> gunSel.contains(CsSkinCatalog.GUNS.get(i).gunId()),
                i -> { toggleIn(gunSel, CsSkinCatalog.GUNS.get(i).gunId()); onFiltersChanged(); }) + 22;

        int bw = 150, cx = f_96543_ / 2;
        // Default tiles are excluded, so the button counts only owned items under the current
        // filters; items is already rebuilt, because each toggle runs onFiltersChanged before this
        // relayout.
        int shown = items.size() - defaultTiles;
        // The reset button is given a condition that holds only while at least one filter chip is
        // on.
        m_142416_(new CsActionButton(cx - bw - 6, y, bw, 24,
                Component.m_237113_(CsLang.t("inv.f.reset")), false, () -> filterCount() > 0,
                b -> resetFilters()));
        m_142416_(new CsActionButton(cx + 6, y, bw, 24,
                Component.m_237113_(CsLang.t("inv.show", shown)), true, () -> true,
                b -> toggleFilterPanel()));
        // The height is measured from viewportTop, which is where renderFilterPanel starts the
        // frame.
        return y + 24 + PANEL_PAD - viewportTop();
    }

    private void onSort() {
        // Cycles RARITY(1) → GUN(2) → NEW(0) → RARITY, and jumps back to the top of the grid.
        sortMode = (sortMode + 1) % SORT_COUNT;
        scrollOffset = 0;
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        rebuildItems();
        refreshGrid();
    }

    /**
     * Returns early for skins that are not new, so no packet is sent. Otherwise it assigns a new
     * set without the id, rather than changing the current set in place, and reports the id to the
     * server.
     */
    private void markSeen(String skinId) {
        if (!CsClientData.newSkins.contains(skinId)) return;
        Set<String> copy = new HashSet<>(CsClientData.newSkins);
        copy.remove(skinId);
        CsClientData.newSkins = copy;
        CsNetwork.CHANNEL.sendToServer(new SeenSkinPacket(skinId));
    }

    /**
     * A gun with no entry reads as "", the same id a DEFAULT tile uses, so choosing the default
     * removes the gun's entry.
     */
    private static String selectedSkinId(String gunId) {
        return CsClientData.selectedByGun.getOrDefault(gunId, "");
    }

    /**
     * A case opens its menu at the last recorded cursor position, a key does nothing, a music kit
     * or medal toggles, and a skin or default tile equips. Clicking the tile that is already
     * equipped only clears its NEW mark.
     */
    private void onLeftClickTile(int index) {
        GridItem item = items.get(index);
        if (item.kind() == Kind.CASE) {
            openMenuFor(index, lastMouseX, lastMouseY); // ЛКМ по кейсу = открыть контекст-меню
            return;
        }
        if (item.kind() == Kind.KEY) return;
        if (item.kind() == Kind.MUSIC) { toggleMusicKit(item.kit().id()); return; }
        if (item.kind() == Kind.MEDAL) { toggleMedal(item.medal().id()); return; }
        String gunId = item.gun().gunId();
        String skinId = item.kind() == Kind.DEFAULT ? "" : item.skin().id();
        if (!skinId.isEmpty()) markSeen(skinId); // клик снимает NEW — мгновенно
        if (selectedSkinId(gunId).equals(skinId)) return;
        // A new map replaces the shared one, so the highlight and preview change before the server
        // answers.
        Map<String, String> copy = new HashMap<>(CsClientData.selectedByGun);
        if (skinId.isEmpty()) copy.remove(gunId); else copy.put(gunId, skinId);
        CsClientData.selectedByGun = copy; // оптимистично: подсветка и модель — мгновенно
        SoundUtil.play(skinId.isEmpty() ? "cs2lootbox:buttonclick" : "cs2lootbox:menu_accept");
        CsNetwork.CHANNEL.sendToServer(new EquipSkinPacket(gunId, skinId));
        refreshGrid(); // пересоздаём кнопки
    }

    /**
     * Builds the options for the item's kind; keys get none, so no menu opens. The position is
     * clamped to fit: with a screen width of 400, a click at x 350 gives min(350, 400 − 200 − 4) =
     * 196.
     */
    private void openMenuFor(int index, int mouseX, int mouseY) {
        GridItem item = items.get(index);
        List<MenuOpt> opts = new ArrayList<>();
        if (item.kind() == Kind.DEFAULT) {
            opts.add(new MenuOpt("ctx.inspect", true, () -> onInspect(index)));
            opts.add(new MenuOpt("ctx.trade", false, () -> {}));
        } else if (item.kind() == Kind.SKIN) {
            opts.add(new MenuOpt("ctx.inspect", true, () -> onInspect(index)));
            // Trade offers are tagged by type: "s:" for a skin, "m:" for a music kit, "c:" for a
            // case, followed by the id.
            opts.add(new MenuOpt("ctx.trade", true, () -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                CsTradeScreen.offerFromMenu("s:" + item.skin().id());
            }));
            // The contract option appears only when tierOf gives a tier of 0 or more.
            if (CsContractRules.tierOf(item.skin()) >= 0)
                opts.add(new MenuOpt("ctx.contract", true, () -> {
                    SoundUtil.play("cs2lootbox:buttonclick");
                    CsContractScreen.addFromMenu(item.skin().id());
                }));
        } else if (item.kind() == Kind.MEDAL) {
            opts.add(new MenuOpt("ctx.inspect", true, () -> onInspect(index)));
        } else if (item.kind() == Kind.MUSIC) {
            // Стандартный кит не передаётся.
            opts.add(new MenuOpt("ctx.listen", true, () -> previewKit(item.kit())));
            if (!item.kit().id().equals("valve_cs2_01"))
                opts.add(new MenuOpt("ctx.trade", true, () -> {
                    SoundUtil.play("cs2lootbox:buttonclick");
                    CsTradeScreen.offerFromMenu("m:" + item.kit().id());
                }));
        } else if (item.kind() == Kind.CASE) {
            CasesDataPacket.Entry e = caseEntry(item.box().id());
            // A case opens only if at least one is owned and the case is keyless or a key is
            // owned; for example, 1 case and 0 keys is enough only for a keyless case.
            boolean canOpen = e != null && e.vaultCases() + e.invCases() > 0
                    && (CsCaseCatalog.keyless(item.box().id()) || e.vaultKeys() + e.invKeys() > 0);
            opts.add(new MenuOpt("ctx.open", canOpen, () -> {
                SoundUtil.play("cs2lootbox:menu_accept");
                CsNetwork.CHANNEL.sendToServer(new OpenCasePacket(item.box().id()));
            }));
            opts.add(new MenuOpt("ctx.trade", true, () -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                CsTradeScreen.offerFromMenu("c:" + item.box().id());
            }));
            opts.add(new MenuOpt("ctx.contents", true, () -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                Minecraft.m_91087_().m_91152_(new CsCaseContentsScreen(item.box()));
            }));
        }
        if (opts.isEmpty()) return; // для ключей меню нет
        SoundUtil.play("cs2lootbox:buttonclick", 0.35f);
        menu = opts;
        menuOpen = true;
        menuX = Math.min(mouseX, f_96543_ - MENU_W - 4);
        menuY = Math.min(mouseY, f_96544_ - MENU_OPT_H * opts.size() - 4);
    }

    /**
     * Clicking the equipped medal unequips it ("" is stored); any other medal is equipped. The
     * local player's service entry is rebuilt with the current svcLevel so their own display
     * updates without waiting for the server.
     */
    private void toggleMedal(String id) {
        boolean on = id.equals(CsClientData.medalEquipped); // нажал активную — снять
        String next = on ? "" : id;
        CsClientData.medalEquipped = next;
        // Локальные данные своего игрока обновляем сразу.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null)
            CsClientData.playerService.put(mc.f_91074_.m_20148_(),
                    new CsServiceInfo(CsClientData.svcLevel, next));
        SoundUtil.play(on ? "cs2lootbox:buttonclick" : "cs2lootbox:menu_accept");
        CsNetwork.CHANNEL.sendToServer(new ServiceActionPacket(on ? ServiceActionPacket.UNEQUIP : ServiceActionPacket.EQUIP, id));
        refreshGrid();
    }

    /**
     * musicSel holds three slots. If all three already hold this kit, all go back to the standard
     * kit; otherwise all three are set to this kit.
     */
    private void toggleMusicKit(String kitId) {
        String[] cur = CsClientData.musicSel;
        boolean all = cur[0].equals(kitId) && cur[1].equals(kitId) && cur[2].equals(kitId);
        String next = all ? "valve_cs2_01" : kitId; // повторный клик — обратно на стандартный
        CsClientData.musicSel = new String[]{next, next, next}; // оптимистично
        SoundUtil.play(next.isEmpty() ? "cs2lootbox:buttonclick" : "cs2lootbox:menu_accept");
        CsNetwork.CHANNEL.sendToServer(new EquipMusicKitPacket(3, next));
        refreshGrid();
    }

    /**
     * When playPreview reports that no track was played and a local player exists, a message
     * naming the kit id is shown to that player.
     */
    private static void previewKit(CsMusicCatalog.Kit kit) {
        if (!CsMusic.playPreview(kit) && Minecraft.m_91087_().f_91074_ != null)
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(
                    "В ресурспаке нет MVP-трека пака " + kit.id()), true);
    }

    /** Выбран ли кит хотя бы в одном слоте (для пометки плашки). */
    private static boolean musicUsed(String kitId) {
        // Any one slot is enough for the tile to be highlighted as equipped.
        for (String s : CsClientData.musicSel) if (s.equals(kitId)) return true;
        return false;
    }

    /** Есть ли настоящая обложка (кэш). При отсутствии — плейсхолдер-нота. */
    private static boolean coverExists(CsMusicCatalog.Kit kit) {
        // Asks the resource manager for the cover under the "cs2lootbox" namespace. The answer is
        // stored per kit id, so each kit is looked up once.
        return COVER_EXISTS.computeIfAbsent(kit.id(), k ->
                Minecraft.m_91087_().m_91098_()
                        .m_213713_(new net.minecraft.resources.ResourceLocation("cs2lootbox", kit.coverPath()))
                        .isPresent());
    }

    // ── Инспект ──

    private void onInspect(int index) {
        // Medals open their own inspect screen. Skins and defaults open CsInspectScreen with the
        // tile's stack, gun label, skin name and colour, and inspecting a skin also clears its NEW
        // mark.
        GridItem item = items.get(index);
        if (item.kind() == Kind.MEDAL) { // у медалек свой экран осмотра
            SoundUtil.play("cs2lootbox:csgo_ui_crate_item_scroll", 0.4f);
            Minecraft.m_91087_().m_91152_(new CsMedalInspectScreen(this, item.medal().id()));
            return;
        }
        String skinName = item.kind() == Kind.DEFAULT ? CsLang.t("skin.default") : item.skin().name();
        if (item.kind() == Kind.SKIN) markSeen(item.skin().id());
        SoundUtil.play("cs2lootbox:csgo_ui_crate_item_scroll", 0.4f);
        Minecraft.m_91087_().m_91152_(new CsInspectScreen(this, item.stack(),
                item.gun().label(), skinName, item.color()));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each unit of delta moves the grid 40 pixels, so a delta of 1 scrolls up by 40. The value
        // is clamped, and the buttons are rebuilt for the new visible rows.
        if (filterOpen) return true; // сетка под фильтрами не скроллится
        scrollOffset -= delta * 40;
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));
        refreshGrid();
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the menu is open, every click is consumed. The row is (mouseY − menuY) / 24, so a
        // click 30 pixels below the top picks option 1; the bottom edge is exclusive, so the index
        // never reaches menu.size().
        if (menuOpen) {
            int h = menu.size() * MENU_OPT_H;
            if (mouseX >= menuX && mouseX <= menuX + MENU_W && mouseY >= menuY && mouseY < menuY + h) {
                MenuOpt opt = menu.get((int) ((mouseY - menuY) / MENU_OPT_H));
                menuOpen = false;
                if (opt.enabled()) opt.action().run();
                return true;
            }
            menuOpen = false; // клик вне меню закрывает его
            return true;
        }
        // Button 1 is the right mouse button; it opens a tile's menu through hitTile, so tiles
        // outside the button set can still be matched.
        if (button == 1) {
            int hit = hitTile(mouseX, mouseY);
            if (hit >= 0) {
                openMenuFor(hit, (int) mouseX, (int) mouseY);
                return true;
            }
        }
        // Any other click goes to the inherited handler, which reaches the tile, chip and tab
        // buttons.
        return super.m_6375_(mouseX, mouseY, button);
    }

    // ── Отрисовка ──

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Remembers the cursor for case left-clicks and, while the screen is open, asks for case
        // data again once 10 seconds have passed since the last request.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        if (System.currentTimeMillis() - lastRequest > 10_000) requestCases();
        renderBody(gfx);

        // Shown when nothing but default tiles is left. typeSel {MUSIC} picks music.empty; typeSel
        // {CASES} with no gun-implied defaults picks cases.empty; otherwise the key depends on
        // whether any filter is on. The hint sits just below the default rows.
        if (!filterOpen && items.size() == defaultTiles) {
            boolean boxesOnly = typeSel.contains(TYPE_CASES) || typeSel.contains(TYPE_KEYS);
            boolean musicOnly = typeSel.contains(TYPE_MUSIC) && !boxesOnly && !typeSel.contains(TYPE_SKINS);
            String key = musicOnly ? "music.empty"
                    : (defaultTiles == 0 && boxesOnly && !typeSel.contains(TYPE_SKINS)) ? "cases.empty"
                    : (filterCount() > 0 ? "inv.emptyGun" : "inv.empty");
            int defaultRows = (defaultTiles + columns - 1) / columns;
            int hintY = viewportTop() + GRID_PAD_TOP + defaultRows * (TILE_H + GAP) - (int) scrollOffset + 6;
            if (hintY > viewportTop() && hintY < viewportBottom())
                gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t(key)), f_96543_ / 2, hintY, TEXT_MUTED);
        }

        // The order sets the layering: body and bar, then the panel, then widgets, then the
        // scrollbar, the case message and finally the menu.
        renderBar(gfx);   // бар — под плашками
        if (filterOpen) renderFilterPanel(gfx);

        super.m_88315_(gfx, mouseX, mouseY, partialTick); // плашки+чипы
        if (!filterOpen) renderScrollbar(gfx); // полоса скролла — над плашками

        String msg = CsClientData.casesMessage;
        // A non-empty case message stays for 4 seconds after msgAt, with its colour chosen by
        // casesOk.
        if (!msg.isEmpty() && System.currentTimeMillis() - msgAt < 4000)
            gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t(msg)), f_96543_ / 2, f_96544_ - 16,
                    CsClientData.casesOk ? 0xFF55FF55 : 0xFFFF5555);
        if (menuOpen) {
            // Меню поднимаем по Z поверх остального.
            gfx.m_280168_().m_85836_();
            // The menu is lifted to z 600, above the z-300 badges and the tile models.
            gfx.m_280168_().m_252880_(0, 0, 600);
            renderMenu(gfx, mouseX, mouseY);
            gfx.m_280168_().m_85849_();
        }
    }

    private void renderFilterPanel(GuiGraphics gfx) {
        int x = panelX(), y = viewportTop(), w = panelW();
        // A one-pixel border rectangle is drawn first, then the panel body inset inside it.
        gfx.m_280509_(x - 1, y - 1, x + w + 1, y + panelH + 1, 0xFF3A3D44);
        gfx.m_280509_(x, y, x + w, y + panelH, 0xFF1E2025);
        String[] headers = {CsLang.t("inv.f.type"), CsLang.t("inv.f.rarity"), CsLang.t("inv.f.gun")};
        for (int i = 0; i < 3; i++)
            gfx.m_280614_(f_96547_, Component.m_237113_(headers[i]).m_130940_(ChatFormatting.BOLD),
                    x + PANEL_PAD, headerY[i], TEXT_MUTED, false);
    }

    /** Тонкая полоса скролла справа (только когда контента больше вьюпорта). */
    private void renderScrollbar(GuiGraphics gfx) {
        // Thumb height follows the visible share of the content: trackH 300 and max 300 give
        // contentH 600 and a thumb of 150. At scrollOffset 150 the thumb sits (300 − 150) × 0.5 =
        // 75 pixels down. The thumb is never shorter than 24.
        int max = maxScroll();
        if (max <= 0) return;
        int trackTop = viewportTop(), trackH = viewportBottom() - viewportTop();
        int x = f_96543_ - 10;
        gfx.m_280509_(x, trackTop, x + 4, trackTop + trackH, 0xFF25272C);
        int contentH = trackH + max;
        int thumbH = Math.max(24, trackH * trackH / contentH);
        int thumbY = trackTop + (int) ((trackH - thumbH) * (scrollOffset / max));
        gfx.m_280509_(x, thumbY, x + 4, thumbY + thumbH, 0xFF8A8D94);
    }

    private void renderMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        // Rows are MENU_OPT_H high and match the hit test in the click handler; only enabled rows
        // get the hover highlight.
        int h = menu.size() * MENU_OPT_H;
        gfx.m_280509_(menuX - 1, menuY - 1, menuX + MENU_W + 1, menuY + h + 1, 0xFF6A6D74);
        gfx.m_280509_(menuX, menuY, menuX + MENU_W, menuY + h, 0xFF2B2D31);
        for (int i = 0; i < menu.size(); i++) {
            MenuOpt opt = menu.get(i);
            int y = menuY + i * MENU_OPT_H;
            boolean over = mouseX >= menuX && mouseX <= menuX + MENU_W
                    && mouseY >= y && mouseY < y + MENU_OPT_H;
            if (over && opt.enabled()) gfx.m_280509_(menuX, y, menuX + MENU_W, y + MENU_OPT_H, 0xFF3E4148);
            gfx.m_280614_(f_96547_, Component.m_237113_(CsLang.t(opt.labelKey())), menuX + 10, y + 8,
                    opt.enabled() ? 0xFFFFFFFF : 0xFF707070, false);
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    // ── Тайл ──

    private class ItemTileButton extends Button {
        /**
         * Tile button for one GridItem. It keeps the list index for clicks and for the animation
         * row, and draws everything itself.
         */
        private final int index;
        private final GridItem item;

        ItemTileButton(int x, int y, int index, GridItem item) {
            // The button message comes from label; the text actually drawn on the tile is built
            // separately in the render method.
            super(x, y, TILE_W, TILE_H, Component.m_237113_(label(item)),
                    btn -> onLeftClickTile(index), f_252438_);
            this.index = index;
            this.item = item;
        }

        /**
         * DEFAULT shows the gun label, SKIN the skin name, MUSIC the kit name, MEDAL the localised
         * service text with the year, and CASE or KEY the box name in the current language.
         */
        private static String label(GridItem item) {
            if (item.kind() == Kind.MUSIC) return item.kit().name();
            if (item.kind() == Kind.MEDAL)
                return CsLang.t("medal.service", item.medal().year());
            return item.kind() == Kind.DEFAULT ? item.gun().label()
                    : item.kind() == Kind.SKIN ? item.skin().name()
                    : (CsLang.russian() ? item.box().nameRu() : item.box().nameEn());
        }

        @Override
        public void m_7435_(SoundManager handler) {} // стандартный звук кнопки не нужен

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Rows cut off by the viewport edge still extend past it, so clicks outside the
            // viewport rows are refused here.
            if (mouseY < viewportTop() || mouseY > viewportBottom()) return false;
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // Hover counts only inside the viewport, matching the click check.
            boolean hovered = m_274382_() && mouseY >= viewportTop() && mouseY <= viewportBottom();
            boolean skin = item.kind() == Kind.SKIN;
            boolean gunTile = skin || item.kind() == Kind.DEFAULT;
            // DEFAULT is highlighted when its gun has no skin selected, and SKIN only for copy 0
            // of the selected skin, so duplicates are not all highlighted. MUSIC uses musicUsed
            // and MEDAL compares with medalEquipped; CASE and KEY are never highlighted.
            boolean equipped = item.kind() == Kind.DEFAULT ? selectedSkinId(item.gun().gunId()).isEmpty()
                    : item.kind() == Kind.MUSIC ? musicUsed(item.kit().id())
                    : item.kind() == Kind.MEDAL ? item.medal().id().equals(CsClientData.medalEquipped)
                    : skin && item.copy() == 0 && selectedSkinId(item.gun().gunId()).equals(item.skin().id());
            // All tiles in a row share one phase, and a tile with phase 0 is skipped before any
            // clipping or pose push.
            float t = openProgress(index / columns); // каскад по рядам, не по индексу
            if (t <= 0f) return; // ещё не появилась

            // Clips drawing to the viewport rows, then scales the tile around the point (centre x,
            // top + 43) from 0.85 up to 1.0; at t = 0.5 the scale is 0.925.
            CsScaledScreen.scissor(gfx, 0, viewportTop(), CsInventoryScreen.this.f_96543_, viewportBottom());
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(m_252754_() + f_93618_ / 2f, m_252907_() + 43, 0);
            gfx.m_280168_().m_85841_(0.85f + 0.15f * t, 0.85f + 0.15f * t, 1f);
            gfx.m_280168_().m_252880_(-(m_252754_() + f_93618_ / 2f), -(m_252907_() + 43), 0);

            gfx.m_280024_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + BOX_H,
                    hovered ? BOX_TOP_HOVER : BOX_TOP, hovered ? BOX_BOTTOM_HOVER : BOX_BOTTOM);
            if (equipped) { // глоу выбранного — белая рамка вокруг плашки
                gfx.m_280509_(m_252754_() - 2, m_252907_() - 2, m_252754_() + f_93618_ + 2, m_252907_(), TILE_BORDER_SELECTED);
                gfx.m_280509_(m_252754_() - 2, m_252907_() + BOX_H, m_252754_() + f_93618_ + 2, m_252907_() + BOX_H + 2, TILE_BORDER_SELECTED);
                gfx.m_280509_(m_252754_() - 2, m_252907_(), m_252754_(), m_252907_() + BOX_H, TILE_BORDER_SELECTED);
                gfx.m_280509_(m_252754_() + f_93618_, m_252907_(), m_252754_() + f_93618_ + 2, m_252907_() + BOX_H, TILE_BORDER_SELECTED);
            }
            // A 4‑pixel strip in the item's colour runs along the bottom of the box.
            gfx.m_280509_(m_252754_(), m_252907_() + BOX_H - 4, m_252754_() + f_93618_, m_252907_() + BOX_H, item.color());
            // Медалька по центру плашки.
            if (item.kind() == Kind.MEDAL)
                CsServiceIcons.drawMedal(gfx, item.medal().id(),
                        m_252754_() + f_93618_ / 2f, m_252907_() + 41f, 66f);
            // Кит без обложки — маленькая нота-плейсхолдер по центру.
            if (item.kind() == Kind.MUSIC && !coverExists(item.kit())) {
                // round(64 × 0.55) = 35 pixels, centred horizontally and inside the top 82 pixels
                // of the box.
                int ds = Math.round(COVER_H * 0.55f); // ~35px — заметно мельче обложки, но читаемо
                gfx.m_280411_(MUSIC_ICON, m_252754_() + (f_93618_ - ds) / 2,
                        m_252907_() + (82 - ds) / 2, ds, ds, 0, 0, 16, 16, 16, 16);
            }
            // Обложка кита 256×198, уменьшенная до высоты COVER_H, по центру.
            if (item.kind() == Kind.MUSIC && coverExists(item.kit())) {
                // The 256×198 cover is drawn 64 high and round(64 × 256 / 198) = 83 wide, keeping
                // its proportions.
                int dh = Math.round(COVER_H);
                int dw = Math.round(COVER_H * 256f / 198f);
                net.minecraft.resources.ResourceLocation cover = new net.minecraft.resources.ResourceLocation(
                        "cs2lootbox", item.kit().coverPath());
                gfx.m_280411_(cover, m_252754_() + (f_93618_ - dw) / 2, m_252907_() + (82 - dh) / 2,
                        dw, dh, 0, 0, 256, 198, 256, 198);
            }
            // MUSIC and MEDAL tiles carry empty stacks, so this block draws only skin, default,
            // case and key visuals.
            if (!item.stack().m_41619_()) {
                float cx = m_252754_() + f_93618_ / 2f, cy = m_252907_() + 41f;
                switch (item.kind()) {
                    case SKIN, DEFAULT -> SkinModelRenderer.render(gfx, item.stack(), cx, cy, 120,
                            TILE_SCALE * item.gun().previewScale(), TILE_YAW, TILE_PITCH);
                    case CASE -> SkinModelRenderer.render(gfx, item.stack(), cx, cy, 120,
                            CASE_SCALE, CASE_YAW, CASE_PITCH, 0, 0, CASE_OFF_Y);
                    case KEY -> {
                        // The icon is translated so its scaled 64‑pixel square is centred on the
                        // model's centre point.
                        float iconPx = 16 * KEY_ICON_SCALE;
                        gfx.m_280168_().m_85836_();
                        gfx.m_280168_().m_252880_(cx - iconPx / 2f, cy - iconPx / 2f, 0);
                        gfx.m_280168_().m_85841_(KEY_ICON_SCALE, KEY_ICON_SCALE, 1f);
                        gfx.m_280480_(item.stack(), 0, 0);
                        gfx.m_280168_().m_85849_();
                    }
                    default -> { }
                }
            }
            Font font = Minecraft.m_91087_().f_91062_;
            // The badge is lifted to z 300 so it draws over the 3D model.
            if (skin && item.copy() == 0 && CsClientData.newSkins.contains(item.skin().id())) {
                int bw = font.m_92895_("NEW") + 8;
                gfx.m_280168_().m_85836_(); // оверлей и текст поверх модели
                gfx.m_280168_().m_252880_(0, 0, 300);
                gfx.m_280509_(m_252754_() + 4, m_252907_() + 4, m_252754_() + 4 + bw, m_252907_() + 16, NEW_BG);
                gfx.m_280614_(font, Component.m_237113_("NEW").m_130940_(ChatFormatting.BOLD),
                        m_252754_() + 8, m_252907_() + 6, 0xFFFFFFFF, false);
                gfx.m_280168_().m_85849_();
            }
            // Only CASE, KEY, MUSIC and MEDAL tiles can show a count, and only above 1, for
            // example "×3".
            if (!gunTile && item.count() > 1) {
                String label = "×" + item.count();
                int bw = font.m_92895_(label) + 8;
                int bx = m_252754_() + f_93618_ - 4 - bw;
                gfx.m_280168_().m_85836_();
                gfx.m_280168_().m_252880_(0, 0, 300);
                gfx.m_280509_(bx, m_252907_() + 4, bx + bw, m_252907_() + 16, 0xFF1A1B1F);
                gfx.m_280614_(font, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD),
                        bx + 4, m_252907_() + 6, 0xFFFFFFFF, false);
                gfx.m_280168_().m_85849_();
            }

            // Both lines are cut to the tile width minus 10. The first line is bold white and the
            // second is in the muted colour.
            int textW = f_93618_ - 10;
            boolean musicTile = item.kind() == Kind.MUSIC;
            boolean medalTile = item.kind() == Kind.MEDAL;
            String top = medalTile ? CsLang.t("medal.service", item.medal().year())
                    : musicTile ? item.kit().name()
                    : gunTile ? item.gun().label() : CsLang.russian() ? item.box().nameRu() : item.box().nameEn();
            String bottom = medalTile ? CsLang.t(item.medal().colorKey())
                    : musicTile ? CsLang.t("inv.music")
                    : item.kind() == Kind.DEFAULT ? CsLang.t("skin.default")
                    : skin ? item.skin().name() : CsLang.t(item.kind() == Kind.CASE ? "inv.case" : "inv.key");
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(top, textW)).m_130940_(ChatFormatting.BOLD),
                    m_252754_() + 2, m_252907_() + BOX_H + 7, 0xFFFFFFFF, false);
            gfx.m_280614_(font, Component.m_237113_(font.m_92834_(bottom, textW)),
                    m_252754_() + 2, m_252907_() + BOX_H + 19, TEXT_MUTED, false);

            // Pops the pose pushed for the appear scale, then ends the clipping begun before it.
            gfx.m_280168_().m_85849_();
            gfx.m_280618_();
        }
    }
}
