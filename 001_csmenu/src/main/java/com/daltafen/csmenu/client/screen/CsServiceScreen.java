/*
 * Shows the player's service level on a screen. On setup it scales itself, records the open time,
 * adds tabs, asks the server for inventory data with a RequestInventoryPacket and stamps
 * CsClientData.lastSync. Each frame it reads svcLevel, svcXp and svcXpPer from CsClientData, so it
 * shows whatever the latest sync left there. It draws a level icon that fades and grows in, a bold
 * level label, a progress bar and an XP caption. At CsServiceRules.MAX_LEVEL or above, the bar
 * turns full and gold and a pulsing glow sits behind the icon.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.data.CsServiceRules;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.RequestInventoryPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CsServiceScreen extends CsBaseScreen {
    private static final int TEXT_MUTED = 0xFFA0A0A0;
    private static final int LEVEL_ICON = 112;
    private static final int BAR_W = 280;

    private final Screen parent;
    private long openedAt;

    public CsServiceScreen(Screen parent) {
        super(Component.m_237113_("CS Menu"), -1);
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        applyScale();
        // Starts the fade-in clock that m_88315_ reads; it is reset on every setup call.
        openedAt = System.currentTimeMillis();
        m_169413_();
        addTabs();
        CsNetwork.CHANNEL.sendToServer(new RequestInventoryPacket());
        CsClientData.lastSync = System.currentTimeMillis();
    }

    @Override
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to a fresh CsMainMenuScreen when no parent screen was given.
        mc.m_91152_(parent != null ? parent : new CsMainMenuScreen());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        long now = System.currentTimeMillis();
        renderBody(gfx);
        renderBar(gfx);

        int level = CsClientData.svcLevel;
        boolean max = level >= CsServiceRules.MAX_LEVEL;
        int cx = f_96543_ / 2;
        int y0 = 104;

        // appear rises linearly from 0 to 1 over 260 ms and is then eased as 1-(1-t)^2, so at 130
        // ms t=0.5 becomes 0.75 and the icon scale is 0.975 of LEVEL_ICON.
        float appear = Math.min(1f, (now - openedAt) / 260f);
        appear = 1f - (1f - appear) * (1f - appear);

        if (max) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 420.0);
            // pulse swings between 0 and 1, so the glow alpha runs from 0x1c to 0x36 (28 to 54);
            // it goes on the first colour only, as the second has alpha 0.
            int glow = (int) (0x1c + 0x1a * pulse);
            gfx.m_280024_(cx - 70, y0 - 6, cx + 70, y0 + LEVEL_ICON + 6, (glow << 24) | 0xffc850, 0x00ffc850);
        }
        CsServiceIcons.drawLevel(gfx, level, cx, y0 + LEVEL_ICON / 2f, LEVEL_ICON * (0.9f + 0.1f * appear),
                ((int) (255 * appear) << 24) | 0xffffff);

        gfx.m_280653_(f_96547_, Component.m_237113_(CsLang.t("svc.level", level, CsServiceRules.MAX_LEVEL))
                .m_130940_(ChatFormatting.BOLD), cx, y0 + LEVEL_ICON + 12, 0xffffffff);

        int bx = cx - BAR_W / 2;
        int by = y0 + LEVEL_ICON + 28;
        gfx.m_280509_(bx, by, bx + BAR_W, by + 6, 0xff3a3d44);
        float frac = max ? 1f
            : Math.max(0f, Math.min(1f, (float) CsClientData.svcXp / Math.max(1, CsClientData.svcXpPer)));
        int fw = Math.round(BAR_W * frac);
        if (fw > 0) gfx.m_280509_(bx, by, bx + fw, by + 6, max ? 0xffe6b84a : 0xffffffff);

        String sub = max ? CsLang.t("svc.max")
            : CsClientData.svcXp + " / " + CsClientData.svcXpPer + " XP";
        gfx.m_280653_(f_96547_, Component.m_237113_(sub), cx, by + 12, TEXT_MUTED);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }
}
