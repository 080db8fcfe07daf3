package com.zalvabex;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Blocks aiming down sights with TACZ guns whose type is not in the allowed list, using
 * TACZ's client API through reflection.
 *
 * The aim-key press is cancelled on mouse input, the key is released at the START of
 * every client tick, and at the END of the tick any remaining aim is forced off. If the
 * reflection fails, the error is logged and the feature turns itself off.
 */
@Mod.EventBusSubscriber(modid = "zalvabex", value = Dist.CLIENT)
public final class AimBlock {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean initDone;
    private static boolean failed;

    private static Field aimKeyField;     // AimKey.AIM_KEY
    private static Method isAimM;         // IClientPlayerGunOperator#isAim()
    private static Method aimM;           // IClientPlayerGunOperator#aim(boolean)
    private static Method getIndexM;      // TimelessAPI#getCommonGunIndex(ResourceLocation)
    private static Method getTypeM;       // CommonGunIndex#getType()

    private AimBlock() {}

    private static synchronized void init() {
        if (initDone) return;
        initDone = true;
        try {
            aimKeyField = Class.forName("com.tacz.guns.client.input.AimKey").getField("AIM_KEY");
            Class<?> op = Class.forName("com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator");
            isAimM = op.getMethod("isAim");
            aimM = op.getMethod("aim", boolean.class);
            getIndexM = Class.forName("com.tacz.guns.api.TimelessAPI").getMethod("getCommonGunIndex", ResourceLocation.class);
            getTypeM = Class.forName("com.tacz.guns.resource.index.CommonGunIndex").getMethod("getType");
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[zalvabex] cannot hook TACZ aiming, 'only snipers can aim' is disabled", t);
        }
    }

    /** the TACZ aim key, or null if it cannot be read */
    private static KeyMapping aimKey() {
        try {
            return (KeyMapping) aimKeyField.get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** the TACZ gun type of the held gun as a string, or null */
    private static String heldGunType(LocalPlayer p) {
        ItemStack st = p.m_21205_();
        CompoundTag tag = st.m_41783_();
        if (tag == null || !tag.m_128425_("GunId", 8)) return null;
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("GunId"));
        if (id == null) return null;
        try {
            Object opt = getIndexM.invoke(null, id);          // an Optional of the gun index
            if (!(opt instanceof Optional<?> o) || !o.isPresent()) return null;
            Object type = getTypeM.invoke(o.get());
            return type == null ? null : type.toString();
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[zalvabex] reading the TACZ gun type failed, 'only snipers can aim' is disabled", t);
            return null;
        }
    }

    private static boolean aimForbidden(LocalPlayer p) {
        if (!SprayClientConfig.BLOCK_AIM.get()) return false;
        init();
        if (failed) return false;                              // fail-safe: never lock the player out
        String type = heldGunType(p);
        if (type == null) return false;                        // not a known TACZ gun: leave alone
        for (String allowed : SprayClientConfig.AIM_ALLOWED_TYPES.get()) {
            if (allowed.equalsIgnoreCase(type)) return false;  // allowed type: aim freely
        }
        return true;                                           // any other TACZ gun: no ADS
    }

    /**
     * Whether the player is currently aiming with a gun whose type is listed in the
     * hide-crosshair config.
     */
    static boolean scopedWithHideType(LocalPlayer p) {
        init();
        if (failed) return false;
        String type = heldGunType(p);
        if (type == null) return false;
        boolean match = false;
        for (String t : SprayClientConfig.HIDE_CROSSHAIR_TYPES.get()) {
            if (t.equalsIgnoreCase(type)) { match = true; break; }
        }
        if (!match) return false;
        try {
            return (boolean) isAimM.invoke(p);
        } catch (Throwable t) {
            failed = true;
            LOGGER.error("[zalvabex] reading TACZ aim state failed, crosshair hiding is disabled", t);
            return false;
        }
    }

    /** cancel presses of the aim key while aiming is forbidden */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMouse(InputEvent.MouseButton.Pre e) {
        if (e.getAction() != 1) return;                        // only presses
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || p.m_5833_() || Minecraft.m_91087_().f_91080_ != null) return;
        if (!aimForbidden(p)) return;
        KeyMapping key = aimKey();
        if (key != null && key.m_90830_(e.getButton())) e.setCanceled(true);
    }

    /** START of tick: release the aim key while aiming is forbidden.
     *  END of tick: turn off any aim that is still active with a forbidden gun. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onTick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        if (e.phase == TickEvent.Phase.START) {
            if (aimForbidden(p)) {
                KeyMapping key = aimKey();
                if (key != null && key.m_90857_()) key.m_7249_(false);
            }
            return;
        }
        // END: still aiming with a forbidden gun (e.g. after switching guns) — un-aim explicitly
        if (aimForbidden(p)) {
            try {
                if ((boolean) isAimM.invoke(p)) aimM.invoke(p, false);
            } catch (Throwable t) {
                failed = true;
                LOGGER.error("[zalvabex] switching TACZ aim off failed, 'only snipers can aim' is disabled", t);
            }
        }
    }
}
