/*
 * Shows one medal on a stage that the player turns by dragging, zooms with the scroll wheel and
 * resets with R. The drag, scroll and key handlers write the shared yaw, pitch, spin and zoom
 * fields, and the render method reads them each frame: it applies leftover spin and the idle sway,
 * then draws the backdrop, the caption and the button, and draws the 3D medal last so it sits over
 * the widgets. The equip button changes the local client state first and then tells the server.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.data.CsMedalCatalog;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.ServiceActionPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen medal viewer: the medal sits on a dark stage and can be rotated
 * by dragging (momentum on release), zoomed with the scroll wheel, and reset
 * with R. Carries an equip toggle.
 */
public class CsMedalInspectScreen extends CsScaledScreen {

    private final Screen parent;
    private final String medalId;
    private float yaw = 0f;
    private float pitch = 0f;
    private float spin = 0f;          // drag flick carries momentum (deg/frame)
    private boolean dragging;
    private float zoom = 1f;
    private long openedAt;

    public CsMedalInspectScreen(Screen parent, String medalId) {
        super(Component.m_237113_(CsLang.t("inspect.title")));
        this.parent = parent;
        this.medalId = medalId;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        // Set on every init, so re-running init restarts the fade-in and the phase of the idle
        // sway.
        openedAt = System.currentTimeMillis();
        // Clearing first stops a repeated init from stacking a second equip button.
        m_169413_();
        int bw = 180;
        // The label starts empty because render rewrites it every frame from the current equip
        // state.
        m_142416_(new CsActionButton(f_96543_ / 2 - bw / 2, f_96544_ - 62, bw, 24, Component.m_237113_(""),
                false, () -> true, button -> toggleEquip()));
    }

    private boolean equipped() {
        return medalId.equals(CsClientData.medalEquipped);
    }

    private void toggleEquip() {
        // The sound is picked before the state flips, so unequipping plays the click and equipping
        // plays the accept sound.
        SoundUtil.play(equipped() ? "cs2lootbox:buttonclick" : "cs2lootbox:menu_accept");
        if (equipped()) {
            CsClientData.medalEquipped = "";
            CsNetwork.CHANNEL.sendToServer(new ServiceActionPacket(ServiceActionPacket.UNEQUIP, ""));
        } else {
            CsClientData.medalEquipped = medalId;
            CsNetwork.CHANNEL.sendToServer(new ServiceActionPacket(ServiceActionPacket.EQUIP, medalId));
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // Refreshes the local player's cached service entry with the current level and the new
            // medal id, or an empty id after unequipping, so the player's own medal shows the
            // change at once.
            CsClientData.playerService.put(mc.f_91074_.m_20148_(),
                    new CsServiceInfo(CsClientData.svcLevel, CsClientData.medalEquipped));
        }
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // A drag starts only when no widget took the press, so clicking the equip button never
        // rotates the medal.
        if (!super.m_6375_(mouseX, mouseY, button)) dragging = true;
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragging) {
            yaw += (float) (dragX * 0.9);
            // Spin is replaced by the latest drag step rather than added to, so the release speed
            // equals the last movement: dragX 10 gives yaw +9 and spin 9.
            spin = (float) (dragX * 0.9);
            // Dragging upward (negative dragY) raises pitch, so dragY -10 adds 6 degrees, and the
            // result is kept within ±40.
            pitch = Math.max(-40f, Math.min(40f, pitch - (float) (dragY * 0.6)));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each scroll step of 1 changes zoom by 0.1, kept between 0.5 and 1.8, and the event is
        // always consumed.
        zoom = Math.max(0.5f, Math.min(1.8f, zoom + (float) (delta * 0.1)));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_R) {
            yaw = 0f;
            spin = 0f;
            pitch = 0f;
            zoom = 1f;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        float fade = Math.min(1f, (now - openedAt) / 180f);
        fade = 1f - (1f - fade) * (1f - fade);

        // Dark backdrop.
        g.m_280509_(0, 0, f_96543_, f_96544_, ((int) (242 * fade) << 24) | 0x060608);
        CsMedalCatalog.Medal m = CsMedalCatalog.byId(medalId);
        int rgb = m != null ? m.color() & 0xFFFFFF : 0xFFFFFF;
        int cx = f_96543_ / 2;
        float cy = f_96544_ / 2f - 34;

        // Flicked spins coast and bleed off; once calm, a little figure-eight
        // sway keeps the medal alive until you grab it again.
        if (!dragging) {
            yaw += spin;
            // Decay is per frame: a spin of 9 drops below 0.05 after about 84 frames and is then
            // zeroed.
            spin *= 0.94f;
            if (Math.abs(spin) < 0.05f) {
                spin = 0;
                float sway = 16f * (float) Math.sin((now - openedAt) / 900.0);
                // Yaw is wrapped into -180 to 180 first, so after many turns the medal eases back
                // the short way instead of unwinding every turn, closing 4% of the gap each frame.
                yaw += (sway - normalizedYaw()) * 0.04f;
                pitch += (5f * (float) Math.sin((now - openedAt) / 1300.0) - pitch) * 0.05f;
            }
        }
        // Soft pool of light behind the medal.
        int pool = (int) (34 * fade);
        // rgb carries no alpha bits, so the gradient fades from pool alpha at the top to fully
        // transparent at the bottom.
        g.m_280024_(cx - 190, (int) cy - 190, cx + 190, (int) cy + 190, (pool << 24) | rgb, rgb);

        // Identity block first, then the medal on top at viewport center.
        // The caption moves down with zoom but stays above the equip button.
        if (m != null) {
            int ty = (int) (cy + 150 * Math.max(0.6f, zoom));
            // Example: at height 300, cy is 116 and zoom 1 gives 266, which is capped to 182 to
            // stay clear of the button.
            ty = Math.min(ty, f_96544_ - 118);
            g.m_280653_(f_96547_,
                    Component.m_237113_(CsLang.t("medal.service", m.year())).m_130940_(ChatFormatting.BOLD),
                    cx, ty, 0xFFFFFFFF);
            g.m_280653_(f_96547_, Component.m_237113_(CsLang.t(m.colorKey())), cx, ty + 14, m.color() | 0xFF000000);
        }

        // Keep the button label in sync with the equip state, then draw the
        // widgets with the medal over them.
        for (GuiEventListener w : m_6702_()) {
            if (w instanceof CsActionButton b) b.m_93666_(Component.m_237113_(CsLang.t(equipped() ? "medal.unequip" : "medal.equip")));
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        CsServiceIcons.drawMedal3d(g, medalId, cx, cy, 260f * zoom * (0.9f + 0.1f * fade), yaw, pitch);
    }

    private float normalizedYaw() {
        // Also writes the wrapped value back into the field, for example 190 becomes -170.
        yaw = ((yaw + 180f) % 360f + 360f) % 360f - 180f;
        return yaw;
    }
}
