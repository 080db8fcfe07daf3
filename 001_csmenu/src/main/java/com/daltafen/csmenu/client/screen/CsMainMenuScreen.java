package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsClientSettings;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMenuBackground;
import com.daltafen.csmenu.client.CsScopeLink;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.MinimapLink;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsCharacterRenderer;
import com.daltafen.csmenu.data.CsClanTagRules;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMedalCatalog;
import com.daltafen.csmenu.data.CsPlayerColors;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.data.CsServiceRules;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestProfilePacket;
import com.daltafen.csmenu.network.ServiceActionPacket;
import com.daltafen.csmenu.network.SetClanTagPacket;
import com.daltafen.csmenu.network.SetPlayerColorPacket;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

/**
 * Главное меню: фон, модель игрока (вращается перетаскиванием мышью, R — сброс поворота),
 * карточка игрока и всплывающая панель над ней: услуга, профиль, тег клана, цвет ника, настройки.
 *
 * Ctrl+T — показать/скрыть тюнер пропорций модели: ↑/↓ — параметр, ←/→ — изменить
 * (Shift — шаг ×5, Alt — ×0.2), G — +180 к параметру 3, C — скопировать строку настроек в буфер обмена.
 */
public class CsMainMenuScreen extends CsBaseScreen {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * This field is static, so once the model fails to render it stays hidden for every later
     * instance of this screen.
     */
    private static boolean renderFailed;
    /**
     * Tuner visibility and the selected entry are static and persist between openings.
     */
    private static boolean tuner;
    private static int tunerSel;
    private float yaw = 0f;
    private boolean dragging;

    private enum Popup { NONE, MAIN, TAG, SETTINGS }
    /** Подраздел настроек (вкладки иконками): 0 звук, 1 скоуп, 2 карта. */
    private enum SetPage { SOUND, SCOPE, MAP }
    // Выбранная вкладка настроек сохраняется между открытиями экрана.
    private static SetPage setPage = SetPage.SOUND;

    /** Шрифт иконок рангов (kubejs:ranks). */
    private static final ResourceLocation RANK_FONT = new ResourceLocation("kubejs", "ranks");
    /** Базовая высота глифа ранга (px), относительно неё масштабируется иконка. */
    private static final float RANK_GLYPH_H = 10f;
    private static final int CARD_W = 48;   // карточка: аватар 32 с отступами
    private static final int CARD_H = 84;   // аватар, ранг, уровень услуги
    private static final int POP_W = 190, POP_W_MAP = 340, POP_H = 128; // базовый размер; страница карты шире
    /** Y строки вкладок раздела настроек (иконки 28×22). */
    private static final int SET_TAB_Y = 52, SET_TAB_W = 28, SET_TAB_H = 22;
    /** Y первого ряда настроек. */
    private static final int SET_ROW0 = 86;
    /** Шаг строк настроек. */
    private static final int SET_ROW_STEP = 30;
    private static final int POP_BTN_H = 34;   // высота полосы иконок: кнопки касаются нижнего среза
    /** Строка услуги во всплывающей панели. */
    private static final int SVC_ROW_Y = 76, SVC_ROW_H = 28;

    private Popup popup = Popup.NONE;

    // Настройки скоупа cs2scope: 2 уровня приближения.
    private final double[] scopeVal = {1.0, 1.0};
    private final boolean[] scopeDirty = {false, false};
    private EditBox tagBox;
    private CsIconButton customizeBtn;
    /** Пересоздание кнопок в следующем кадре, не изнутри их обработчика. */
    private boolean pendingRebuild;
    private final List<AbstractWidget> popWidgets = new ArrayList<>();

    // Анимация панели: 0 скрыта → 1 открыта. closing — играет закрытие, потом rebuild убирает виджеты.
    private float anim;
    private boolean closing;
    private long lastNanos;

    public CsMainMenuScreen() {
        super(Component.m_237113_("CS Menu"), 2);
    }

    @Override
    protected void m_7856_() {
        applyScale();
        rebuild();
        // Запрашиваем свежий профиль игрока с сервера.
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            // This runs on every init call, so the profile is requested again each time init runs.
            CsNetwork.CHANNEL.sendToServer(new RequestProfilePacket(f_96541_.f_91074_.m_20148_()));
        }
    }

    private void rebuild() {
        pendingRebuild = false;
        m_169413_();
        m_7522_(null); // сбрасываем фокус со старого EditBox
        popWidgets.clear();
        tagBox = null;
        addTabs();
        customizeBtn = new CsIconButton(f_96543_ - 16 - 40, f_96544_ - 16 - 32, 40, 32,
                CsIconButton.Icon.CUSTOMIZE, CsLang.t("card.btn.customize"), false, b -> {
            // The customize button stays registered while the panel is open and ignores presses
            // then.
            if (popupActive()) return;
            SoundUtil.play("cs2lootbox:buttonclick");
            Minecraft.m_91087_().m_91152_(new CsCustomizeScreen(this)); // возврат сюда, не в игру
        });
        m_142416_(customizeBtn);
        if (popup == Popup.MAIN) addPopupMainButtons();
        else if (popup == Popup.TAG) addPopupTagWidgets();
        else if (popup == Popup.SETTINGS) addPopupSettingsWidgets();
    }

    /** Виджет всплывающей панели: только слушатель ввода, рисуется вручную в масштабе панели. */
    private void addPopupWidget(AbstractWidget w) { popWidgets.add(w); m_7787_(w); }

    private boolean popupActive() { return popup != Popup.NONE && !closing; }

    /** Открыть страницу панели (виджеты пересоздаются в следующем кадре) или начать анимацию закрытия. */
    private void openPopup(Popup p) {
        dragging = false;
        // Closing only sets a flag, and popup keeps its page so the panel can still be drawn while
        // it shrinks. A NONE request with nothing active is ignored.
        if (p == Popup.NONE) { if (popupActive()) closing = true; return; }
        // anim is not reset here. Switching between pages keeps the panel fully open, and
        // reopening during a close resumes the animation from its current value. After a finished
        // close anim is 0, so the next open animates from scratch.
        closing = false;
        popup = p;
        pendingRebuild = true;
    }

    /**
     * Card width is 48, so subtracting 24 centres it on the screen.
     */
    private int cardX() { return f_96543_ / 2 - 24; }
    /**
     * The card spans from 74 px above the feet to 10 px below them (height 84).
     */
    private int cardY() { return feetY() - 74; }
    /** Справа от карточки, не вылезая за край экрана. */
    private int popX() { return Math.max(4, Math.min(cardX() + CARD_W + 10, f_96543_ - popW() - 8)); }
    private int popW() { return popup == Popup.SETTINGS && setPage == SetPage.MAP ? POP_W_MAP : POP_W; }
    /** Высота панели зависит от раздела и страницы настроек. */
    private int popH() {
        if (popup == Popup.MAIN) return 156;
        if (popup != Popup.SETTINGS) return POP_H;
        return switch (setPage) {
            case SOUND -> 214;
            case SCOPE -> 198;
            case MAP   -> 258;
        };
    }
    /** Низ панели выровнен по низу карточки, но не выше полосы вкладок. */
    private int popY() {
        // A short screen keeps the panel top at 52 or lower, even if its bottom then passes the
        // card.
        return Math.max(52, cardY() + CARD_H - popH());
    }

    private boolean inCard(double mx, double my) {
        return mx >= cardX() && mx < cardX() + CARD_W && my >= cardY() && my < cardY() + CARD_H;
    }

    private boolean inPopup(double mx, double my) {
        return mx >= popX() && mx < popX() + popW() && my >= popY() && my < popY() + popH();
    }

    /** Полоса иконок по всей ширине панели у нижнего края: кнопки касаются друг друга и края. */
    private void addStrip(CsIconButton.Icon[] icons, String[] labels, boolean[] soon, Runnable[] actions) {
        // Buttons share the panel width. With popW 190 and n = 4, bw = 47, so the first three are
        // 46 wide with a 1 px gap and the last is 190 − 141 = 49. With n = 3 the widths are 62,
        // 62, 64. A single button spans the full width.
        int n = icons.length, bw = popW() / n, y = popY() + popH() - POP_BTN_H;
        for (int i = 0; i < n; i++) {
            final int idx = i;
            int w = i < n - 1 ? bw - 1 : popW() - bw * (n - 1);   // последняя добирает остаток до края
            addPopupWidget(new CsIconButton(popX() + i * bw, y, w, POP_BTN_H, icons[i], labels[i], soon[i], b -> {
                if (soon[idx]) return; // «в разработке»
                actions[idx].run();
            }));
        }
    }

    /** Кнопка на всю строку услуги: при доступной награде — белая «забрать», иначе прозрачная
     *  (только подсветка при наведении). */
    private static final class SvcRowButton extends Button {
        SvcRowButton(int x, int y, int w, int h, OnPress onPress) {
            super(x, y, w, h, Component.m_237119_(), onPress, f_252438_);
        }
        private static boolean claiming() { return CsClientData.svcCanClaim; }
        @Override
        public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
            if (claiming()) {
                int bg = m_274382_() ? 0xFFE0E0E0 : 0xFFFFFFFF; // белый (наведено — чуть серее)
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
                g.m_280653_(Minecraft.m_91087_().f_91062_,
                        Component.m_237113_(CsLang.t("svc.claim")).m_130940_(ChatFormatting.BOLD),
                        m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, 0xFF111111); // тёмный bold по центру
            } else if (m_274382_()) {
                g.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0x18FFFFFF); // hover прозрачный
            }
        }
    }

    private void addPopupMainButtons() {
        // Строка услуги: забрать награду, если доступна, иначе — экран услуги.
        addPopupWidget(new SvcRowButton(popX() + 6, popY() + SVC_ROW_Y, popW() - 12, 26, b -> {
            SoundUtil.play("cs2lootbox:buttonclick");
            if (CsClientData.svcCanClaim) {
                CsNetwork.CHANNEL.sendToServer(new ServiceActionPacket(ServiceActionPacket.CLAIM, ""));
            } else if (f_96541_ != null) {
                f_96541_.m_91152_(new CsServiceScreen(this));
            }
        }));
        // Профиль, тег клана, цвет ника, настройки — иконками, подпись при наведении.
        addStrip(new CsIconButton.Icon[]{CsIconButton.Icon.PROFILE, CsIconButton.Icon.TAG, CsIconButton.Icon.COLOR, CsIconButton.Icon.GEAR},
                new String[]{CsLang.t("card.btn.profile"), CsLang.t("card.btn.tag"), CsLang.t("card.btn.color"), CsLang.t("card.btn.settings")},
                new boolean[]{false, false, false, false},
                new Runnable[]{
                    () -> openMyProfile(),
                    () -> { SoundUtil.play("cs2lootbox:buttonclick"); openPopup(Popup.TAG); },
                    () -> { SoundUtil.play("cs2lootbox:buttonclick"); cycleColor(); },
                    () -> { SoundUtil.play("cs2lootbox:buttonclick"); openPopup(Popup.SETTINGS); } });
    }

    /** Открывает профиль своего игрока. */
    private void openMyProfile() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        SoundUtil.play("cs2lootbox:buttonclick");
        f_96541_.m_91152_(new CsProfileScreen(f_96541_.f_91074_.m_20148_(), this));
    }

    /** Подпись при наведении на кнопку кастомайза — слева от кнопки. */
    private void renderCustomizeLabel(GuiGraphics gfx) {
        if (customizeBtn == null || !customizeBtn.m_274382_() || popupActive()) return;
        String t = customizeBtn.label();
        int w = f_96547_.m_92895_(t) + 10, x = customizeBtn.m_252754_() - w - 6;
        int y = customizeBtn.m_252907_() + (customizeBtn.m_93694_() - 13) / 2;
        gfx.m_280509_(x, y, x + w, y + 13, 0xF00E0F11);
        gfx.m_280056_(f_96547_, t, x + 5, y + 3, 0xFFFFFFFF, false);
    }

    private void cycleColor() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // Colours run 1..count and wrap around. With a count of 5, colour 5 becomes 1, colour 2
        // becomes 3, and 0 (no colour) becomes 1.
        int next = CsClientData.myColor() % CsPlayerColors.count() + 1;
        // The local map is updated before the packet is sent, so the ring is recoloured without
        // waiting for the server.
        CsClientData.playerColors.put(f_96541_.f_91074_.m_20148_(), next);
        CsNetwork.CHANNEL.sendToServer(new SetPlayerColorPacket(next));
    }

    /** Тоглы миникарты: {ключ подписи, геттер, сеттер}. Значения читаются и пишутся через {@link MinimapLink}. */
    private static final String[][] MAP_TOGGLES = {
            {"map.t.enabled", "isEnabled", "setEnabled"},
            {"map.t.rotate", "isRotate", "setRotate"},
            {"map.t.enemies", "isShowEnemies", "setShowEnemies"},
            {"map.t.deaths", "isShowDeaths", "setShowDeaths"},
            {"map.t.sites", "isShowSites", "setShowSites"},
            {"map.t.label", "isShowSiteLabel", "setShowSiteLabel"}};
    private static final String[] CORNER_KEYS = {"map.c.tl", "map.c.tr", "map.c.bl", "map.c.br"};
    private final double[] mapVal = new double[4]; // size%, opacity%, zoom, death — зеркало конфига для слайдеров
    private boolean mapDirty;

    /** Панель настроек: вкладки разделов (иконками), под ними слайдеры раздела.
     *  Без миникарты страница «Карта» не показывается. */
    private void addPopupSettingsWidgets() {
        CsClientSettings.ensureLoaded();
        boolean mapOk = MinimapLink.available();
        // This runs before pages are listed, so a saved MAP page never survives when the minimap
        // link is unavailable.
        if (setPage == SetPage.MAP && !mapOk) setPage = SetPage.SOUND; // вкладка карты скрыта без мода
        SetPage[] pages = mapOk ? new SetPage[]{SetPage.SOUND, SetPage.SCOPE, SetPage.MAP}
                : new SetPage[]{SetPage.SOUND, SetPage.SCOPE};
        // Icons are picked by pg.ordinal(), so this array must follow the declaration order of
        // SetPage.
        CsIconButton.Icon[] icons = {CsIconButton.Icon.SOUND, CsIconButton.Icon.SCOPE, CsIconButton.Icon.MAP};
        for (int i = 0; i < pages.length; i++) {
            final SetPage pg = pages[i];
            addPopupWidget(new CsIconButton(popX() + 12 + i * (SET_TAB_W + 4), popY() + SET_TAB_Y,
                    SET_TAB_W, SET_TAB_H, icons[pg.ordinal()],
                    CsLang.t("set.tab." + pg.name().toLowerCase(Locale.ROOT)),
                    pg == setPage, 1, b -> {
                if (pg == setPage) return;
                SoundUtil.play("cs2lootbox:buttonclick");
                // Switching tabs commits scope and map edits before the other page's widgets
                // replace these.
                commitScope(); // смена вкладки — тоже выход со страницы
                setPage = pg;
                pendingRebuild = true;
            }));
        }
        if (setPage == SetPage.SOUND) {
            for (int i = 0; i < 3; i++) {
                final int row = i;
                float start = row == 0 ? CsClientSettings.musicVolume : row == 1 ? CsClientSettings.startVolume : CsClientSettings.mvpVolume;
                int sy = popY() + SET_ROW0 + SET_ROW_STEP * i + 11;
                // Slider width leaves 50 px at the right for the percentage drawn in
                // renderPopupPanel.
                addPopupWidget(new CsSlider(popX() + 12, sy, popW() - 24 - 50, 14,
                        start, true, v -> {
                    float f = (float) v;
                    if (row == 0) CsClientSettings.musicVolume = f;
                    else if (row == 1) CsClientSettings.startVolume = f;
                    else CsClientSettings.mvpVolume = f;
                    CsClientSettings.markDirty();
                }));
            }
        } else if (setPage == SetPage.SCOPE) {
            boolean scopeOk = CsScopeLink.available();
            for (int i = 0; i < 2; i++) {
                final int idx = i, level = i + 1;
                // The value is read again from CsScopeLink every time this page's widgets are
                // built.
                scopeVal[idx] = CsScopeLink.get(level); // актуальное значение при входе на страницу
                int sy = popY() + SET_ROW0 + SET_ROW_STEP * i + 11;
                addPopupWidget(new CsSlider(popX() + 12, sy, popW() - 24 - 50, 14,
                        CsScopeLink.toSlider(scopeVal[idx]), scopeOk, v -> {
                    scopeVal[idx] = CsScopeLink.fromSlider(v);
                    scopeDirty[idx] = true; // применяется при выходе со страницы, не на каждое движение
                }));
            }
        } else {
            addMapWidgets();
        }
        // Back commits pending edits before returning to the main page.
        addStrip(new CsIconButton.Icon[]{CsIconButton.Icon.BACK}, new String[]{CsLang.t("tag.back")},
                new boolean[]{false}, new Runnable[]{() -> { commitScope(); SoundUtil.play("cs2lootbox:buttonclick"); openPopup(Popup.MAIN); }});
    }

    /** Страница «Карта»: 4 слайдера, сетка тоглов 2 в ряд, ряд выбора угла и «По умолчанию». */
    private void addMapWidgets() {
        mapVal[0] = MinimapLink.getInt("getSizePercent", 22);
        mapVal[1] = MinimapLink.getInt("getOpacityPercent", 85);
        mapVal[2] = MinimapLink.getDouble("getZoom", 1.0);
        mapVal[3] = MinimapLink.getDouble("getDeathSeconds", 4.0);
        double[][] range = {{10, 40, 1}, {10, 100, 5}, {0.5, 4.0, 0.05}, {1.0, 15.0, 0.5}};
        String[] setters = {"setSizePercent", "setOpacityPercent", "setZoom", "setDeathSeconds"};
        for (int i = 0; i < 4; i++) {
            final int idx = i;
            double lo = range[i][0], hi = range[i][1], step = range[i][2];
            // The stored value is clamped to [lo, hi] and normalised to 0..1 for the slider. For
            // example, size 22 gives (22 − 10) / 30 = 0.4.
            double start = (Math.max(lo, Math.min(hi, mapVal[i])) - lo) / (hi - lo);
            final int sy = popY() + SET_ROW0 + SET_ROW_STEP * i + 11;
            addPopupWidget(new CsSlider(popX() + 12, sy, 100, 14, start, true, v -> {
                // The slider fraction is mapped back to the value range. For example, zoom at v =
                // 0.3 gives 0.5 + 0.3 × 3.5 = 1.55, and 1.55 / 0.05 = 31 steps stays 1.55.
                double val = lo + v * (hi - lo);
                val = Math.round(val / step) * step;       // привязка к шагу значения
                // Snapping rounds to multiples of step counted from zero, not from lo. The clamp
                // keeps the snapped result inside [lo, hi].
                val = Math.max(lo, Math.min(hi, val));
                mapVal[idx] = val;
                // Size and opacity (indices 0 and 1) are integer percentages in the config. Zoom
                // and death time are doubles.
                if (idx <= 1) MinimapLink.setInt(setters[idx], (int) Math.round(val));
                else MinimapLink.setDouble(setters[idx], val);
                // Slider moves only mark the map dirty. commitMap saves once when leaving the
                // page, instead of on every drag step.
                mapDirty = true;
            }));
        }
        // Справа от слайдеров — тоглы чипами по два в строке.
        int rx = popX() + 12 + 150 + 16, rw = popW() - 24 - 150 - 16;
        int cw = (rw - 2) / 2;
        for (int i = 0; i < MAP_TOGGLES.length; i++) {
            String[] t = MAP_TOGGLES[i];
            int cx = rx + (i % 2) * (cw + 2), cy = popY() + SET_ROW0 + (i / 2) * 22;
            addPopupWidget(new CsChipButton(cx, cy, cw, 18, Component.m_237113_(CsLang.t(t[0])),
                    MinimapLink.getBool(t[1], true), b -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                // The toggle reads the current value at click time rather than the state captured
                // when the chip was built, with true as the fallback.
                MinimapLink.setBool(t[2], !MinimapLink.getBool(t[1], true));
                MinimapLink.save();
                // A chip's selected state is fixed when it is built, so it is rebuilt to show the
                // new value.
                pendingRebuild = true; // перекрасить чип
            }));
        }
        // Ряд угла 4 чипами, под ним — кнопка «По умолчанию» на всю ширину колонки.
        int cy2 = popY() + SET_ROW0 + 66 + 14;
        String cur = MinimapLink.getCorner();
        // Four corner chips with 2 px gaps fill the column: (150 − 6) / 4 = 36, and 4 × 36 + 3 × 2
        // = 150.
        int ccw = (rw - 6) / 4;
        for (int i = 0; i < 4; i++) {
            String corner = MinimapLink.CORNERS[i];
            addPopupWidget(new CsChipButton(rx + i * (ccw + 2), cy2, ccw, 18,
                    Component.m_237113_(CsLang.t(CORNER_KEYS[i])), corner.equals(cur), b -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                MinimapLink.setCorner(corner);
                MinimapLink.save();
                pendingRebuild = true;
            }));
        }
        addPopupWidget(new CsChipButton(rx, cy2 + 24, rw, 18, Component.m_237113_(CsLang.t("map.reset")), false, b -> {
            SoundUtil.play("cs2lootbox:buttonclick");
            MinimapLink.resetDefaults();
            // The rebuild re-reads every slider and chip value from MinimapLink after the reset.
            pendingRebuild = true;
        }));
    }

    /** Карта изменена слайдерами — сохраняем конфиг один раз на выходе со страницы. */
    private void commitMap() {
        if (mapDirty) { mapDirty = false; MinimapLink.save(); }
    }

    private void addPopupTagWidgets() {
        int fx = popX() + 12, fy = popY() + 56, fw = popW() - 24;
        tagBox = new EditBox(this.f_96547_, fx + 6, fy + 7, fw - 40, 10, Component.m_237119_());
        tagBox.m_94182_(false); // без бордера — рисуем свой
        tagBox.m_94199_(CsClanTagRules.MAX_LENGTH);    // не длиннее 12 символов
        // Строка (в том числе вставленная) отклоняется целиком, если хоть один символ не разрешён.
        tagBox.m_94153_(str -> {
            for (int i = 0; i < str.length(); i++) if (!CsClanTagRules.allowed(str.charAt(i))) return false;
            return true;
        });
        tagBox.m_257771_(Component.m_237113_(CsLang.t("tag.placeholder")).m_130940_(ChatFormatting.DARK_GRAY));
        tagBox.m_94144_(CsClientData.myClanTag());
        addPopupWidget(tagBox);
        this.m_7522_(tagBox);
        tagBox.m_93692_(true); // сразу фокус — печатать тег без клика
        addStrip(new CsIconButton.Icon[]{CsIconButton.Icon.CHECK, CsIconButton.Icon.CROSS, CsIconButton.Icon.BACK},
                new String[]{CsLang.t("tag.save"), CsLang.t("tag.clear"), CsLang.t("tag.back")},
                new boolean[]{false, false, false},
                new Runnable[]{
                    () -> saveTag(tagBox.m_94155_()),
                    () -> saveTag(""),
                    () -> { SoundUtil.play("cs2lootbox:buttonclick"); openPopup(Popup.MAIN); } });
    }

    private void saveTag(String raw) {
        // The tag is sanitised before sending. An empty string clears it.
        CsNetwork.CHANNEL.sendToServer(new SetClanTagPacket(CsClanTagRules.sanitize(raw)));
        SoundUtil.play("cs2lootbox:menu_accept", 0.4f);
        openPopup(Popup.MAIN);
    }

    /** Авто-показ экрана медали после её получения: только для свежего (< 4 с) события,
     *  иначе экран открывался бы при каждом возврате в меню. */
    private long shownClaimAt = CsClientData.medalClaimedAt;

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (tagBox != null) tagBox.m_94120_(); // мигание курсора в поле тега

        long at = CsClientData.medalClaimedAt;
        // Only a change of medalClaimedAt after this screen was created counts. The initial value
        // is taken at construction, and a change older than 4000 ms is ignored.
        if (at != shownClaimAt) {
            shownClaimAt = at;
            // An invalid medal id never opens the claim screen.
            if (System.currentTimeMillis() - at < 4000 && CsMedalCatalog.valid(CsClientData.medalClaimed)
                    && f_96541_ != null) {
                f_96541_.m_91152_(new CsMedalClaimScreen(this, CsClientData.medalClaimed));
            }
        }
    }

    /** Уровень ног модели. */
    private int feetY() {
        return f_96544_ - 48;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Deferred rebuilds are applied before updateAnim and drawing, so widgets requested in the
        // last input event already exist this frame.
        if (pendingRebuild) rebuild();
        updateAnim();

        // Лёгкий параллакс фона по курсору.
        float px = ((float) mouseX / f_96543_ - 0.5f) * 2f;
        float py = ((float) mouseY / f_96544_ - 0.5f) * 2f;
        boolean hasScene = CsMenuBackground.draw(gfx, f_96543_, f_96544_, px, py);
        if (hasScene) {
            gfx.m_280024_(0, 0, f_96543_, f_96544_, 0x28000000, 0x70000000); // затемнение к низу
        } else {
            renderBody(gfx);
        }

        int cx = f_96543_ / 2;
        int feet = feetY();
        // Подсветку рисуем только без фоновой сцены.
        if (!hasScene) {
            drawLight(gfx, cx, feet);
        }

        // Тень под ногами — всегда.
        drawShadow(gfx, cx, feet, 70, 10);
        renderCharacter(gfx, cx, feet, f_96544_ * 0.32f);

        renderCard(gfx, mouseX, mouseY);
        if (tuner) renderTuner(gfx);

        renderBar(gfx);
        // Виджеты и панель — на отдельном z-слое, выше модели.
        gfx.m_280168_().m_85836_();
        // z 400 keeps widgets and the panel above the card and tuner, which are drawn at z 300.
        gfx.m_280168_().m_252880_(0, 0, 400);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        renderCustomizeLabel(gfx);
        if (popup != Popup.NONE && anim > 0) {
            float e = ease(anim);
            float s = 0.88f + 0.12f * e; // лёгкий поп-ин масштабом
            // The steps run in this order: translate to (ax, p0y), scale, then translate by −p0.
            // The bottom-left corner therefore lands at (ax, p0y) and the rest of the panel scales
            // away from it. Swapping the translations would scale about the screen origin instead.
            float p0x = popX(), p0y = popY() + popH(); // точка масштаба — левый нижний угол: панель «вырастает» вверх
            float ax = p0x - 14f * (1f - e); // плюс выезд слева
            gfx.m_280168_().m_85836_();
            gfx.m_280168_().m_252880_(ax, p0y, 0);
            gfx.m_280168_().m_85841_(s, s, 1f);
            gfx.m_280168_().m_252880_(-p0x, -p0y, 0);
            renderPopupPanel(gfx);
            // Инвертируем трансформ для мыши, чтобы кнопки внутри реагировали под курсором.
            int mx = (int) (p0x + (mouseX - ax) / s), my = (int) (p0y + (mouseY - p0y) / s);
            // Popup widgets were registered only as listeners, so super does not draw them. They
            // are drawn here, inside the panel transform, with the remapped cursor.
            for (AbstractWidget w : popWidgets) w.m_88315_(gfx, mx, my, partialTick);
            if (!closing) renderHoverLabel(gfx); // подпись наведённой кнопки внутри масштаба панели
            gfx.m_280168_().m_85849_();
        }
        gfx.m_280168_().m_85849_();
    }

    private String playerName() {
        return f_96541_ != null && f_96541_.f_91074_ != null
                ? f_96541_.f_91074_.m_36316_().getName() : "";
    }

    /** Строка имени: «[TAG] name» — серый тег клана и жирный ник. */
    private MutableComponent nameLine(String tag) {
        MutableComponent line = Component.m_237113_("");
        if (!tag.isEmpty()) line.m_7220_(Component.m_237113_("[" + tag + "] ").m_130940_(ChatFormatting.GRAY));
        line.m_7220_(Component.m_237113_(playerName()).m_130940_(ChatFormatting.BOLD));
        return line;
    }

    /** Ширина глифа ранга, отмасштабированного в высоту {@code size} (без отрисовки). */
    private float rankIconWidth(int idx, float size) {
        Component icon = Component.m_237113_(CsKnifeCatalog.RANK_ICONS[idx])
                .m_130938_(st -> st.m_131150_(RANK_FONT));
        return this.f_96547_.m_92852_(icon) * size / RANK_GLYPH_H;
    }

    /** Рисует глиф ранга (kubejs:ranks), отмасштабированный под высоту {@code size} px
     *  и центрированный по X в {@code cx}. Возвращает итоговую ширину. */
    private float drawRankIcon(GuiGraphics gfx, int idx, float cx, float cy, float size) {
        Component icon = Component.m_237113_(CsKnifeCatalog.RANK_ICONS[idx])
                .m_130938_(st -> st.m_131150_(RANK_FONT));
        float k = size / RANK_GLYPH_H;
        float w = this.f_96547_.m_92852_(icon) * k;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(cx - w / 2f, cy, 0);
        gfx.m_280168_().m_85841_(k, k, 1f);
        // Сдвиг −4 центрирует глиф по cy.
        gfx.m_280614_(this.f_96547_, icon, 0, -4, 0xFFFFFFFF, false);
        gfx.m_280168_().m_85849_();
        return w;
    }

    /** Прогресс внутри текущего ранга 0..1 (по 100 очков на ранг); на последнем ранге полоса полная. */
    private static float rankProgress(int points) {
        // The last rank always shows a full bar. Otherwise this is the remainder within the rank;
        // if POINTS_PER_RANK were 100, 250 points would give 0.5.
        if (CsKnifeCatalog.rankIndex(points) >= CsKnifeCatalog.RANKS.length - 1) return 1f;
        return (points % CsKnifeCatalog.POINTS_PER_RANK) / (float) CsKnifeCatalog.POINTS_PER_RANK;
    }

    /** Тонкая полоса прогресса (тёмный трек, голубая заливка), без рамки и метки. */
    private void drawBar(GuiGraphics gfx, int x, int y, int w, int h, float frac) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF3A3D44);                 // трек
        // frac is clamped to 0..1, so a value above 1 never draws past the track.
        int fw = Math.round(w * Math.max(0f, Math.min(1f, frac)));
        if (fw > 0) gfx.m_280509_(x, y, x + fw, y + h, 0xFF5AB0E8);    // заполненная часть
    }

    /** Карточка игрока у модели: ник с тегом над ней, аватар с кольцом цвета ника и медалью услуги,
     *  ниже — иконка ранга и уровень услуги. */
    private void renderCard(GuiGraphics gfx, int mouseX, int mouseY) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        int x0 = cardX(), y0 = cardY();
        boolean hover = !popupActive() && inCard(mouseX, mouseY);

        int points = CsClientData.rankPoints;
        int idx = CsKnifeCatalog.rankIndex(points);

        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 300); // карточка поверх модели
        // Надпись над карточкой: [TAG] ник, по центру, на полупрозрачной подложке.
        MutableComponent line = nameLine(CsClientData.myClanTag());
        int lw = this.f_96547_.m_92852_(line);
        int cx = f_96543_ / 2;
        gfx.m_280509_(cx - lw / 2 - 6, y0 - 17, cx + lw / 2 + 6, y0 - 3, 0x80000000);
        gfx.m_280614_(this.f_96547_, line, cx - lw / 2, y0 - 14, 0xFFFFFFFF, true);

        // Фон карточки и разделитель под аватаром.
        gfx.m_280509_(x0, y0, x0 + CARD_W, y0 + CARD_H, hover ? 0xE02F3238 : 0xD01E2024);
        gfx.m_280509_(x0, y0 + 40, x0 + CARD_W, y0 + 41, 0x40FFFFFF);

        // Аватар: рамка личного цвета ника (или белая) + лицо, поверх — медаль услуги.
        int ax = x0 + 8, ay = y0 + 4;
        int ring = CsPlayerColors.rgb(CsClientData.myColor());
        // A colour of 0 means none, and the frame stays white. Other colours are RGB and get full
        // alpha added.
        gfx.m_280509_(ax, ay, ax + 32, ay + 32, ring != 0 ? (0xFF << 24) | ring : 0xFFFFFFFF);
        PlayerFaceRenderer.m_280354_(gfx, f_96541_.f_91074_.m_108560_(), ax + 2, ay + 2, 28);
        CsServiceIcons.drawBadge(gfx, CsClientData.myService().medal(), ax, ay, 32f);

        // Ранг и уровень услуги — друг под другом.
        drawRankIcon(gfx, idx, x0 + 24f, y0 + 50, 14f);

        int lvl = CsClientData.myService().level();
        CsServiceIcons.drawLevel(gfx, lvl, x0 + 24f, y0 + 68, 20f);

        // Белая рамка карточки при наведении.
        if (hover) {
            gfx.m_280509_(x0, y0, x0 + CARD_W, y0 + 1, 0xFFFFFFFF);
            gfx.m_280509_(x0, y0 + CARD_H - 1, x0 + CARD_W, y0 + CARD_H, 0xFFFFFFFF);
            gfx.m_280509_(x0, y0, x0 + 1, y0 + CARD_H, 0xFFFFFFFF);
            gfx.m_280509_(x0 + CARD_W - 1, y0, x0 + CARD_W, y0 + CARD_H, 0xFFFFFFFF);
        }
        gfx.m_280168_().m_85849_();
    }

    /** Всплывающая панель: шапка с аватаром и ником, ниже — содержимое открытой страницы. */
    private void renderPopupPanel(GuiGraphics gfx) {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        int px = popX(), py = popY();
        gfx.m_280509_(px - 1, py - 1, px + popW() + 1, py + popH() + 1, 0xFF3A3D44); // тонкая рамка
        gfx.m_280509_(px, py, px + popW(), py + popH(), 0xFF232529);

        // Шапка: аватар 30px с рамкой цвета ника, медаль услуги, имя.
        int hring = CsPlayerColors.rgb(CsClientData.myColor());
        // The header ring is only drawn when a colour is set. It extends 2 px around the 30 px
        // face.
        if (hring != 0) gfx.m_280509_(px + 10, py + 6, px + 12 + 30 + 2, py + 8 + 30 + 2, 0xFF000000 | hring);
        PlayerFaceRenderer.m_280354_(gfx, f_96541_.f_91074_.m_108560_(), px + 12, py + 8, 30);
        CsServiceIcons.drawBadge(gfx, CsClientData.myService().medal(), px + 12, py + 8, 30f); // медаль услуги

        // Имя с тегом клана. На странице тега показываем набираемый тег.
        String shown = popup == Popup.TAG && tagBox != null
                ? CsClanTagRules.sanitize(tagBox.m_94155_())
                : CsClientData.myClanTag();
        MutableComponent name = nameLine(shown);
        float avail = popW() - 50 - 12;
        // The name scales down to fit the header, capped at 1.15. For example, with avail = 190 −
        // 62 = 128 and a text width of 160, k = 0.8. Math.max(1, …) avoids dividing by zero on
        // empty text.
        float k = Math.min(1.15f, avail / Math.max(1, this.f_96547_.m_92852_(name)));
        gfx.m_280168_().m_85836_();
        // This centres the scaled 8 px text line vertically on the 30 px avatar.
        gfx.m_280168_().m_252880_(px + 50, py + 8 + (30f - 8f * k) / 2f, 0);
        gfx.m_280168_().m_85841_(k, k, 1f);
        gfx.m_280614_(this.f_96547_, name, 0, 0, 0xFFFFFFFF, false);
        gfx.m_280168_().m_85849_();
        gfx.m_280509_(px + 12, py + 44, px + popW() - 12, py + 45, 0xFF34363B);

        if (popup == Popup.MAIN) {
            int points = CsClientData.rankPoints;
            int idx = CsKnifeCatalog.rankIndex(points);
            // Ранг: иконка слева, справа — очки и полоса прогресса.
            float iw = rankIconWidth(idx, 20f);
            drawRankIcon(gfx, idx, px + 12 + iw / 2f, py + 50 + 12, 20f);
            int bx = px + 12 + Math.round(iw) + 10;
            boolean max = idx >= CsKnifeCatalog.RANKS.length - 1;
            // Below the last rank the next threshold is shown, for example idx 2 gives 3 ×
            // POINTS_PER_RANK.
            String num = max ? String.valueOf(points) : points + " / " + (idx + 1) * CsKnifeCatalog.POINTS_PER_RANK;
            gfx.m_280056_(this.f_96547_, num, bx, py + 52, 0xFF9A9DA4, false);
            drawBar(gfx, bx, py + 65, px + popW() - 12 - bx, 4, rankProgress(points));

            // Услуга: пока награду нельзя забрать — уровень и полоса опыта
            // (иначе строку целиком занимает кнопка SvcRowButton).
            CsServiceInfo svc = CsClientData.myService();
            if (!CsClientData.svcCanClaim) {
                boolean smax = svc.level() >= CsServiceRules.MAX_LEVEL;
                CsServiceIcons.drawLevel(gfx, svc.level(), px + 12 + 12, py + SVC_ROW_Y + 13, 24f);
                int sx = px + 12 + 24 + 10, sw = px + popW() - 12 - sx;
                gfx.m_280614_(this.f_96547_, Component.m_237113_(CsLang.t("svc.card", svc.level()))
                        .m_130940_(ChatFormatting.BOLD), sx, py + SVC_ROW_Y + 3, 0xFFFFFFFF, false);
                // Math.max(1, …) avoids dividing by zero when svcXpPer is 0. At max level the bar
                // is full and gold.
                float sf = smax ? 1f : (float) CsClientData.svcXp / Math.max(1, CsClientData.svcXpPer);
                gfx.m_280509_(sx, py + SVC_ROW_Y + 17, sx + sw, py + SVC_ROW_Y + 21, 0xFF3A3D44); // тонкий бар
                int sfw = Math.round(sw * Math.max(0f, Math.min(1f, sf)));
                if (sfw > 0) gfx.m_280509_(sx, py + SVC_ROW_Y + 17, sx + sfw, py + SVC_ROW_Y + 21, smax ? 0xFFE6B84A : 0xFFFFFFFF);
            }
        } else if (popup == Popup.SETTINGS) {
            // Заголовок раздела — справа от иконок вкладок.
            int tabsRight = px + 12 + (MinimapLink.available() ? 3 : 2) * (SET_TAB_W + 4);
            gfx.m_280056_(this.f_96547_, CsLang.t("set.tab." + setPage.name().toLowerCase(Locale.ROOT)),
                    tabsRight + 6, py + SET_TAB_Y + 7, 0xFFFFFFFF, false);
            if (setPage == SetPage.SOUND) {
                String[] musicKeys = {"mus.menu", "mus.start", "mus.mvp"};
                float[] musicVals = {CsClientSettings.musicVolume, CsClientSettings.startVolume, CsClientSettings.mvpVolume};
                for (int i = 0; i < 3; i++) {
                    int ry = py + SET_ROW0 + SET_ROW_STEP * i;
                    gfx.m_280056_(this.f_96547_, CsLang.t(musicKeys[i]), px + 12, ry, 0xFF9A9DA4, false);
                    String pct = Math.round(musicVals[i] * 100) + "%"; // справа от слайдера
                    gfx.m_280056_(this.f_96547_, pct, px + popW() - 12 - this.f_96547_.m_92895_(pct), ry + 11 + 3, 0xFFFFFFFF, false);
                }
            } else if (setPage == SetPage.SCOPE) {
                boolean scopeOk = CsScopeLink.available();
                for (int i = 0; i < 2; i++) {
                    int ry = py + SET_ROW0 + SET_ROW_STEP * i;
                    int col = scopeOk ? 0xFFFFFFFF : 0xFF5A5D64;
                    gfx.m_280056_(this.f_96547_, CsLang.t("set.scope" + (i + 1)), px + 12, ry, scopeOk ? 0xFF9A9DA4 : 0xFF5A5D64, false);
                    String val = scopeOk ? String.format(Locale.ROOT, "%.2f", scopeVal[i]) : "-";
                    gfx.m_280056_(this.f_96547_, val, px + popW() - 12 - this.f_96547_.m_92895_(val), ry + 11 + 3, col, false);
                }
                if (!scopeOk) gfx.m_280056_(this.f_96547_, "cs2scope: " + CsLang.t("set.scope.missing"), px + 12, py + SET_ROW0 + 60 - 2, 0xFF6A6D74, false);
            } else {
                String[] keys = {"map.size", "map.opacity", "map.zoom", "map.death"};
                String[] vals = {Math.round(mapVal[0]) + "%", Math.round(mapVal[1]) + "%",
                        String.format(Locale.ROOT, "%.2fx", mapVal[2]), String.format(Locale.ROOT, "%.1f", mapVal[3]) + CsLang.t("map.sec")};
                for (int i = 0; i < 4; i++) {
                    int ry = py + SET_ROW0 + SET_ROW_STEP * i;
                    gfx.m_280056_(this.f_96547_, CsLang.t(keys[i]), px + 12, ry, 0xFF9A9DA4, false);
                    gfx.m_280056_(this.f_96547_, vals[i], px + 12 + 150 - this.f_96547_.m_92895_(vals[i]), ry + 11 + 3, 0xFFFFFFFF, false);
                }
                // Подпись над рядом выбора угла в правой колонке.
                int rx = px + 12 + 150 + 16;
                gfx.m_280056_(this.f_96547_, CsLang.t("map.corner"), rx, py + SET_ROW0 + 66, 0xFF9A9DA4, false);
            }
        } else if (popup == Popup.TAG) {
            int fx = px + 12, fy = py + 56, fw = popW() - 24;
            boolean focused = tagBox != null && tagBox.m_93696_();
            // The outer rectangle is the border colour. The inner one overdraws all but 1 px.
            gfx.m_280509_(fx, fy, fx + fw, fy + 24, focused ? 0xFFFFFFFF : 0xFF5A5D64); // фокус — белая рамка
            gfx.m_280509_(fx + 1, fy + 1, fx + fw - 1, fy + 23, 0xFF15171A);
            // The counter counts raw field characters, not the sanitised tag.
            String cnt = (tagBox != null ? tagBox.m_94155_().length() : 0) + "/" + CsClanTagRules.MAX_LENGTH;
            gfx.m_280056_(this.f_96547_, cnt, fx + fw - 6 - this.f_96547_.m_92895_(cnt), fy + 8, 0xFF6A6D74, false);
        }
    }

    /**
     * Подпись наведённой кнопки панели — тёмная полоса с текстом над полосой иконок,
     * прижатая к границам панели.
     */
    private void renderHoverLabel(GuiGraphics gfx) {
        for (AbstractWidget c : popWidgets) {
            if (!(c instanceof CsIconButton b) || !b.m_274382_()) continue;
            String t = b.label();
            int w = this.f_96547_.m_92895_(t) + 10;
            // The label is centred on its button but clamped 2 px inside both panel edges.
            int x = Math.max(popX() + 2, Math.min(b.m_252754_() + b.m_5711_() / 2 - w / 2, popX() + popW() - w - 2));
            int by = popY() + popH() - POP_BTN_H;
            int y = by - 15;
            gfx.m_280509_(x, y, x + w, y + 13, 0xF00E0F11);
            gfx.m_280056_(this.f_96547_, t, x + 5, y + 3, 0xFFFFFFFF, false);
            break; // подпись только для первой наведённой кнопки
        }
    }

    /** Таймер анимации панели (плавное открытие/закрытие по реальному времени). */
    private void updateAnim() {
        long now = System.nanoTime();
        // The first frame (lastNanos == 0) advances by 0. Any single frame counts as at most 0.05
        // s, so a stall does not make the panel jump open or shut in one step.
        float dt = lastNanos == 0 ? 0 : Math.min(0.05f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        if (popup == Popup.NONE) return;
        if (closing) {
            // At 60 fps, dt ≈ 0.0167, so closing takes about 8–9 frames and opening (0.2 s) about
            // 12.
            anim -= dt / 0.14f;             // закрытие чуть быстрее открытия
            // popup has to become NONE before rebuild() runs, otherwise rebuild would add the page
            // widgets again. Only here, at the end of the close animation, is popup reset to NONE.
            if (anim <= 0) { anim = 0f; closing = false; popup = Popup.NONE; rebuild(); }
        } else {
            anim = Math.min(1f, anim + dt / 0.2f); // открытие ~0.2 c
        }
    }

    /** easeOutCubic — быстрый старт, мягкая посадка. */
    private static float ease(float a) { float k = 1f - a; return 1f - k * k * k; }

    // ── Отрисовка ────────────────────────────────────────────────────────────

    private void renderCharacter(GuiGraphics gfx, int cx, int feet, float scale) {
        if (renderFailed || f_96541_ == null || f_96541_.f_91074_ == null) return;
        try {
            CsCharacterRenderer.render(gfx, cx, feet, scale, yaw);
        } catch (Throwable t) {
            renderFailed = true; // после ошибки больше не пытаемся рисовать модель
            LOGGER.error("[csmenu] Не удалось отрисовать персонажа в меню", t);
        }
    }

    /** Мягкие вертикальные полосы света над моделью (только без фоновой сцены). */
    private void drawLight(GuiGraphics gfx, int cx, int feet) {
        int top = 46;
        for (int i = 0; i < 6; i++) {
            // Six gradients with half-widths 120 down to 30 overlap, so the centre accumulates the
            // most light.
            int hw = 120 - i * 18;
            gfx.m_280024_(cx - hw, top, cx + hw, feet, 0x00FFFFFF, 0x0AFFFFFF);
        }
    }

    /** Эллиптическая тень под ногами: плотнее в центре, прозрачнее к краям. */
    private void drawShadow(GuiGraphics gfx, int cx, int feet, int rx, int ry) {
        for (int dy = -ry; dy <= ry; dy++) {
            // эллипс: ширина убывает к верху и низу, в центре под ногами — полная
            float f = 1f - (dy / (float) ry) * (dy / (float) ry);
            int hw = (int) (rx * Math.sqrt(f));
            int a = (int) (112f * f);
            gfx.m_280509_(cx - hw, feet + dy, cx + hw, feet + dy + 1, a << 24);
        }
    }

    // ── Тюнер ────────────────────────────────────────────────────────────────

    private void renderTuner(GuiGraphics gfx) {
        String[] names = CsCharacterRenderer.NAMES;
        float[] v = CsCharacterRenderer.active();
        int x = 16, y = 58;
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 300);
        gfx.m_280509_(x - 6, y - 6, x + 130, y + names.length * 11 + 22, 0xC0000000);
        for (int i = 0; i < names.length; i++) {
            boolean sel = i == tunerSel;
            String line = (sel ? "> " : "  ") + names[i] + " " + String.format(Locale.ROOT, "%.2f", v[i]);
            gfx.m_280056_(this.f_96547_, line, x, y + i * 11, sel ? 0xFFFFFFFF : 0xFF9A9DA4, false);
        }
        gfx.m_280056_(this.f_96547_, "Up/Down  Left/Right  G  C", x, y + names.length * 11 + 4, 0xFF6A6D74, false);
        gfx.m_280168_().m_85849_();
    }

    private String tunerString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CsCharacterRenderer.NAMES.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(CsCharacterRenderer.NAMES[i]).append('=')
                    .append(String.format(Locale.ROOT, "%.2f", CsCharacterRenderer.active()[i]));
        }
        return sb.toString();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Открытая всплывающая панель забирает клавиши себе.
        if (popupActive()) {
            // 256 is GLFW Escape. It steps back from a subpage to MAIN, and only from MAIN does it
            // close the panel.
            if (keyCode == 256) { // Esc — назад/закрыть
                openPopup(popup == Popup.MAIN ? Popup.NONE : Popup.MAIN);
                return true;
            }
            // 257 and 335 are the GLFW Enter and keypad Enter codes. Enter saves the typed tag.
            if (popup == Popup.TAG && (keyCode == 257 || keyCode == 335)) { // Enter / NumPad Enter
                saveTag(tagBox != null ? tagBox.m_94155_() : "");
                return true;
            }
            // Other keys go to the widgets, for example the focused tag field. Tuner keys and R
            // are never reached while the panel is open, so typing "r" in a tag does not reset the
            // rotation.
            return super.m_7933_(keyCode, scanCode, modifiers); // печатание тега
        }
        if (keyCode == GLFW.GLFW_KEY_T && m_96637_()) { // Ctrl+T — показать/скрыть тюнер
            tuner = !tuner;
            return true;
        }
        if (tuner) {
            int n = CsCharacterRenderer.NAMES.length;
            switch (keyCode) {
                // Adding n − 1 instead of subtracting 1 keeps the modulo non-negative, so moving
                // up from entry 0 wraps to n − 1.
                case GLFW.GLFW_KEY_UP -> { tunerSel = (tunerSel + n - 1) % n; return true; }
                case GLFW.GLFW_KEY_DOWN -> { tunerSel = (tunerSel + 1) % n; return true; }
                case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                    float k = m_96638_() ? 5f : (m_96639_() ? 0.2f : 1f);  // shift — крупный шаг, alt — мелкий
                    float dir = keyCode == GLFW.GLFW_KEY_RIGHT ? 1f : -1f;
                    // Each parameter moves by its own STEP value, multiplied by the modifier
                    // factor and the direction.
                    CsCharacterRenderer.active()[tunerSel] += dir * k * CsCharacterRenderer.STEP[tunerSel];
                    return true;
                }
                case GLFW.GLFW_KEY_G -> { CsCharacterRenderer.active()[3] += 180f; return true; }
                case GLFW.GLFW_KEY_C -> { if (f_96541_ != null) f_96541_.f_91068_.m_90911_(tunerString()); return true; }
                default -> {}
            }
        }
        // R resets the rotation only when no panel is open and the tuner has not consumed the key.
        if (keyCode == GLFW.GLFW_KEY_R) { yaw = 0f; return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Открытая всплывающая панель.
        if (popupActive() && mouseY >= BAR_H) {
            if (inPopup(mouseX, mouseY)) {
                // Below 0.6 of the open animation, clicks inside the panel are swallowed without
                // pressing anything.
                if (anim > 0.6f) super.m_6375_(mouseX, mouseY, button); // кнопки доступны, когда панель почти открылась
                return true; // клики внутри панели не уходят во вращение модели
            }
            // A click outside the panel only closes it. It is consumed, so it neither starts a
            // drag nor presses the customize button.
            openPopup(Popup.NONE);
            return true; // клик мимо — закрыть
        }
        // Клик по карточке игрока — открыть панель.
        if (!popupActive() && button == 0 && mouseY >= BAR_H && inCard(mouseX, mouseY)) {
            openPopup(Popup.MAIN);
            return true;
        }
        // Во время закрытия клики по панели поглощаются.
        if (closing && inPopup(mouseX, mouseY)) return true;
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Rotation starts only on a left click below the bar that no widget handled.
        if (button == 0 && mouseY > BAR_H) { dragging = true; return true; }
        return false;
    }

    /** Применяет накопленные правки скоупа и карты — при любом выходе со страницы настроек или с экрана. */
    private void commitScope() {
        // Map edits are saved here too, so every caller of commitScope also flushes the minimap
        // config.
        commitMap();
        for (int i = 0; i < 2; i++) {
            if (scopeDirty[i]) { scopeDirty[i] = false; CsScopeLink.set(i + 1, scopeVal[i]); }
        }
    }

    @Override
    public void m_7861_() {
        // Pending scope and map edits are applied before the superclass handling.
        commitScope();
        super.m_7861_();
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // Pending edits are applied here as well before the superclass handling.
        commitScope();
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // This runs on every mouse release, including the end of a model drag. Nothing is applied
        // unless a dirty flag is set.
        commitScope(); // слайдер отпущен — применяем значение
        if (button == 0) dragging = false; // вращение модели заканчивается
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A 100 px drag to the right lowers yaw by 85.
        if (dragging && button == 0) { yaw -= (float) (dragX * 0.85); return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

}
