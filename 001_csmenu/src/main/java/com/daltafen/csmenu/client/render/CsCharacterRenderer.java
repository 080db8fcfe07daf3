/*
 * Draws a full-height player model for menu screens, optionally holding a gun preview stack, with
 * a slow idle animation. Each pose is a 16-float vector indexed by the constants below; pose()
 * picks a hand-tuned vector, the base V, or V with its gun scale rescaled by catalog previewScale,
 * and caches the result per gun. render builds the part positions from rig origins plus sine-based
 * offsets and copies them onto the overlay layers. It then draws the model and the gun in one
 * shared pose stack and restores the render state afterwards. The pose cache, stack cache and the
 * two rigs are static and mutable, held in plain HashMaps and fields with no locking.
 */
package com.daltafen.csmenu.client.render;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.SkinStacks;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Рендер персонажа во весь рост с оружием в руках (для меню).
 */
public final class CsCharacterRenderer {

    // параметры позы: ствол, руки, голова, корпус
    public static final String[] NAMES =
            {"gunX", "gunY", "gunZ", "gunYaw", "gunTilt", "gunRoll", "gunScale", "rArmX", "rArmY", "rArmZ", "lArmX", "lArmY", "lArmZ", "headYaw", "headPitch", "bodyYaw"};
    // базовая поза, откалиброванная под DEFAULT_GUN_ID
    public static final float[] V =
            {0.75f, 7.25f, -9.25f, 206.6f, 17.0f, 0f, 0.59f, -45.0f, -22.6f, 0f, -67.0f, 3f, 0f, 0f, 0f, 0f};
    /**
     * One entry per pose parameter, aligned index by index with NAMES and V; all three arrays have
     * 16 entries.
     */
    public static final float[] STEP =
            {0.25f, 0.25f, 0.25f, 1f, 1f, 1f, 0.02f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f}; // шаг изменения: 1° / 0.02 масштаба
    /**
     * Indices into a pose vector; they must match the order of NAMES, V and TUNED's arrays.
     */
    private static final int GX = 0, GY = 1, GZ = 2, GYAW = 3, GTILT = 4, GROLL = 5, GSCALE = 6,
            RAX = 7, RAY = 8, RAZ = 9, LAX = 10, LAY = 11, LAZ = 12, HYAW = 13, HPITCH = 14, BYAW = 15;

    /** Дефолт-оружие, на котором откалиброваны V (пропорция). Без оружия — чистые руки. */
    public static final String DEFAULT_GUN_ID = "mcs2:cs_ak";
    /**
     * Keyed by "gunId|skinId"; only non-empty stacks are stored, so a stack that is still empty is
     * looked up again on the next frame.
     */
    private static final Map<String, ItemStack> GUN_STACKS =
            new HashMap<>();
    /**
     * Computed pose per gun id, filled once by computeIfAbsent and never recomputed, so later
     * catalog changes do not reach an id already cached.
     */
    private static final Map<String, float[]> POSES = new HashMap<>();
    // ручные позы для отдельных пушек
    private static final Map<String, float[]> TUNED = Map.of(
            "mcs2:cs_awp", new float[] {1.25f, 7.75f, -9.5f, 196.6f, 0f, 1f, 0.48f, -46.0f, 61.4f, 2.0f, -56.0f, -5.0f, 0f, 0f, 0f, 0f});
    /** Поза оружия. Если для оружия нет ручной — берётся базовая V, а масштаб
     *  подгоняется по previewScale относительно дефолтной пушки. */
    public static float[] pose(String gunId) {
        // Returns the shared V array itself, not a copy, so writing into the result changes the
        // base pose for every gun that derives from it later.
        if (gunId == null || gunId.equals(DEFAULT_GUN_ID)) return V;
        return POSES.computeIfAbsent(gunId, g -> {
            float[] tuned = TUNED.get(g);
            // Cloned so the entry in the immutable TUNED map is never exposed for writing.
            if (tuned != null) return tuned.clone();
            float[] p = V.clone();
            CsSkinCatalog.Gun base = CsSkinCatalog.gun(DEFAULT_GUN_ID);
            CsSkinCatalog.Gun gun = CsSkinCatalog.gun(g);
            if (base != null && gun != null && base.previewScale() > 0) {
                // Example: with a default previewScale of 1.0 and a gun previewScale of 0.8, scale
                // is 0.59 * 0.8 / 1.0 = 0.472; if either gun is missing from the catalog or the
                // base scale is not positive, 0.59 is kept.
                p[GSCALE] = V[GSCALE] * gun.previewScale() / base.previewScale();
            }
            return p;
        });
    }
    /** Поза под текущее cs-оружие игрока. */
    public static float[] active() { return pose(CsClientData.myGun); }

    /** Стак оружия для превью с выбранным скином; непустые кэшируются по паре пушка+скин. */
    private static ItemStack gunStack(String gunId, String skinId) {
        // A null skin and an empty skin share the key "gunId|", and a null gunId becomes
        // "null|...".
        String key = gunId + "|" + (skinId == null ? "" : skinId);
        ItemStack cached = GUN_STACKS.get(key);
        if (cached != null && !cached.m_41619_()) return cached; // пустые не кэшим — догружаемся
        CsSkinCatalog.Gun gun = CsSkinCatalog.gun(gunId);
        if (gun == null) return ItemStack.f_41583_;
        // A null or empty skin id passes a null skin to the preview builder.
        CsSkinCatalog.Skin skin = (skinId == null || skinId.isEmpty()) ? null : CsSkinCatalog.skin(gun, skinId);
        ItemStack st = SkinStacks.previewForMenu(gun, skin);
        if (!st.m_41619_()) GUN_STACKS.put(key, st);
        return st;
    }

    /**
     * Degrees to radians, e.g. -45° gives about -0.785.
     */
    private static float rad(float deg) { return deg * (float) (Math.PI / 180.0); }

    /** Модель игрока с запомненными исходными позициями частей. */
    private static final class Rig {
        final PlayerModel<AbstractClientPlayer> model;
        /**
         * Part i's x, y, z live at i*3, i*3+1, i*3+2, in the order returned by parts().
         */
        final float[] origins = new float[18]; // 6 частей по 3
        Rig(boolean slim) {
            Minecraft mc = Minecraft.m_91087_();
            ModelPart root = mc.m_167973_().m_171103_(
                    slim ? ModelLayers.f_171166_ : ModelLayers.f_171162_);
            this.model = new PlayerModel<>(root, slim);
            model.f_102610_ = false;
            ModelPart[] ps = parts();
            for (int i = 0; i < ps.length; i++) {
                origins[i * 3] = ps[i].f_104200_; origins[i * 3 + 1] = ps[i].f_104201_; origins[i * 3 + 2] = ps[i].f_104202_;
            }
        }
        /**
         * The order here fixes the indices 0–5 that render passes to setPart; reordering would
         * pair parts with the wrong origins.
         */
        ModelPart[] parts() {
            return new ModelPart[] {
                    model.f_102808_, model.f_102810_, model.f_102811_, model.f_102812_, model.f_102813_, model.f_102814_};
        }
    }
    /**
     * Created lazily on first use, one per arm width, and reused every frame; because positions
     * are rebuilt from the stored origins, offsets do not pile up across frames.
     */
    private static Rig wideRig, slimRig;

    /** Рендер текущего игрока с его cs-оружием и выбранным скином. */
    public static void render(GuiGraphics gfx, int cx, int feetY, float scale, float yawDeg) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null) return;
        String gunId = CsClientData.myGun;
        String skinId = CsClientData.selectedByGun.getOrDefault(gunId, "");
        // A player with no selected skin for the gun gets "", and the slim rig is chosen only when
        // the model name equals "slim".
        render(gfx, cx, feetY, scale, yawDeg, gunId, skinId, p.m_108560_(), "slim".equals(p.m_108564_()), p);
    }

    /** Рендер персонажа в меню с заданными пушкой и скином. */
    public static void render(GuiGraphics gfx, int cx, int feetY, float scale, float yawDeg,
                              String gunId, String skinId, ResourceLocation skinTex, boolean slim,
                              AbstractClientPlayer partsOwner) {
        // An empty gun stack (unknown gun, or preview not ready) makes the model unarmed, and the
        // pose's arm angles are then ignored.
        final float[] P = pose(gunId);
        ItemStack gun = gunStack(gunId, skinId);
        Rig rig;
        if (slim) rig = slimRig != null ? slimRig : (slimRig = new Rig(true));
        else rig = wideRig != null ? wideRig : (wideRig = new Rig(false));
        PlayerModel<AbstractClientPlayer> model = rig.model;
        float[] origins = rig.origins;
        final boolean armed = !gun.m_41619_();

        // анимация простоя: дыхание, покачивание корпуса, поворот головы
        double t = System.nanoTime() * 1e-9;
        // Each wave runs from -1 to 1 with its own period; e.g. at t = 1.1 s, breath =
        // sin(2π·1.1/4.4) = sin(π/2) = 1.
        float breath = (float) Math.sin(t * 2.0 * Math.PI / 4.4);        // цикл 4.4 с
        float breath2 = (float) Math.sin(t * 2.0 * Math.PI / 4.4 + 0.7); // руки с фазовым сдвигом
        float sway = (float) Math.sin(t * 2.0 * Math.PI / 9.0);          // медленное покачивание корпуса
        float look = (float) Math.sin(t * 2.0 * Math.PI / 13.0);         // медленный поворот головы

        // Rotations are set absolutely and positions as origin plus offset, so the head bobs 0.25
        // units and turns at most 0.05 rad off the pose.
        setPart(model.f_102808_, origins, 0, 0f, 0.25f * breath, 0f, rad(P[HPITCH]) + 0.012f * breath, rad(P[HYAW]) + 0.05f * look, 0f);
        setPart(model.f_102810_, origins, 1, 0f, 0.20f * breath, 0f, 0f, rad(P[BYAW]) + 0.02f * sway, 0f);
        // Armed arms take their angles from the pose; both arms rise 0.20 units with breath, the
        // same amount the gun is shifted below.
        if (armed) {
            setPart(model.f_102811_, origins, 2, 0f, 0.20f * breath, 0f,
                    rad(P[RAX]) + 0.010f * breath2, rad(P[RAY]), rad(P[RAZ]) + 0.008f * breath);
            setPart(model.f_102812_, origins, 3, 0f, 0.20f * breath, 0f,
                    rad(P[LAX]) + 0.008f * breath2, rad(P[LAY]), rad(P[LAZ]) - 0.008f * breath);
        } else {
            // без оружия руки опущены и слегка разведены
            setPart(model.f_102811_, origins, 2, 0f, 0.20f * breath, 0f,
                    0.05f + 0.010f * breath2, 0f, 0.08f + 0.008f * breath);
            setPart(model.f_102812_, origins, 3, 0f, 0.20f * breath, 0f,
                    0.05f + 0.010f * breath2, 0f, -0.08f - 0.008f * breath);
        }
        // The last two parts get fixed, unanimated angles.
        setPart(model.f_102813_, origins, 4, 0f, 0f, 0f, 0.1f, 0f, 0.07f);
        setPart(model.f_102814_, origins, 5, 0f, 0f, 0f, -0.12f, 0f, -0.07f);
        // второй слой скина повторяет позы частей; видимость — по настройкам игрока
        model.f_102809_.m_104315_(model.f_102808_);
        model.f_103378_.m_104315_(model.f_102810_);
        model.f_103375_.m_104315_(model.f_102811_);
        model.f_103374_.m_104315_(model.f_102812_);
        model.f_103377_.m_104315_(model.f_102813_);
        model.f_103376_.m_104315_(model.f_102814_);
        // With no owner to query, every overlay layer is shown.
        model.f_102809_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.HAT);
        model.f_103378_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.JACKET);
        model.f_103375_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.RIGHT_SLEEVE);
        model.f_103374_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.LEFT_SLEEVE);
        model.f_103377_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.RIGHT_PANTS_LEG);
        model.f_103376_.f_104207_ = partsOwner == null || partsOwner.m_36170_(PlayerModelPart.LEFT_PANTS_LEG);

        // модель рисуется вручную в буфер GuiGraphics с тестом глубины
        PoseStack pose = gfx.m_280168_();
        gfx.m_280262_();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        Lighting.m_166384_();
        pose.m_85836_();
        // Moves to the feet point at depth 50 before any scaling, so cx and feetY stay in screen
        // pixels.
        pose.m_85837_(cx, feetY, 50);
        pose.m_252931_(new Matrix4f().scaling(scale, scale, -scale));
        pose.m_252781_(Axis.f_252403_.m_252977_(180f));
        // Turns by the caller's yaw plus at most ±1.2° of body sway.
        pose.m_252781_(Axis.f_252436_.m_252977_(-yawDeg + 1.2f * sway));
        pose.m_85841_(-1f, -1f, 1f);
        pose.m_85841_(0.9375f, 0.9375f, 0.9375f);
        pose.m_252880_(0f, -1.501f, 0f);
        VertexConsumer vc = gfx.m_280091_().m_6299_(RenderType.m_110458_(skinTex));
        model.m_7695_(pose, vc, 0xF000F0, OverlayTexture.f_118083_,
                1f, 1f, 1f, 1f);
        gfx.m_280262_();
        // Drawn before the outer pop so the gun shares the model's transform and its units.
        if (armed) {
            // оружие в системе координат модели; смещение задано в пикселях модели (1/16)
            pose.m_85836_();
            // Offsets are in model pixels, 1/16 of a unit; e.g. GY 7.25 gives 0.453 units, plus
            // the same 0.20·breath rise the arms get.
            pose.m_252880_(P[GX] / 16f, (P[GY] + 0.20f * breath) / 16f, P[GZ] / 16f);
            pose.m_252781_(Axis.f_252436_.m_252977_(P[GYAW]));
            pose.m_252781_(Axis.f_252403_.m_252977_(P[GTILT]));
            pose.m_252781_(Axis.f_252529_.m_252977_(P[GROLL]));
            float gs = P[GSCALE];
            // Y is scaled by a negative value, flipping the gun vertically inside the model frame.
            pose.m_85841_(gs, -gs, gs);
            SkinModelRenderer.renderFixed(gfx, gun);
            pose.m_85849_();
        }
        // Matches the outer push before the model was drawn.
        pose.m_85849_();
        // Resets lighting, shader color, depth and blend so GUI drawing after this call is not
        // affected by the model pass.
        Lighting.m_84931_();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.depthMask(true);
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** Ставит часть модели: смещение от исходной позиции и абсолютный поворот. */
    private static void setPart(ModelPart part, float[] origins, int i,
                                float px, float py, float pz, float rx, float ry, float rz) {
        // Position is the stored origin plus the offset; rotation replaces the old one outright.
        part.f_104200_ = origins[i * 3] + px; part.f_104201_ = origins[i * 3 + 1] + py; part.f_104202_ = origins[i * 3 + 2] + pz;
        part.f_104203_ = rx; part.f_104204_ = ry; part.f_104205_ = rz;
    }
}
