/*
 * Draws a customize screen: a scene or fallback background, a rotatable character on the left, and
 * a right-hand panel with a scrolling two-column grid of panorama and weapon tiles. `buildItems`
 * lays out the tiles once into `items`, with y positions measured from the top of the content.
 * Both drawing and click handling turn these into screen positions by adding `viewTop()` and
 * subtracting `scroll`. A tile click combines the clicked id with the current choice of the other
 * kind and passes the pair to `apply`. A left-button drag outside the panel changes `yaw`, which
 * the character renderer reads each frame.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMenuBackground;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsCharacterRenderer;
import com.daltafen.csmenu.client.render.SkinModelRenderer;
import com.daltafen.csmenu.data.CsMenuLook;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.SetMenuLookPacket;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Экран кастомизации меню: выбор панорамы фона и оружия в панели справа,
 * персонаж — слева, его можно вращать мышью.
 */
public class CsCustomizeScreen extends CsBaseScreen {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Static, so after one render error the character stays hidden for every later instance of
     * this screen.
     */
    private static boolean renderFailed;

    private static final int PANEL_W = 276;
    private static final int PAD = 12;
    private static final int GAP = 8;
    /**
     * Two cells plus one gap fill the panel width minus padding: (276 - 24 - 8) / 2 = 122.
     */
    private static final int CELL_W = (PANEL_W - PAD * 2 - GAP) / 2;
    private static final int PANO_H = 70;
    private static final int PANO_LABEL_H = 16;
    private static final int GUN_H = 64;
    private static final int HEAD_H = 18;
    private static final int DONE_H = 28;

    /** Масштаб и углы поворота превью оружия в плитке. */
    private static final float TILE_SCALE = 58f;
    private static final float TILE_YAW = -28f;
    private static final float TILE_PITCH = 12f;

    private final Screen parent;

    private enum Kind { HEADER, PANO, GUN }

    /**
     * x is absolute on screen, but y is relative to the top of the scrolling content, so scroll
     * can be applied at draw and click time.
     */
    private record Item(Kind kind, String id, int x, int y, int w, int h) {}

    private final List<Item> items = new ArrayList<>();
    /** Кэш превью-стаков оружия по id, чтобы не создавать их каждый кадр. */
    private final Map<String, ItemStack> gunStacks = new HashMap<>();
    /**
     * Total content height, set by `buildItems` and used by `maxScroll`.
     */
    private int contentH;
    /**
     * Content offset in pixels, kept between 0 and `maxScroll()`.
     */
    private float scroll;

    /** Поворот персонажа — меняется перетаскиванием мыши слева от панели. */
    private float yaw;
    private boolean dragging;

    public CsCustomizeScreen(Screen parent) {
        super(Component.m_237113_("CS Menu"), -1);
        this.parent = parent;
    }

    /**
     * The panel is anchored 16 px from the right edge, so its x follows the current screen width.
     */
    private int panelX() {
        return f_96543_ - PANEL_W - 16;
    }

    private int panelY() {
        return 60;
    }

    private int panelBottom() {
        return f_96544_ - 16;
    }

    private int viewTop() {
        return panelY() + PAD;
    }

    private int viewBottom() {
        // Leaves room at the bottom for the done button and a gap, so tiles never scroll under it.
        return panelBottom() - PAD - DONE_H - GAP;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        m_169413_();
        addTabs();
        // «Готово» внизу панели.
        m_142416_(new CsActionButton(panelX() + PAD, panelBottom() - PAD - DONE_H,
                PANEL_W - PAD * 2, DONE_H, Component.m_237113_(CsLang.t("cust.done")), true,
                () -> true, b -> {
            SoundUtil.play("cs2lootbox:buttonclick");
            m_7379_();
        }));
        // Runs after the button is added, and it lays out tiles from the current width.
        buildItems();
    }

    private void buildItems() {
        items.clear();
        int x0 = panelX() + PAD;
        int y = 0;
        List<String> panos = CsMenuBackground.available();
        items.add(new Item(Kind.HEADER, "cust.pano", x0, y, PANEL_W - PAD * 2, HEAD_H));
        y += HEAD_H;
        for (int i = 0; i < panos.size(); i++) {
            // Even indices go in the left column and odd indices in the right.
            int col = i % 2;
            items.add(new Item(Kind.PANO, panos.get(i), x0 + col * (CELL_W + GAP), y, CELL_W,
                    PANO_H + PANO_LABEL_H));
            // Две ячейки в ряд; под кадром — подпись с именем.
            if (col == 1 || i == panos.size() - 1) {
                // The row advances after the right cell, or after a lone last cell; for example, 3
                // panoramas give two rows.
                y += PANO_H + PANO_LABEL_H + GAP;
            }
        }
        y += 4;
        items.add(new Item(Kind.HEADER, "cust.weapon", x0, y, PANEL_W - PAD * 2, HEAD_H));
        y += HEAD_H;
        List<String> guns = CsMenuLook.WEAPONS;
        for (int i = 0; i < guns.size(); i++) {
            int col = i % 2;
            items.add(new Item(Kind.GUN, guns.get(i), x0 + col * (CELL_W + GAP), y, CELL_W, GUN_H));
            if (col == 1 || i == guns.size() - 1) {
                y += GUN_H + GAP;
            }
        }
        // Includes the trailing gap after the last weapon row.
        contentH = y;
        // Re-clamps the existing scroll in case the content or view got shorter.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
    }

    private int maxScroll() {
        // For example, contentH 500 with a 300 px view allows 200 px of scroll; content that fits
        // gives 0.
        return Math.max(0, contentH - (viewBottom() - viewTop()));
    }

    /** Применить выбор локально и отправить его на сервер. */
    private void apply(String pano, String gun) {
        // Local state is updated right away, so the panel highlights the new choice before the
        // server replies.
        CsClientData.myPano = pano;
        CsClientData.myGun = gun;
        CsNetwork.CHANNEL.sendToServer(new SetMenuLookPacket(pano, gun));
    }

    /** Превью оружия со скином, выбранным игроком для этого оружия (кэшируется). */
    private ItemStack gunStack(String gunId) {
        // Each id is built once per screen instance, so a skin chosen for a gun is only picked up
        // when this screen is created again.
        return gunStacks.computeIfAbsent(gunId, g -> {
            CsSkinCatalog.Gun gun = CsSkinCatalog.gun(g);
            if (gun == null) {
                // An unknown gun maps to the empty stack, and that result is cached as well.
                return ItemStack.f_41583_;
            }
            String skinId = CsClientData.selectedByGun.getOrDefault(g, "");
            // An empty skin id means no chosen skin, so null is passed instead of a catalog
            // lookup.
            return SkinStacks.previewForMenu(gun, skinId.isEmpty() ? null : CsSkinCatalog.skin(gun, skinId));
        });
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Mouse position is mapped to the range -1..1 around the screen centre; for example, the
        // centre gives 0 and the right edge gives 1.
        float px = ((float) mouseX / f_96543_ - 0.5f) * 2f;
        float py = ((float) mouseY / f_96544_ - 0.5f) * 2f;
        boolean hasScene = CsMenuBackground.draw(gfx, f_96543_, f_96544_, px, py);
        if (hasScene) {
            /* Лёгкое затемнение поверх сцены. */
            gfx.m_280024_(0, 0, f_96543_, f_96544_, 0x28000000, 0x70000000);
        } else {
            // Without a scene, the base body background is drawn instead of the darkening
            // gradient.
            renderBody(gfx);
        }

        // Персонаж — слева от панели.
        int cx = panelX() / 2;
        int feet = f_96544_ - 48;
        // Тень под ногами — эллипс, затухающий к краям.
        drawShadow(gfx, cx, feet, 70, 10);
        renderCharacter(gfx, cx, feet);
        renderBar(gfx);

        /* Панель (Z=300) и виджеты (Z=400) — поверх сцены и персонажа. */
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 300);
        renderPanel(gfx, mouseX, mouseY);
        gfx.m_280168_().m_85849_();
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(0, 0, 400);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        gfx.m_280168_().m_85849_();
    }

    private void renderCharacter(GuiGraphics gfx, int cx, int feet) {
        // Skips drawing after an earlier failure, or when the client or its player is missing.
        if (renderFailed || f_96541_ == null || f_96541_.f_91074_ == null) {
            return;
        }
        try {
            // The character size scales with the screen height (32 %).
            CsCharacterRenderer.render(gfx, cx, feet, f_96544_ * 0.32f, yaw);
        } catch (Throwable t) {
            // После первой ошибки персонаж больше не рисуется.
            renderFailed = true;
            LOGGER.error("[csmenu] Не удалось отрисовать персонажа в кастомизации", t);
        }
    }

    private void drawShadow(GuiGraphics gfx, int cx, int feet, int rx, int ry) {
        for (int dy = -ry; dy <= ry; dy++) {
            // f = 1 - (dy/ry)^2 gives an elliptical profile; with rx 70 and ry 10, dy 0 gives
            // half-width 70 and alpha 112, dy 5 gives f 0.75, half-width 60 and alpha 84, and dy
            // ±10 gives nothing.
            float f = 1f - (float) dy / ry * ((float) dy / ry);
            int hw = (int) (rx * Math.sqrt(f));
            int a = (int) (112 * f);
            // The colour is black, with the alpha byte taken from a.
            gfx.m_280509_(cx - hw, feet + dy, cx + hw, feet + dy + 1, a << 24);
        }
    }

    private void renderPanel(GuiGraphics gfx, int mouseX, int mouseY) {
        int px = panelX();
        int py = panelY();
        // A rectangle one pixel larger is drawn first, so it shows as a border around the panel
        // body.
        gfx.m_280509_(px - 1, py - 1, px + PANEL_W + 1, panelBottom() + 1, 0xFF3A3D44);
        gfx.m_280509_(px, py, px + PANEL_W, panelBottom(), 0xF0232529);

        int top = viewTop();
        int bottom = viewBottom();
        // The stored choices are resolved and normalized so they can be compared with tile ids.
        String curPano = CsMenuBackground.resolve(CsClientData.myPano);
        String curGun = CsMenuLook.normGun(CsClientData.myGun);

        // Clips drawing to the scrolling view, so partly visible tiles are cut at its edges.
        CsScaledScreen.scissor(gfx, px, top, px + PANEL_W, bottom);
        for (Item it : items) {
            int y = top + it.y() - (int) scroll;
            // Skips only tiles that are fully outside the view; partly visible ones are drawn and
            // clipped.
            if (y + it.h() < top || y > bottom) {
                continue;
            }
            // The vertical hover range is limited to the visible part of the tile, so a hidden
            // part does not react.
            boolean hover = mouseX >= it.x()
                    && mouseX < it.x() + it.w()
                    && mouseY >= Math.max(y, top)
                    && mouseY < Math.min(y + it.h(), bottom);
            switch (it.kind()) {
                case HEADER -> gfx.m_280614_(f_96547_,
                        Component.m_237113_(CsLang.t(it.id())).m_130940_(ChatFormatting.BOLD),
                        it.x(), y + 4, 0xFF9A9DA4, false);
                case PANO -> drawPano(gfx, it, y, hover, it.id().equals(curPano));
                case GUN -> drawGun(gfx, it, y, hover, it.id().equals(curGun));
            }
        }
        gfx.m_280618_();

        renderScrollbar(gfx, top, bottom);
    }

    private void drawPano(GuiGraphics gfx, Item it, int y, boolean hover, boolean selected) {
        int x = it.x();
        CsMenuBackground.drawPreview(gfx, it.id(), x, y, it.w(), PANO_H);
        // The hover tint is skipped on the selected tile, whose frame already marks it.
        if (hover && !selected) {
            gfx.m_280509_(x, y, x + it.w(), y + PANO_H, 0x20FFFFFF);
        }
        if (selected) {
            frame(gfx, x, y, it.w(), PANO_H, 0xFFFFFFFF);
        }
        // The name is cut to the cell width.
        String name = f_96547_.m_92834_(CsMenuBackground.displayName(it.id()), it.w());
        gfx.m_280056_(f_96547_, name, x, y + PANO_H + 5, selected ? 0xFFFFFFFF : 0xFFB8B8B8, false);
    }

    private void drawGun(GuiGraphics gfx, Item it, int y, boolean hover, boolean selected) {
        int x = it.x();
        gfx.m_280509_(x, y, x + it.w(), y + it.h(), hover ? 0xFF32353B : 0xFF2A2C31);
        if (selected) {
            frame(gfx, x, y, it.w(), it.h(), 0xFFFFFFFF);
        }
        CsSkinCatalog.Gun gun = CsSkinCatalog.gun(it.id());
        // For an unknown gun only the background and frame are drawn.
        if (gun == null) {
            return;
        }
        ItemStack st = gunStack(it.id());
        if (!st.m_41619_()) {
            // The model is centred horizontally and raised 14 px so the label below stays clear.
            SkinModelRenderer.render(gfx, st,
                    x + it.w() / 2f, y + (it.h() - 14) / 2f, 120f,
                    TILE_SCALE * gun.previewScale(), TILE_YAW, TILE_PITCH);
        }
        String label = gun.label();
        gfx.m_280614_(f_96547_, Component.m_237113_(label).m_130940_(ChatFormatting.BOLD),
                x + (it.w() - f_96547_.m_92895_(label)) / 2, y + it.h() - 12,
                selected ? 0xFFFFFFFF : 0xFFB8B8B8, false);
    }

    /**
     * Draws a 2 px outline inside the given rectangle as four strips.
     */
    private static void frame(GuiGraphics gfx, int x, int y, int w, int h, int color) {
        gfx.m_280509_(x, y, x + w, y + 2, color);
        gfx.m_280509_(x, y + h - 2, x + w, y + h, color);
        gfx.m_280509_(x, y, x + 2, y + h, color);
        gfx.m_280509_(x + w - 2, y, x + w, y + h, color);
    }

    private void renderScrollbar(GuiGraphics gfx, int top, int bottom) {
        int max = maxScroll();
        if (max <= 0) {
            return;
        }
        int trackH = bottom - top;
        int sx = panelX() + PANEL_W - 6;
        gfx.m_280509_(sx, top, sx + 3, top + trackH, 0xFF25272C);
        // The thumb is sized by the ratio of view to content, with a minimum of 24; for example,
        // track 200 and max 100 give 200*200/300 = 133.
        int thumbH = Math.max(24, trackH * trackH / (trackH + max));
        // The thumb moves in proportion to scroll/max across the free track length.
        int thumbY = top + (int) ((trackH - thumbH) * (scroll / max));
        gfx.m_280509_(sx, thumbY, sx + 3, thumbY + thumbH, 0xFF8A8D94);
    }

    /** Точка внутри области панорам/оружия (для прокрутки/кликов). */
    private boolean inView(double mx, double my) {
        // The right and bottom edges are excluded, which matches the drawing bounds.
        return mx >= panelX() && mx < panelX() + PANEL_W
                && my >= viewTop() && my < viewBottom();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets such as the done button get the click first.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // Only the left button selects tiles or starts a drag.
        if (button != 0) {
            return false;
        }
        if (inView(mouseX, mouseY)) {
            String curPano = CsMenuBackground.resolve(CsClientData.myPano);
            String curGun = CsMenuLook.normGun(CsClientData.myGun);
            for (Item it : items) {
                if (it.kind() == Kind.HEADER) {
                    continue;
                }
                // Clicks only get here inside the view, so a tile's hidden part cannot be hit.
                int y = viewTop() + it.y() - (int) scroll;
                if (mouseX >= it.x() && mouseX < it.x() + it.w()
                        && mouseY >= y && mouseY < y + it.h()) {
                    String pano = it.kind() == Kind.PANO ? it.id() : curPano;
                    String gun = it.kind() == Kind.GUN ? it.id() : curGun;
                    // Clicking the current choice plays no sound and sends nothing.
                    if (!pano.equals(curPano) || !gun.equals(curGun)) {
                        SoundUtil.play("cs2lootbox:buttonclick");
                        apply(pano, gun);
                    }
                    return true;
                }
            }
            return true; // клик внутри панели не начинает вращение
        }
        // Клик по сцене слева от панели начинает вращение персонажа.
        if (mouseY > BAR_H && mouseX < panelX()) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left-button release ends the rotation, even outside the scene.
            dragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // Each dragged pixel turns the character by 0.85; dragging right lowers yaw.
            yaw -= (float) (dragX * 0.85);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!inView(mouseX, mouseY)) {
            return false;
        }
        // Each scroll unit moves the content 30 px, and the result is clamped to the valid range.
        scroll -= (float) (delta * 30);
        scroll = Math.max(0, Math.min(maxScroll(), scroll));
        return true;
    }

    @Override
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns to the screen that opened this one, or to a new main menu when there was none.
        mc.m_91152_(parent != null ? parent : new CsMainMenuScreen());
    }
}
