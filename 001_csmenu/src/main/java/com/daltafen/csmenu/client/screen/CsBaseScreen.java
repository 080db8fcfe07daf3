/*
 * Shared base for the menu screens: a fixed top bar of tab icons, background helpers, an
 * items/contracts toggle, wrapping chip rows, and a periodic data refresh. Subclasses call
 * addTabs, addModeSwitch and addChips while building their widgets. Every tab and switch click
 * opens a new screen instance. The refresh runs in the tick method and uses one timestamp in
 * CsClientData that all subclasses share. Because of that, moving between tabs does not restart
 * the 15 s interval.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsIcons;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestInventoryPacket;
import com.daltafen.csmenu.network.RequestKnivesPacket;

import java.util.List;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Общая основа экранов меню: верхний бар (0..44) с вкладками, фон, переключатель
 * ПРЕДМЕТЫ | КОНТРАКТЫ, ряды чипов и периодическое обновление данных.
 */
public abstract class CsBaseScreen extends CsScaledScreen {

    /** Верхний бар с вкладками. */
    protected static final int BAR_H = 44;
    /**
     * All tabs have this fixed width, so the bar is always TAB_KEYS.length × 48 px wide and
     * centred.
     */
    private static final int TAB_W = 48;
    /** Пока открыт экран меню — данные освежаются не реже этого. */
    private static final long SYNC_MS = 15_000L;

    /**
     * TAB_KEYS, TAB_ICONS and TAB_SCREENS are matched by index and must keep the same length and
     * order. Index 0 is the inventory, which is where the badge is drawn in renderBar.
     */
    private static final String[] TAB_KEYS = {
        "tab.inventory", "tab.knives", "tab.play", "tab.upgrader", "tab.leaders", "tab.trade", "tab.market"
    };
    private static final CsIcons.Icon[] TAB_ICONS = {
        CsIcons.Icon.INVENTORY, CsIcons.Icon.KNIVES, CsIcons.Icon.PLAY, CsIcons.Icon.UPGRADER,
        CsIcons.Icon.PODIUM, CsIcons.Icon.TRADE, CsIcons.Icon.MARKET
    };
    /**
     * Factories, not instances: each click builds a fresh screen.
     */
    private static final List<Supplier<CsBaseScreen>> TAB_SCREENS = List.of(
        CsInventoryScreen::new, CsKnivesScreen::new, CsMainMenuScreen::new, CsUpgraderScreen::new,
        CsLeaderboardScreen::new, CsTradeScreen::new, CsMarketScreen::new);

    /** Горящая вкладка; -1 — ни одна. */
    private final int activeTab;

    /**
     * activeTab is an index into the tab arrays. Pass -1 when no tab should be highlighted.
     */
    protected CsBaseScreen(Component title, int activeTab) {
        super(title);
        this.activeTab = activeTab;
    }

    /** Бар вкладок; вызывать после m_169413_(). */
    protected void addTabs() {
        // With 7 tabs, 7 × 48 / 2 = 168, so on a 400 px wide screen the first tab starts at x =
        // 200 − 168 = 32.
        int x0 = f_96543_ / 2 - TAB_KEYS.length * TAB_W / 2;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            // Copied into a final local so the click lambda captures this tab's index, not the
            // loop variable.
            int idx = i;
            m_142416_(new CsIconTab(x0 + i * TAB_W, 0, TAB_W, BAR_H, TAB_ICONS[i], Component.m_237113_(CsLang.t(TAB_KEYS[i])),
                    i == activeTab, b -> openTab(idx)));
        }
    }

    private void openTab(int idx) {
        SoundUtil.play("cs2lootbox:buttonclick");
        // Only switches screens when f_96541_ is set.
        if (f_96541_ != null) f_96541_.m_91152_(TAB_SCREENS.get(idx).get());
    }

    /** Фон на весь экран — когда нет панорамы. */
    protected void renderBody(GuiGraphics gfx) {
        gfx.m_280024_(0, 0, f_96543_, f_96544_, 0xFF1C1F24, 0xFF0E1013);
    }

    /** Верхний бар под вкладками. */
    protected void renderBar(GuiGraphics gfx) {
        gfx.m_280509_(0, 0, f_96543_, BAR_H, 0xE0121417);
        gfx.m_280509_(0, BAR_H - 1, f_96543_, BAR_H, 0xFF2E3138);
        if (CsClientData.inventoryBadge) { // точка над иконкой вкладки «Инвентарь»
            // Uses the same x0 as addTabs plus half a tab, which is the centre of tab 0, then 11
            // px to the right. It marks a 5×5 square at y 5..10.
            int dx = f_96543_ / 2 - TAB_KEYS.length * TAB_W / 2 + TAB_W / 2 + 11;
            gfx.m_280509_(dx, 5, dx + 5, 10, 0xFFE53935);
        }
    }

    /** Переключатель ПРЕДМЕТЫ | КОНТРАКТЫ под баром; active — 0 или 1. */
    protected void addModeSwitch(int active) {
        String[] labels = { CsLang.t("mode.items"), CsLang.t("mode.contracts") };
        // Each chip is at least 90 px wide, or the text width plus 24 px of padding when that is
        // larger.
        int w0 = Math.max(90, f_96547_.m_92895_(labels[0]) + 24), w1 = Math.max(90, f_96547_.m_92895_(labels[1]) + 24);
        // The pair, with a 4 px gap between them, is centred under the bar, 12 px below it (y =
        // 56).
        int x = f_96543_ / 2 - (w0 + w1 + 4) / 2, y = BAR_H + 12;
        m_142416_(new CsChipButton(x, y, w0, 18, Component.m_237113_(labels[0]), active == 0, b -> {
            // Clicking the chip that is already active does nothing, so the current screen is not
            // rebuilt.
            if (active != 0) switchTo(new CsInventoryScreen());
        }));
        m_142416_(new CsChipButton(x + w0 + 4, y, w1, 18, Component.m_237113_(labels[1]), active == 1, b -> {
            if (active != 1) switchTo(new CsContractScreen());
        }));
    }

    private void switchTo(CsBaseScreen screen) {
        SoundUtil.play("cs2lootbox:buttonclick");
        if (f_96541_ != null) f_96541_.m_91152_(screen);
    }

    private int chipWidth(String label) {
        // Both addChips and chipRowCount use this width, so their layouts agree.
        return Math.max(40, f_96547_.m_92895_(label) + 20);
    }

    /** Переносимый ряд чипов (как фильтры инвентаря); selected — горящий. */
    protected void addChips(int x0, int maxW, int y, List<String> labels, int selected, IntConsumer onSelect) {
        int x = x0, rowY = y;
        for (int i = 0; i < labels.size(); i++) {
            int w = chipWidth(labels.get(i));
            // A row only wraps after it already holds a chip (x > x0). A single chip wider than
            // maxW therefore sits alone on its row instead of producing an empty row. Rows are 24
            // px apart and chips are 18 px tall, which leaves a 6 px gap.
            if (x > x0 && x + w > x0 + maxW) { x = x0; rowY += 24; }
            int idx = i;
            m_142416_(new CsChipButton(x, rowY, w, 18, Component.m_237113_(labels.get(i)), i == selected, b -> onSelect.accept(idx)));
            x += w + 6;
        }
    }

    /** Сколько рядов займут чипы при ширине maxW. */
    protected int chipRowCount(List<String> labels, int maxW) {
        // Repeats the wrapping in addChips from x = 0. For example, with maxW 100 and three 40 px
        // chips, x goes 0 → 46 → 92, the third chip wraps because 92 + 40 > 100, and the result is
        // 2 rows. An empty list gives 0 rows.
        int x = 0, rows = labels.isEmpty() ? 0 : 1;
        for (String l : labels) {
            int w = chipWidth(l);
            if (x > 0 && x + w > maxW) { x = 0; rows++; }
            x += w + 6;
        }
        return rows;
    }

    /** Высота блока из rows рядов чипов. */
    protected int chipBlockHeight(int rows) {
        // Two rows give 24 + 18 = 42 px. The gap after the last row is not counted.
        return rows <= 0 ? 0 : (rows - 1) * 24 + 18;
    }

    /** true — не обновлять данные сейчас (например, пока крутится апгрейдер). */
    protected boolean suppressSync() {
        // Subclasses override this to pause the timed refresh. Requests are skipped, not queued.
        return false;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (!suppressSync() && System.currentTimeMillis() - CsClientData.lastSync > SYNC_MS) {
            // The timestamp is set before sending so that the next ticks don't fire again while
            // the replies are still on their way.
            CsClientData.lastSync = System.currentTimeMillis();
            // The inventory and knife requests go out together. The server answers the inventory
            // request with the player data and the service record.
            CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
            CsNetwork.CHANNEL.sendToServer(new RequestKnivesPacket());
        }
    }
}
