package com.renlelia.client;

import com.renlelia.client.ui.UiSounds;
import com.renlelia.config.CrosshairConfig;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client input, tick logic and the overlay hook.
 */
public final class ClientEvents {

    public static final KeyMapping OPEN_KEY = new KeyMapping(
            "key.renlelia.open",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_P,
            "key.categories.renlelia"
    );

    private static final SpreadState LIVE = new SpreadState();
    private static float moveUnits;
    private static int shotCooldown;
    // Throttle for the tacz config-file poll (see call site).
    private static int cfgTimer;
    private static boolean holdToAim; // tacz aim-mode, re-synced on the cfgTimer poll below
    private static boolean useWasDown, adsToggle, adsActive;

    private ClientEvents() {}

    @Mod.EventBusSubscriber(modid = "renlelia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void onKeys(RegisterKeyMappingsEvent e) {
            e.register(OPEN_KEY);
        }
    }

    @Mod.EventBusSubscriber(modid = "renlelia", value = Dist.CLIENT)
    public static final class ForgeBus {

        @SubscribeEvent
        public static void onTick(TickEvent.ClientTickEvent e) {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer p = mc.f_91074_;

            while (OPEN_KEY.m_90859_()) {
                if (p != null && mc.f_91080_ == null) {
                    mc.m_91152_(new CrosshairScreen());
                    UiSounds.open();
                }
            }

            if (p == null) { moveUnits = 0; return; }

            // Poll the tacz config about once a second.
            if (cfgTimer-- <= 0) {
                cfgTimer = 20;
                TaczConfigControl.sync(ClientState.get().enabled);
                holdToAim = TaczConfigControl.holdToAim();
            }
            boolean gunHeld = TaczCompat.isHoldingGun(p);
            boolean useDown = mc.f_91080_ == null && mc.f_91066_.f_92095_.m_90857_();
            if (!gunHeld) {
                adsToggle = false;
            } else if (!holdToAim && useDown && !useWasDown) {
                // Toggle mode: a fresh press of use flips the aim state.
                adsToggle = !adsToggle;
            }
            useWasDown = useDown;
            adsActive = gunHeld && (holdToAim ? useDown : adsToggle);

            // Prefer tacz's own aim state when it can be read.
            Boolean realAim = gunHeld ? TaczCompat.isAiming(p) : null;
            if (realAim != null) adsActive = realAim;

            // Horizontal speed normalized to about sprint speed (0.28 b/t),
            // plus extra spread while airborne; crouching halves it.
            double speed = Math.hypot(p.m_20185_() - p.f_19854_, p.m_20189_() - p.f_19856_);
            float mv = (float) Math.min(1.0, speed / 0.28) * 8f;
            if (!p.m_20096_() && !p.m_20069_() && !p.m_150110_().f_35935_) mv += 6f;
            if (p.m_6047_()) mv *= 0.5f;
            moveUnits = mv;

            if (shotCooldown > 0) shotCooldown--;
            if (mc.f_91080_ == null && mc.f_91066_.f_92096_.m_90857_()
                    && TaczCompat.isHoldingGun(p) && shotCooldown <= 0) {
                LIVE.addKick(4.5f);
                shotCooldown = 3; // limits kicks while attack is held
            }
        }

        // Hide tacz's own crosshair overlays while ours is enabled.
        @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
        public static void onTaczOverlay(RenderGuiOverlayEvent.Pre e) {
            if (!ClientState.get().enabled) return;
            if (!TaczCompat.isLoaded()) return;
            ResourceLocation id = e.getOverlay().id();
            if (id.m_135827_().equals("tacz") && id.m_135815_().contains("crosshair")) {
                e.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
        public static void onOverlay(RenderGuiOverlayEvent.Pre e) {
            if (e.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) return;
            CrosshairConfig cfg = ClientState.get();
            if (!cfg.enabled) return;

            // Suppress the vanilla crosshair even when ours is not drawn below.
            e.setCanceled(true);

            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer p = mc.f_91074_;
            if (p == null || !mc.f_91066_.m_92176_().m_90612_()) return;

            // Spray compat may ask for our crosshair to be hidden.
            if (SprayCompat.hideCrosshair()) return;

            LIVE.update(cfg, moveUnits);
            // Aim dampening follows the same tacz ADS state.
            boolean gun = TaczCompat.isHoldingGun(p);
            boolean ads = gun && adsActive;

            int w = mc.m_91268_().m_85441_();
            int h = mc.m_91268_().m_85442_();
            int cx = w / 2;
            int cy = h / 2;
            if (cfg.followRecoil && gun) {
                // Project angles to screen pixels with the game's vertical FOV.
                float fov = (float) Math.toRadians(mc.f_91066_.m_231837_().m_231551_());
                float k = (h / 2f) / (float) Math.tan(fov / 2f);
                double[] spray = SprayCompat.offset();
                float offY, offX;
                if (spray != null) {
                    // Spray offsets are pitch/yaw in degrees; screen Y grows
                    // downward, so pitch is inverted.
                    offY = -(float) Math.tan(Math.toRadians(spray[0])) * k * cfg.recoilGain;
                    offX =  (float) Math.tan(Math.toRadians(spray[1])) * k * cfg.recoilGain;
                } else {
                    // Otherwise use the tracked camera recoil.
                    offY = (float) Math.tan(Math.toRadians(RecoilTracker.pitchDiff)) * k * cfg.recoilGain;
                    offX = (float) Math.tan(Math.toRadians(RecoilTracker.yawDiff)) * k * cfg.recoilGain;
                }
                // Clamp the offset to a third of the screen height.
                float lim = h / 3f;
                cx += Math.round(Math.max(-lim, Math.min(lim, offX)));
                cy += Math.round(Math.max(-lim, Math.min(lim, offY)));
            }
            CrosshairRenderer.draw(e.getGuiGraphics(), cfg, cx, cy,
                    LIVE.spread, ads,
                    h, mc.m_91268_().m_85449_(),
                    w & 1, h & 1);
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
            ClientState.reset();
        }
    }
}
