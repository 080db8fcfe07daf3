// Stand-in for Custom Crosshair Mod: its instance and properties, and its crosshair (a green cross) drawn instead of the vanilla one at the end of the frame while mod_enabled is on, so this project runs here without the mod.
package com.wjbaker.ccm;

import com.wjbaker.ccm.config.GlobalProperties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("custom_crosshair_mod")
public class CustomCrosshairMod {
    public static CustomCrosshairMod INSTANCE;
    private final GlobalProperties properties = new GlobalProperties();

    public CustomCrosshairMod() {
        INSTANCE = this;
        MinecraftForge.EVENT_BUS.register(this);
    }

    private boolean replaced;

    /** Takes the vanilla crosshair's place, unless another mod already cancelled it. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onOverlay(RenderGuiOverlayEvent.Pre e) {
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id()) || !properties.getIsModEnabled().get()) return;
        e.setCanceled(true);
        replaced = true;
    }

    @SubscribeEvent
    public void onRenderTick(TickEvent.RenderTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        if (e.phase != TickEvent.Phase.END) return;
        boolean draw = replaced;
        replaced = false;
        if (!draw || !properties.getIsModEnabled().get() || mc.f_91074_ == null || mc.f_91080_ != null) return;
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        int x = mc.m_91268_().m_85445_() / 2, y = mc.m_91268_().m_85446_() / 2;
        g.m_280509_(x - 3, y, x + 4, y + 1, 0xFF00FF00);
        g.m_280509_(x, y - 3, x + 1, y + 4, 0xFF00FF00);
    }
}
