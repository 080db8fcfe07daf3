/*
 * Adds recoil spray to gun bullets on the server and tells clients how each shot looked. Every
 * player tick records the player's horizontal speed in a per-UUID State. When a configured bullet
 * entity with a player owner joins a level, onEntityJoin advances that player's shot counter and
 * builds an offset from the gun's SprayPattern, scaled by config and by random spread. It turns
 * the bullet's velocity toward that offset and then hands the result to sendShot, which works out
 * an end point and sends a ShotPacket. The tick and join handlers create STATES entries on demand,
 * and logout removes them.
 */
package com.zalvabex;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "zalvabex")
public final class SprayHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 调试开关：与配置中的 debug 项任一为 true 即打印调试日志 */
    public static volatile boolean debug = false;

    /**
     * Per-player spray memory: the gun last fired, the tick of its last shot, the position in its
     * pattern, and the last sampled X/Z with the speed derived from them.
     */
    private static final class State {
        String gun = null;
        long lastTick = -1_000_000L;
        /**
         * Starts at -1; the first shot always restarts at 0 because gun is still null.
         */
        int index = -1;
        /**
         * NaN marks that no position has been sampled yet, so the first tick does not measure a
         * jump from zero.
         */
        double px = Double.NaN, pz = Double.NaN;
        /**
         * Horizontal distance moved during the last tick, used to decide whether the player counts
         * as moving.
         */
        double speed = 0;
    }

    /**
     * Keyed by player UUID.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private SprayHandler() {}

    // ================= 分类（供客户端渲染复用） =================

    /** 从枪械 ItemStack 取武器 id，null = 无 GunId */
    public static String gunIdOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Type 8 is the NBT string type, so a GunId stored as any other type counts as missing.
        if (tag != null && tag.m_128425_("GunId", 8)) {
            String s = tag.m_128461_("GunId");
            // An empty id also maps to null, so callers only have to check for null.
            return s.isEmpty() ? null : s;
        }
        return null;
    }

    /** 此枪无弹道散布（激光打哪指哪）：TOML 显式配置优先，否则关键词兜底 */
    public static boolean noSprayFor(String gunId) {
        if (PatternManager.hasExplicit(gunId)) {
            return PatternManager.isNoSpray(gunId);
        }
        // Drops the namespace before the keyword match: "tacz:ak47" becomes "ak47". With no colon,
        // indexOf gives -1, so the whole id is kept.
        String path = gunId.substring(gunId.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        for (String kw : SprayConfig.NO_SPRAY_NAMES.get()) {
            // Empty keywords are skipped because contains("") is true for every string.
            if (!kw.isEmpty() && path.contains(kw)) return true;
        }
        return false;
    }

    /** 此狙击枪是否取消视野散布 */
    public static boolean scopedAccurateFor(String gunId) {
        return PatternManager.isScopedAccurate(gunId);
    }

    /** 是否已加装消音配件：指定的消音枪优先，否则看配件 id 与关键词 */
    public static boolean isSilenced(ItemStack stack, String gunId) {
        if (PatternManager.isSilencedGun(gunId)) return true;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;
        // Only keys starting with "Attachment" that hold a compound (type 10) are read as
        // attachment slots.
        for (String k : tag.m_128431_()) {
            if (!k.startsWith("Attachment") || !tag.m_128425_(k, 10)) continue;
            CompoundTag at = tag.m_128469_(k);
            // The AttachmentId can sit inside a nested "tag" compound or directly on the slot, and
            // both layouts are accepted.
            String id = at.m_128425_("tag", 10)
                    ? at.m_128469_("tag").m_128461_("AttachmentId")
                    : at.m_128461_("AttachmentId");
            if (id.isEmpty()) continue;
            if (PatternManager.isSilencerAttachment(id)) return true;
            String low = id.toLowerCase(Locale.ROOT);
            for (String pat : SprayConfig.SILENCER_PATTERNS.get()) {
                if (!pat.isEmpty() && low.contains(pat)) return true;
            }
        }
        return false;
    }

    // ================= 服务端：算散布、塞方向、派包 =================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only runs at the END phase and only for server players. A move of 0.3 on X and 0.4 on Z
        // gives a speed of 0.5.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        State st = STATES.computeIfAbsent(p.m_20148_(), k -> new State());
        if (!Double.isNaN(st.px)) {
            st.speed = Math.hypot(p.m_20185_() - st.px, p.m_20189_() - st.pz);
        }
        st.px = p.m_20185_();
        st.pz = p.m_20189_();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        STATES.remove(e.getEntity().m_20148_());
    }

    /**
     * HIGHEST priority puts this handler ahead of lower-priority listeners, so the velocity is
     * changed before they see the bullet.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoin(EntityJoinLevelEvent e) {
        if (e.getLevel().m_5776_()) return;
        if (!SprayConfig.ENABLED.get()) return;

        Entity bullet = e.getEntity();
        // 用注册表 id 判定子弹实体，不依赖运行期类名
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(bullet.m_6095_());
        if (key == null) return;
        boolean dbg = debug || SprayConfig.DEBUG.get();
        // 调试日志只打印 tacz 命名空间实体，避免刷屏
        if (dbg && key.m_135827_().equals("tacz")) {
            LOGGER.info("[zalvabex] tacz entity joined: {} ({})", key, bullet.getClass().getName());
        }
        // Ids are compared as "namespace:path" strings against the BULLET_ENTITIES list.
        if (!SprayConfig.BULLET_ENTITIES.get().contains(key.toString())) return;

        // Non-projectiles get a null owner and are skipped by the check below.
        Entity owner = bullet instanceof Projectile proj ? proj.m_19749_() : null;
        if (!(owner instanceof ServerPlayer player)) {
            if (dbg) LOGGER.info("[zalvabex] bullet has no player owner (owner={}), skipped", owner);
            return;
        }

        String gunId = gunIdOf(player.m_21205_());
        // 取不到 GunId：不干预
        if (gunId == null) {
            if (dbg) LOGGER.info("[zalvabex] main hand has no GunId NBT, skipped");
            return;
        }

        SprayPattern pattern = PatternManager.get(gunId);

        // —— 推进射击计数器（同一 tick 多颗子弹算一枪，共用同一偏移：shotgun 视作集中装药）——
        State st = STATES.computeIfAbsent(player.m_20148_(), k -> new State());
        long now = player.m_9236_().m_46467_();
        // Bullets arriving in the same tick from the same gun count as one shot. With an 8-pellet
        // shotgun, only the first pellet advances the index and sends a packet.
        boolean firstOfShot = !gunId.equals(st.gun) || st.lastTick != now;
        if (firstOfShot) {
            // If resetTicks is 10 and the last shot was at tick 100, a shot at tick 111 restarts
            // at index 0, while one at tick 110 continues at index+1.
            boolean restart = !gunId.equals(st.gun) || (now - st.lastTick) > pattern.resetTicks;
            st.index = restart ? 0 : st.index + 1;
            st.gun = gunId;
            st.lastTick = now;
        }

        // 本枪不扰动：关散布 + 强制拖尾
        // 狙击枪取消视野散布开启时：瞄准段强制这套（走同一条拖尾管线），非瞄准段正常出散布
        boolean noSpray = noSprayFor(gunId);
        // The scoped check only applies to guns not already marked no-spray. While aiming, it
        // switches the gun to the no-spray path.
        boolean scopedAccurate = !noSpray && scopedAccurateFor(gunId);
        boolean scopedNow = scopedAccurate && TaczAim.isAiming(player);
        if (scopedNow) noSpray = true;
        boolean silenced = isSilenced(player.m_21205_(), gunId);

        Vec3 v = bullet.m_20184_();
        double speed = v.m_82553_();
        // With a near-zero length there is no direction to rotate, and dividing by it would blow
        // up.
        if (speed < 1.0e-6) {
            // 加入世界时还没有速度，无法改方向
            if (dbg) LOGGER.info("[zalvabex] bullet deltaMovement is zero at join time; TACZ sets velocity differently - need a Mixin");
            return;
        }

        // Unit direction. It stays unchanged and goes into the packet when the gun has no spray.
        Vec3 dir = v.m_82490_(1.0 / speed);
        double up = 0, right = 0, viewUp = 0, viewRight = 0;
        boolean aiming = scopedNow;
        if (!noSpray) {
            // —— 偏移量 = 预设/三角函数 × 全局总倍率（蹲下再乘蹲姿倍率） ——
            boolean crouching = player.m_6047_();
            double[] off = pattern.offsetFor(st.index, gunId);
            // For example, a pattern up offset of 2.0 with global scale 1.0 and crouch scale 0.5
            // gives up = 1.0.
            double patScale = SprayConfig.GLOBAL_SCALE.get()
                    * (crouching ? SprayConfig.CROUCH_PATTERN_SCALE.get() : 1.0);
            up = off[0] * patScale;
            right = off[1] * patScale;

            // A positive upLimit on the pattern overrides the global UP_LIMIT.
            double limit = pattern.upLimit > 0 ? pattern.upLimit : SprayConfig.UP_LIMIT.get();
            up = AimMath.softLimit(up, limit);

            // 视角扰动只取弹道偏移，不含随机散布
            viewUp = up;
            viewRight = right;

            // —— 随机抖动：基础 + 连射递增 + 移动/空中；未开镜可叠加 unscopedSpread ——
            double spread = SprayConfig.RANDOM_SPREAD.get()
                    + SprayConfig.SPRAY_RANDOM.get() * Math.min(1.0, st.index / 15.0);
            boolean inAir = !player.m_20096_();
            // Being airborne always counts as moving, whatever the measured speed.
            boolean moving = inAir || st.speed > SprayConfig.MOVE_SPEED_THRESHOLD.get();
            double moveExtra = inAir ? SprayConfig.AIR_SPREAD.get()
                    : (moving ? SprayConfig.MOVE_SPREAD.get() : 0.0);
            // The aim check runs only when the pattern sets unscopedSpread above 0 or
            // scopedMoveSpread at 0 or above. Otherwise aiming keeps its earlier value.
            if (pattern.unscopedSpread > 0 || pattern.scopedMoveSpread >= 0) {
                aiming = scopedAccurate ? scopedNow : TaczAim.isAiming(player);
                if (aiming && moving && pattern.scopedMoveSpread >= 0) {
                    // 开镜移动时用专属散布（空中不低于空中散布）
                    moveExtra = Math.max(pattern.scopedMoveSpread,
                            inAir ? SprayConfig.AIR_SPREAD.get() : 0.0);
                }
                if (!aiming) spread += pattern.unscopedSpread;
            }
            spread += moveExtra;
            // The crouch multiplier scales the combined base, spray, move and unscoped spread.
            if (crouching) spread *= SprayConfig.CROUCH_SPREAD_MULT.get();
            if (spread > 0) {
                // Each axis gets its own random draw scaled by spread. This noise goes to the
                // bullet only, not to viewUp/viewRight.
                up += player.m_217043_().m_188583_() * spread;
                right += player.m_217043_().m_188583_() * spread;
            }

            double[] d = AimMath.offsetDirection(v.f_82479_, v.f_82480_, v.f_82481_, up, right);
            dir = new Vec3(d[0], d[1], d[2]);
            Vec3 nv = dir.m_82490_(speed);
            // 只改方向，速度模长不变
            bullet.m_20256_(nv);

            // Yaw and pitch are derived from the new direction so the bullet's facing matches its
            // rotated velocity.
            float yaw = AimMath.yawDeg(d[0], d[2]);
            float pitch = AimMath.pitchDeg(d[0], d[1], d[2]);
            bullet.m_146922_(yaw);
            bullet.m_146926_(pitch);
            // 上一 tick 朝向同步一份，避免渲染插值从旧方向开始
            bullet.f_19859_ = yaw;
            bullet.f_19860_ = pitch;
        }

        // —— 拖尾：关掉 TACZ 自带拖尾，由本模组的射击包决定。
        // noSpray 强制拖尾；否则每 TRACER_EVERY 发一次；消音不拖尾 ——
        TaczReflect.setTracer(bullet, false);
        boolean tracer = false;
        // One packet per shot, so extra pellets from the same tick send nothing.
        if (firstOfShot) {
            tracer = SprayConfig.TRACERS.get() && !silenced
                    && (noSpray || st.index % SprayConfig.TRACER_EVERY.get() == 0);
            sendShot(player, bullet, dir, speed, tracer, (float) pattern.kick, (float) viewUp, (float) viewRight);
        }
        if (dbg) {
            LOGGER.info("[zalvabex] {} shot#{} noSpray={} aiming={} tracer={} silenced={} up={} right={}",
                    gunId, st.index, noSpray, aiming, tracer, silenced,
                    String.format("%.2f", up), String.format("%.2f", right));
        }
    }

    private static void sendShot(
            ServerPlayer player, Entity bullet, Vec3 dir, double speed,
            boolean tracer, float kick, float sprayUp, float sprayRight
    ) {
        // 默认终点：枪口前方 16 格。拖尾弹射线检测到方块 / 撞到实体即停
        Vec3 start = bullet.m_20182_();
        // Non-tracer shots use this fixed 16-block end point with no raycast.
        Vec3 end = start.m_82549_(dir.m_82490_(16.0));
        if (tracer) {
            Level level = player.m_9236_();
            Vec3 far = start.m_82549_(dir.m_82490_(SprayConfig.TRACER_RANGE.get()));
            end = far;

            // Block shapes stop the ray and fluids are ignored. A block hit pulls the end point
            // back to the impact.
            BlockHitResult bhr = level.m_45547_(new ClipContext(
                    start, far,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    bullet));
            if (bhr.m_6662_() != HitResult.Type.MISS) end = bhr.m_82450_();

            // 实体命中：射线上的实体（不含射手自己）
            EntityHitResult ehr = ProjectileUtil.m_37304_(
                    level, bullet, start, end,
                    new AABB(start, end).m_82400_(1.0),
                    ent -> ent != player && ent.m_6084_() && ent.m_6087_() && !ent.m_5833_());
            if (ehr != null) end = ehr.m_82450_();
        }

        // Carries the shooter's entity id along with the path, speed, tracer flag, kick and the
        // spray-only view offsets.
        ShotPacket pkt = new ShotPacket(player.m_19879_(), start, end, (float) speed, tracer, kick, sprayUp, sprayRight);
        if (tracer) {
            // 广播给追踪该射手的玩家及射手自己
            Net.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(
                    () -> player), pkt);
        } else {
            // 不拖尾弹：只发给射手自己
            Net.CHANNEL.send(PacketDistributor.PLAYER.with(
                    () -> player), pkt);
        }
    }
}
