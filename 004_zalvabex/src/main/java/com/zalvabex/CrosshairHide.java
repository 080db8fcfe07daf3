package com.zalvabex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Hides the CROSSHAIR overlay while the player holds a scoped gun whose scope
 * type hides the crosshair. Controlled by
 * {@link SprayClientConfig#HIDE_CROSSHAIR_SCOPED}.
 *
 * Custom Crosshair Mod is handled via plain reflection (not a compile
 * dependency) so the mod is safe to install without it.
 */
@Mod.EventBusSubscriber(modid = ZalvaBexMod.MODID, value = Dist.CLIENT)
public final class CrosshairHide {
    private CrosshairHide() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean ccmInit, ccmFailed;
    private static Field instanceF, propertiesF;
    private static Method getEnabledM, getM, setM;
    private static boolean restoreNeeded;

    private static synchronized void initCcm() {
        if (ccmInit) return;
        ccmInit = true;
        try {
            Class<?> mod = Class.forName("com.wjbaker.ccm.CustomCrosshairMod");
            instanceF = mod.getField("INSTANCE");
            propertiesF = mod.getDeclaredField("properties");
            propertiesF.setAccessible(true);
            getEnabledM = Class.forName("com.wjbaker.ccm.config.GlobalProperties").getMethod("getIsModEnabled");
            Class<?> prop = Class.forName("com.wjbaker.ccm.crosshair.property.ICrosshairProperty");
            getM = prop.getMethod("get");
            setM = prop.getMethod("set", Object.class);
        } catch (ClassNotFoundException t) {
            ccmFailed = true; // CCM not installed at all -> nothing to hide
        } catch (Throwable t) {
            // CCM is installed but its API does not match.
            // Disable the hook and log it, instead of silently failing.
            ccmFailed = true;
            LOGGER.error("[zalvabex] cannot hook Custom Crosshair Mod, its crosshair will not be hidden", t);
        }
    }

    private static Object enabledProperty() throws Exception {
        Object inst = instanceF.get(null);
        if (inst == null) return null;
        Object props = propertiesF.get(inst);
        return props == null ? null : getEnabledM.invoke(props);
    }

    private static boolean shouldHide() {
        // Only rule: a scope with "hide crosshair" set, as answered by
        // AimBlock.scopedWithHideType. Not gated on aiming.
        if (!SprayClientConfig.HIDE_CROSSHAIR_SCOPED.get()) return false;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && !p.m_5833_() && AimBlock.scopedWithHideType(p);
    }

    /** Exposed for {@link SprayApi}. */
    static boolean shouldHideNow() { return shouldHide(); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onOverlay(RenderGuiOverlayEvent.Pre e) {
        if (!e.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) return;
        if (shouldHide()) e.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderTickFirst(TickEvent.RenderTickEvent e) {
        restoreNeeded = false;
        initCcm();
        if (ccmFailed || !shouldHide()) return;
        try {
            Object prop = enabledProperty();
            if (prop != null && Boolean.TRUE.equals(getM.invoke(prop))) {
                setM.invoke(prop, false);
                restoreNeeded = true;
            }
        } catch (Throwable t) {
            ccmFailed = true; // disable the hook so it cannot spam errors
            LOGGER.error("[zalvabex] hiding Custom Crosshair Mod failed, disabled", t);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderTickLast(TickEvent.RenderTickEvent e) {
        if (!restoreNeeded) return;
        restoreNeeded = false;
        try {
            Object prop = enabledProperty();
            if (prop != null) setM.invoke(prop, true);
        } catch (Throwable t) {
            ccmFailed = true; // disable the hook so it cannot spam errors
            LOGGER.error("[zalvabex] restoring Custom Crosshair Mod failed", t);
        }
    }
}
