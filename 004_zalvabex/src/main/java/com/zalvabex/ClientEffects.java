package com.zalvabex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-only half: 3D tracer beams, a recoil camera kick and the first-person hand follow tilt. */
@Mod.EventBusSubscriber(modid = "zalvabex", value = Dist.CLIENT)
public final class ClientEffects {
    /**
     * Start is the muzzle, dir a unit vector, length the distance to impact, speed in units per
     * tick and spawnTick the level game time.
     */
    private record Tracer(Vec3 start, Vec3 dir, double length, double speed, long spawnTick) {}

    private static final List<Tracer> TRACERS = new ArrayList<>();

    // recoil-kick offsets (degrees), decay each frame; positive pitch rotates the view up
    private static double kickPitch;
    private static double kickYaw;
    private static double kickRoll;

    // the hand follow tilt: a target set by each own shot, and the current value eased
    // toward it once per render frame
    private static double followTargetUp, followTargetRight;
    private static double followUp, followRight;
    private static long lastShotNanos = 0L;
    private static long lastFollowFrameNanos = 0L;
    // the tilt onRenderHand applied to the main hand this frame, undone for the off hand
    private static double appliedUp, appliedRight;
    private static boolean applied;

    /**
     * Separate from the follow timer because the camera event and the hand render step on their
     * own clocks.
     */
    private static long lastNanos = 0L;

    private ClientEffects() {}

    /** server asked this client to render / shake for a shot */
    public static void onShot(ShotPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        LocalPlayer me = mc.f_91074_;
        if (level == null || me == null) return;

        boolean mine = me.m_19879_() == p.shooterId;
        if (SprayClientConfig.DEBUG.get()) {
            LogUtils.getLogger().info("[zalvabex] shot packet: mine={} tracer={} start={} end={} kick={}",
                mine, p.tracer, p.start, p.end, p.kick);
        }

        if (p.tracer && SprayClientConfig.SHOW_TRACERS.get()) {
            addTracer(mc, level, me, p, mine);
        }
        if (mine && SprayClientConfig.SHAKE.get()) {
            addKick(p.kick);
        }
        if (mine) {
            // the hand follows this shot's spray offset
            followTargetUp = p.sprayUp;
            followTargetRight = p.sprayRight;
            lastShotNanos = System.nanoTime();
        }
    }

    /** spawn a beam that travels from the muzzle to the impact, skipping ones shorter than min-distance */
    private static void addTracer(Minecraft mc, ClientLevel level, LocalPlayer me, ShotPacket p, boolean mine) {
        Vec3 from = p.start;
        Vec3 toEnd = p.end.m_82546_(from);
        double len0 = toEnd.m_82553_();
        // Also keeps the division below away from a zero length.
        if (len0 < 0.5) return;
        Vec3 d0 = toEnd.m_82490_(1.0 / len0);
        Vec3 muzzle;
        if (mine && mc.f_91066_.m_92176_().m_90612_()) {
            // first person: offset from the eye to the right, down and forward along the view
            Vec3 look = me.m_20252_(1.0F);
            Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
            double rl = right.m_82553_();
            // Looking straight up or down makes the cross product near zero, so a fixed right axis
            // is used instead.
            right = rl > 0.001 ? right.m_82490_(1.0 / rl) : new Vec3(1.0, 0.0, 0.0);
            muzzle = from
                .m_82549_(right.m_82490_(0.18))
                .m_82520_(0.0, -0.20, 0.0)
                .m_82549_(look.m_82490_(0.25));
        } else {
            // third person / other players: a bit along the shot and down from its start
            muzzle = from.m_82549_(d0.m_82490_(0.30)).m_82520_(0.0, -0.20, 0.0);
        }

        Vec3 delta = p.end.m_82546_(muzzle);
        double length = delta.m_82553_();
        // Anything not longer than min-distance would start with its tail already at the impact
        // and be removed unseen.
        if (length <= SprayClientConfig.MIN_DISTANCE.get() + 0.05) return;
        Vec3 dir = delta.m_82490_(1.0 / length);

        // speed: at least the configured speed, faster when needed to cover the path
        // within the max flight ticks
        double speed = Math.max(
            SprayClientConfig.SPEED.get(),
            length / SprayClientConfig.MAX_FLIGHT_TICKS.get()
        );

        TRACERS.add(new Tracer(muzzle, dir, length, speed, level.m_46467_()));
        // At most 200 beams are kept; the oldest is dropped first.
        if (TRACERS.size() > 200) TRACERS.remove(0);
    }

    /**
     * add the per-shot kick, scaled by the shot multiplier and the shake intensity: pitch
     * always kicks up, yaw and roll kick a random amount either way; each axis is capped at
     * shake max.
     */
    private static void addKick(float mult) {
        final double max = SprayClientConfig.SHAKE_MAX.get();
        mult *= SprayClientConfig.SHAKE_INTENSITY.get().floatValue();
        Random r = new Random();
        // Pitch only grows, so it is capped from above only; yaw and roll are clamped both ways.
        kickPitch = Math.min(max, kickPitch + SprayClientConfig.SHAKE_PITCH.get() * mult);
        kickYaw = clamp(kickYaw + (r.nextDouble() * 2.0 - 1.0) * SprayClientConfig.SHAKE_YAW.get() * mult, max);
        kickRoll = clamp(kickRoll + (r.nextDouble() * 2.0 - 1.0) * SprayClientConfig.SHAKE_ROLL.get() * mult, max);
    }

    private static double clamp(double v, double max) {
        return Math.max(-max, Math.min(max, v));
    }

    /** apply + decay the kick into the camera angles */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        long now = System.nanoTime();
        // First frame uses dt 0, and long gaps are capped at 0.1 s so a pause cannot wipe the kick
        // in one step.
        double dt = lastNanos == 0L ? 0.0 : Math.min(0.1, (now - lastNanos) / 1e9);
        lastNanos = now;

        // With decay 10 and a 60 fps frame, f = exp(-0.167), about 0.85 of the kick kept.
        double f = Math.exp(-dt * SprayClientConfig.SHAKE_DECAY.get());
        kickPitch *= f;
        kickYaw *= f;
        kickRoll *= f;
        // Once all three axes are negligible they snap to zero and the camera is left untouched.
        if (Math.abs(kickPitch) < 1.0e-4 && Math.abs(kickYaw) < 1.0e-4 && Math.abs(kickRoll) < 1.0e-4) {
            kickPitch = kickYaw = kickRoll = 0.0;
            return;
        }

        // pitch kick kicks the view UP (negative pitch = up); yaw/roll jitter side to side
        e.setPitch((float) (e.getPitch() - kickPitch));
        e.setYaw((float) (e.getYaw() + kickYaw));
        e.setRoll((float) (e.getRoll() + kickRoll));
    }

    /** clear the follow target and state */
    private static void resetFollow() {
        followTargetRight = followTargetUp = 0.0;
        followUp = followRight = 0.0;
        lastFollowFrameNanos = 0L;
    }

    /**
     * once per render frame, ease the hand's follow state. Within {@code recover-delay}
     * seconds of the last own shot it moves toward that shot's target at the follow rate;
     * afterwards it eases back to centre at the recover rate. {@code 1 - exp(-rate*dt)}
     * keeps the easing frame-rate independent.
     */
    private static void stepFollow() {
        long now = System.nanoTime();
        double dt = lastFollowFrameNanos == 0L ? 0.0 : Math.min(0.1, (now - lastFollowFrameNanos) / 1e9);
        lastFollowFrameNanos = now;

        // follow the shot target while spraying, return to centre after recover-delay
        boolean spraying = ((now - lastShotNanos) / 1e9) < SprayClientConfig.RECOVER_DELAY.get();
        double rate = spraying ? SprayClientConfig.FOLLOW_RATE.get() : SprayClientConfig.RECOVER_RATE.get();
        double tu = spraying ? followTargetUp : 0.0;
        double tr = spraying ? followTargetRight : 0.0;
        // Rate 10 at 60 fps gives a blend of about 0.15 of the remaining gap per frame.
        double blend = 1.0 - Math.exp(-rate * dt);
        followUp += (tu - followUp) * blend;
        followRight += (tr - followRight) * blend;
    }

    /** the hand follow offsets (up, right) for this frame; steps the smoother while a gun is
     *  held in the main hand, resets it otherwise. */
    static double[] currentFollow() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null || !isGun(p.m_21205_())) {
            resetFollow();
            return new double[] { 0.0, 0.0 };
        }
        stepFollow();
        return new double[] { followUp, followRight };
    }

    private static boolean isGun(ItemStack st) {
        CompoundTag tag = st.m_41783_();
        // Tag type 8 is the NBT string type, so only a string GunId counts as a gun.
        return tag != null && tag.m_128425_("GunId", 8);
    }

    /**
     * Tilts the first-person main hand by the smoothed spray offset while it holds a gun;
     * the tilt is undone again before the off hand renders.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRenderHand(RenderHandEvent e) {
        PoseStack ps = e.getPoseStack();
        if (e.getHand() == InteractionHand.OFF_HAND) {
            // undo the main hand's tilt: the off hand renders with the same pose stack
            if (applied) {
                // Undo in reverse order of the apply below (up about X, then -right about Y),
                // because the two rotations do not commute.
                ps.m_252781_(Axis.f_252436_.m_252977_((float) appliedRight));
                ps.m_252781_(Axis.f_252529_.m_252977_((float) -appliedUp));
                applied = false;
            }
            return;
        }
        // Cleared first so the off-hand call only undoes a tilt that was actually pushed this
        // frame, not a stale one from an earlier frame.
        applied = false; // per-frame default; a main-hand gun re-arms this below
        if (!isGun(e.getItemStack())) {
            resetFollow();
            return;
        }
        stepFollow();
        // The smoother still steps when follow is off, so turning it back on starts from current
        // state.
        if (!SprayClientConfig.FOLLOW.get()) return;
        double g = SprayClientConfig.FOLLOW_GAIN.get();
        // smoothed hand offset (degrees), scaled by the follow gain
        double up = followUp * g;
        double right = followRight * g;
        // Tiny tilts are skipped without setting applied, so the off hand has nothing to undo.
        if (Math.abs(up) < 1.0e-3 && Math.abs(right) < 1.0e-3) return;
        ps.m_252781_(Axis.f_252529_.m_252977_((float) up));
        ps.m_252781_(Axis.f_252436_.m_252977_((float) -right));
        appliedUp = up;
        appliedRight = right;
        applied = true; // undone in the OFF_HAND call
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (TRACERS.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            // Beams are bound to a level; they are discarded when no level is loaded.
            TRACERS.clear();
            return;
        }

        PoseStack ps = e.getPoseStack();
        Vec3 cam = e.getCamera().m_90583_();
        float pt = e.getPartialTick();
        Matrix4f m = ps.m_85850_().m_252922_();

        double minDist = SprayClientConfig.MIN_DISTANCE.get();
        double maxLen = SprayClientConfig.MAX_LENGTH.get();
        float half = (float) (SprayClientConfig.WIDTH.get() / 2.0);
        float r = SprayClientConfig.RED.get().floatValue();
        float g = SprayClientConfig.GREEN.get().floatValue();
        float b = SprayClientConfig.BLUE.get().floatValue();
        float a = SprayClientConfig.ALPHA.get().floatValue();
        // Partial tick makes beams move smoothly between game ticks.
        double nowTick = level.m_46467_() + pt;

        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        boolean drew = false;

        Iterator<Tracer> it = TRACERS.iterator();
        while (it.hasNext()) {
            Tracer t = it.next();
            // Clamped so a beam never draws behind its muzzle if the game time is behind its spawn
            // tick.
            double age = Math.max(0.0, nowTick - t.spawnTick);
            double travelled = age * t.speed;
            // Streak is 0.7 ticks of travel, kept between 0.8 and max-length; speed 4 gives 2.8,
            // speed 0.5 gives 0.8.
            double streak = Math.min(maxLen, Math.max(0.8, t.speed * 0.7));
            double head = Math.min(travelled, t.length);           // bullet front
            // The tail never comes nearer the muzzle than min-distance, so the first min-distance
            // of every path is never drawn.
            double tail = Math.max(minDist, travelled - streak);   // bullet back
            // A beam is dropped once its tail reaches the impact point, or after 60 ticks whatever
            // its speed.
            if (tail >= t.length - 0.01 || age > 60) {             // impact / expired
                it.remove();
                continue;
            }
            if (head - tail < 0.03) continue;

            Vec3 hp = t.start.m_82549_(t.dir.m_82490_(head));
            Vec3 tp = t.start.m_82549_(t.dir.m_82490_(tail));

            // camera-facing ribbon: side vector is perpendicular to the bullet axis
            Vec3 mid = hp.m_82549_(tp).m_82490_(0.5).m_82546_(cam);
            // Crossing the bullet axis with the camera-to-centre ray gives a side vector facing
            // the viewer; it vanishes when looking straight along the beam, which is then skipped.
            Vec3 side = t.dir.m_82537_(mid);
            double sl = side.m_82553_();
            if (sl < 1.0e-6) continue;
            // Scaled to half the width on each side, so the ribbon is WIDTH across.
            side = side.m_82490_(half / sl);

            float hx = (float) (hp.f_82479_ - cam.f_82479_), hy = (float) (hp.f_82480_ - cam.f_82480_), hz = (float) (hp.f_82481_ - cam.f_82481_);
            float tx = (float) (tp.f_82479_ - cam.f_82479_), ty = (float) (tp.f_82480_ - cam.f_82480_), tz = (float) (tp.f_82481_ - cam.f_82481_);
            float sx = (float) side.f_82479_, sy = (float) side.f_82480_, sz = (float) side.f_82481_;

            // trailing-edge taper (alpha 0 -> a toward the head)
            vc.m_252986_(m, tx - sx, ty - sy, tz - sz).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, tx + sx, ty + sy, tz + sz).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, hx + sx, hy + sy, hz + sz).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, hx - sx, hy - sy, hz - sz).m_85950_(r, g, b, a).m_5752_();

            // back face so the ribbon reads from behind too
            vc.m_252986_(m, hx - sx, hy - sy, hz - sz).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, hx + sx, hy + sy, hz + sz).m_85950_(r, g, b, a).m_5752_();
            vc.m_252986_(m, tx + sx, ty + sy, tz + sz).m_85950_(r, g, b, 0f).m_5752_();
            vc.m_252986_(m, tx - sx, ty - sy, tz - sz).m_85950_(r, g, b, 0f).m_5752_();

            drew = true;
        }

        // The batch is flushed only when at least one beam was emitted.
        if (drew) buf.m_109912_(RenderType.m_110502_());
    }
}
