/*
 * Shows changelog entries in a panel laid over the parent screen, which is still drawn underneath
 * every frame. m_7856_ sizes the panel and rebuilds a CsChangelogView from the entries. m_88315_
 * eases scroll toward scrollTarget, fades and slides the panel in over 280 ms, then draws the
 * header icons, the clipped content, a scrollbar and any zoomed image. closeHover and editHover
 * are set while drawing and read by the click handler, so clicks act on the last drawn frame. The
 * edit icon opens CsChangelogEditorScreen, and it is offered only when canEdit holds.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsIcons;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.changelog.CsChangelog;
import com.daltafen.csmenu.client.changelog.CsChangelogImages;
import com.daltafen.csmenu.client.changelog.CsChangelogView;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Changelog overlay: fade/slide-in panel drawn over the parent screen, built on CsChangelogView. */
public class CsChangelogScreen extends CsScaledScreen {
    /**
     * PAD is the panel's side inset; TOP is the header height above the divider line.
     */
    private static final int PAD = 22, TOP = 38;

    private final Screen parent;
    private final List<CsChangelog.Entry> entries;
    private CsChangelogView view;
    /**
     * Separates the first m_7856_ (start the timers, play the open sound) from later calls after a
     * resize, which re-init the parent instead.
     */
    private boolean firstInit = true;

    private long openMs;
    private long lastFrameNs;

    private int panelX, panelY, panelW, panelH;
    private float scroll, scrollTarget;
    /**
     * Non-null while an image is shown full screen. The next click or key only dismisses it, and
     * wheel input is ignored while it is set.
     */
    private CsChangelogView.Hit zoom;
    private boolean closeHover, editHover;

    public CsChangelogScreen(Screen parent, List<CsChangelog.Entry> entries) {
        super(Component.m_237113_(CsLang.t("cl.title")));
        this.parent = parent;
        this.entries = entries;
    }

    public Screen parentScreen() { return parent; }

    // The designated owner (UUID + name) is the only player allowed to edit the changelog; everyone else sees it read-only.
    private static final UUID OWNER_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
    private static final String OWNER_NAME = "ExampleOwner";
    /**
     * Needs both the user's UUID and name to match (the name ignoring case). A null user, or any
     * Throwable during the lookup, gives false.
     */
    public static boolean canEdit() {
        try {
            User u = Minecraft.m_91087_().m_91094_();
            return u != null && OWNER_UUID.equals(u.m_240411_()) && OWNER_NAME.equalsIgnoreCase(u.m_92546_());
        } catch (Throwable t) { return false; }
    }

    @Override
    protected void m_7856_() {
        applyScale();
        if (firstInit) {
            firstInit = false;
            openMs = System.currentTimeMillis();
            lastFrameNs = System.nanoTime();
            SoundUtil.play("cs2lootbox:csgo_ui_crate_item_scroll", 0.2f);
        } else if (parent != null && this.f_96541_ != null) {
            // Re-init: also re-init the parent at the current size.
            parent.m_6574_(this.f_96541_, this.f_96543_, this.f_96544_);
        }
        // The panel is capped at 560 by 440 and centred. For example, an 800x480 screen gives
        // 560x420 at (120, 30).
        panelW = Math.min(this.f_96543_ - 40, 560);
        panelH = Math.min(this.f_96544_ - 60, 440);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
        CsChangelogImages.clearResourceCache();
        view = new CsChangelogView(this.f_96547_);
        // Content wraps to the panel width minus both pads and 6 more pixels; a 560-wide panel
        // gives 510.
        view.setContent(entries, null, panelW - PAD * 2 - 6);
        // Re-clamps the scroll against the rebuilt content height, and keeps scroll from resting
        // past its target.
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll()));
        scroll = Math.min(scroll, scrollTarget);
    }

    @Override public void m_7379_() { SoundUtil.play("cs2lootbox:buttonclick", 0.2f); Minecraft.m_91087_().m_91152_(parent); }

    // Doesn't pause the game.
    @Override public boolean m_7043_() { return false; }

    private int viewH() { return panelH - TOP - 8; }
    /**
     * Adds 16 pixels to the content height; content starts 8 pixels below the divider.
     */
    private int maxScroll() { return Math.max(0, view.height() + 16 - viewH()); }

    private static int argb(float a, int rgb) {
        // Alpha is scaled to 0..255 and clamped, then the low 24 bits of rgb are kept. For
        // example, a=0.62 gives alpha 158.
        int ai = Math.max(0, Math.min(255, (int) (a * 255)));
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        long nowNs = System.nanoTime();
        // dt is capped at 0.1 s so a stalled frame cannot overshoot. Each frame covers dt*14 of
        // the remaining distance, about 23% at 60 fps, and snaps to the target within 0.05.
        float dt = Math.min(0.1f, (nowNs - lastFrameNs) / 1_000_000_000f);
        lastFrameNs = nowNs;
        scroll += (scrollTarget - scroll) * Math.min(1f, dt * 14f);
        if (Math.abs(scrollTarget - scroll) < 0.05f) scroll = scrollTarget;

        float t = Math.min(1f, (System.currentTimeMillis() - openMs) / 280f);
        // At t=0.5, e is 0.875 and slide is round(1.75) = 2 pixels, so the panel settles upward as
        // it fades in.
        float e = 1f - (1f - t) * (1f - t) * (1f - t);     // ease-out cubic
        float a = e;
        int slide = Math.round((1f - e) * 14);

        // Draw the parent underneath; the panel fades/slides in over it.
        if (parent != null) parent.m_88315_(gfx, -10000, -10000, partialTick);
        gfx.m_280168_().m_85836_();
        // Everything after this is pushed 600 units along z so it draws over the parent; the pop
        // at the end of the method undoes it.
        gfx.m_280168_().m_252880_(0, 0, 600);

        // Translucent backdrop dimming the parent menu.
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, argb(0.62f * a, 0x000000));

        int x0 = panelX, y0 = panelY + slide, x1 = x0 + panelW, y1 = y0 + panelH;
        gfx.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, argb(0.16f * a, 0xFFFFFF));           // 1px border
        gfx.m_280509_(x0, y0, x1, y1, argb(0.97f * a, 0x101114));                            // panel

        gfx.m_280614_(this.f_96547_, Component.m_237113_(CsLang.t("cl.title")).m_130940_(ChatFormatting.BOLD),
                x0 + PAD, y0 + 15, argb(a, 0xFFFFFF), false);
        int cx = x1 - PAD - 4, cy = y0 + 19;
        // The close icon's hit box is 21 pixels square around its centre. editHover is reset every
        // frame, so it stays false for users who cannot edit.
        closeHover = mouseX >= cx - 10 && mouseX <= cx + 10 && mouseY >= cy - 10 && mouseY <= cy + 10;
        CsIcons.draw(gfx, CsIcons.Icon.CLOSE, cx, cy, 14, argb(a * (closeHover ? 1f : 0.55f), 0xFFFFFF));
        editHover = false;
        if (canEdit()) {
            int ex = cx - 26;
            editHover = mouseX >= ex - 10 && mouseX <= ex + 10 && mouseY >= cy - 10 && mouseY <= cy + 10;
            // Edit (pencil) — owner-only, sits to the left of close. Muted at rest, brightens on hover.
            CsIcons.draw(gfx, CsIcons.Icon.EDIT, ex, cy, 14, argb(a * (editHover ? 1f : 0.55f), 0xFFFFFF));
        }
        gfx.m_280509_(x0 + PAD, y0 + TOP - 1, x1 - PAD, y0 + TOP, argb(0.10f * a, 0xFFFFFF)); // divider

        int top = y0 + TOP + 1, bottom = y1 - 8, left = x0 + PAD;
        // Content is clipped to the area between the divider and 8 pixels above the panel bottom,
        // and drawn 8 pixels below the top, shifted up by the rounded scroll.
        CsScaledScreen.scissor(gfx, x0, top, x1, bottom);
        view.render(gfx, left, top + 8 - Math.round(scroll), top, bottom, a, mouseX, mouseY, true);
        gfx.m_280618_();

        // Drawn only when content overflows, which also keeps the division by maxScroll below from
        // being a division by zero.
        if (maxScroll() > 0) { // Sober scrollbar: faint gradient edge-fades, thin neutral thumb.
            gfx.m_280024_(x0, top, x1, top + 10, argb(0.97f * a, 0x101114), argb(0f, 0x101114));
            gfx.m_280024_(x0, bottom - 10, x1, bottom, argb(0f, 0x101114), argb(0.97f * a, 0x101114));
            int trackH = bottom - top - 8;
            // Thumb height follows the visible fraction, with a minimum of 20 pixels. For example,
            // content of 1000, viewH 400 and a 300-pixel track gives 300*400/1016 = 118.
            int barH = Math.max(20, (int) (trackH * ((float) viewH() / (view.height() + 16))));
            int barY = top + 4 + (int) ((trackH - barH) * (scroll / maxScroll()));
            gfx.m_280509_(x1 - 8, barY, x1 - 6, barY + barH, argb(0.28f * a, 0xFFFFFF));
        }

        if (zoom != null) drawZoom(gfx);
        gfx.m_280168_().m_85849_();
    }

    private void drawZoom(GuiGraphics gfx) {
        gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xE6000000);
        CsChangelogView.Img im = zoom.img();
        if (im == null || im.nw <= 0) return;
        // Scales the image up or down to fit the screen with 30 pixels spare on each side. For
        // example, a 1600x900 image on an 860x480 screen gets k = min(0.5, 0.467), so it is drawn
        // 747 by 420. The dark backdrop is drawn even when there is no image to show.
        float k = Math.min((this.f_96543_ - 60f) / im.nw, (this.f_96544_ - 60f) / im.nh);
        int w = Math.max(8, Math.round(im.nw * k)), h = Math.max(8, Math.round(im.nh * k));
        int x = (this.f_96543_ - w) / 2, y = (this.f_96544_ - h) / 2;
        RenderSystem.enableBlend();
        gfx.m_280411_(im.rl, x, y, w, h, 0, 0, im.nw, im.nh, im.nw, im.nh);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Checks run in order: dismiss the zoom, the close icon, the edit icon, a click outside
        // the panel (which closes), then a hit test on the content. Every click is consumed.
        if (zoom != null) { zoom = null; return true; }
        if (closeHover) { m_7379_(); return true; }
        if (editHover) {
            SoundUtil.play("cs2lootbox:buttonclick", 0.2f);
            Minecraft.m_91087_().m_91152_(new CsChangelogEditorScreen(this));
            return true;
        }
        if (mouseX < panelX || mouseX > panelX + panelW || mouseY < panelY || mouseY > panelY + panelH) { m_7379_(); return true; }
        int top = panelY + TOP + 1, bottom = panelY + panelH - 8;
        if (mouseY > top && mouseY < bottom) {
            // Uses the same origin as the render pass, so hits line up with what was drawn.
            CsChangelogView.Hit h = view.hit(panelX + PAD, top + 8 - Math.round(scroll), mouseX, mouseY);
            if (h != null && h.img() != null && h.img().nw > 0) { zoom = h; SoundUtil.play("cs2lootbox:buttonclick", 0.2f); }
        }
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (zoom != null) return true;
        // Each wheel unit moves the target 34 pixels; the eased scroll catches up over the next
        // frames.
        scrollTarget = Math.max(0, Math.min(maxScroll(), scrollTarget - (float) delta * 34f));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 256 dismisses an open zoom, or otherwise closes the screen. Any other key while
        // zoomed only dismisses the zoom.
        if (keyCode == 256) { if (zoom != null) zoom = null; else m_7379_(); return true; }
        if (zoom != null) { zoom = null; return true; }
        switch (keyCode) {
            case 265: scrollTarget = Math.max(0, scrollTarget - 40); return true;   // UP
            case 264: scrollTarget = Math.min(maxScroll(), scrollTarget + 40); return true; // DOWN
            // Page keys move 85% of the visible height, leaving some lines of overlap between
            // pages.
            case 266: scrollTarget = Math.max(0, scrollTarget - viewH() * 0.85f); return true;          // PAGE_UP
            case 267: scrollTarget = Math.min(maxScroll(), scrollTarget + viewH() * 0.85f); return true; // PAGE_DOWN
            case 268: scrollTarget = 0; return true;                                  // HOME
            case 269: scrollTarget = maxScroll(); return true;                        // END
            case 257: case 32: m_7379_(); return true;                                // ENTER / SPACE
            default: return super.m_7933_(keyCode, scanCode, modifiers);
        }
    }
}
