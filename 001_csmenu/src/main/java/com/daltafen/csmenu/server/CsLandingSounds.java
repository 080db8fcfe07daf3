package com.daltafen.csmenu.server;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Звук приземления. Звуки лежат в нашем моде ({@code csmenu:land.<материал>})
 * и проигрываются на сервере всем рядом.
 *
 * <p>Высота считается по Y: в полёте ведём {@code peakY}, а как только ноги
 * коснулись земли, сравниваем с высотой отрыва и с пиком.</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CsLandingSounds {

    /** Минимальный подъём над точкой отрыва, с которым полёт считается прыжком. */
    private static final double MIN_JUMP_RISE = 0.6;

    /** Минимальная <b>нетто</b>-потеря высоты (takeoff − land), с которой падение считается. */
    private static final double MIN_NET_DROP = 1.5;

    /** Приземление выше точки отрыва на столько блоков считается подъёмом — без звука. */
    private static final double SILENT_CLIMB_BLOCKS = 0.4;

    /** Скачок {@code getY()} за тик больше этого — телепорт: база сбрасывается без звука. */
    private static final double TELEPORT_DY = 4.0;

    /**
     * Громкость по высоте падения:
     * {@code clamp(BASE + perBlock × fallDistance, BASE, MAX)}.
     */
    private static final float VOL_BASE = 0.38f;
    /**
     * Example: a 1.25-block fall gives 0.38 + 0.125 = 0.505. A 5-block fall gives 0.88, clamped to
     * 0.85. The cap is reached at 4.7 blocks.
     */
    private static final float VOL_PER_BLOCK = 0.10f;
    private static final float VOL_MAX = 0.85f;

    /** Материалы со своим звуком; для остальных — {@code default}. */
    private static final Set<String> MATERIAL_LAND = Set.of();

    /** Глушить звук, когда игрок крадётся. Сейчас выключено. */
    private static final boolean SILENT_ON_SNEAK = false;

    /** Глушить звук, когда QuietWalk глушит игрока. Сейчас выключено. */
    private static final boolean SILENT_ON_QUIETWALK = false;

    private CsLandingSounds() {
    }

    /** {@code QuietWalkState.shouldSilence} через MethodHandle. Null, если мод не стоит. */
    private static final MethodHandle QUIETWALK = initQuietWalk();

    /**
     * Any failure to find the mod, class or method gives null, which quietWalkSilenced treats as
     * not silenced.
     */
    private static MethodHandle initQuietWalk() {
        try {
            if (!ModList.get().isLoaded("quietwalk")) {
                return null;
            }
            Class<?> c = Class.forName("com.quietwalk.mod.QuietWalkState");
            return MethodHandles.publicLookup().findStatic(c, "shouldSilence",
                    MethodType.methodType(boolean.class, LivingEntity.class));
        } catch (Throwable t) {
            return null;
        }
    }

    /** Глушит ли QuietWalk этого игрока. */
    private static boolean quietWalkSilenced(ServerPlayer p) {
        if (QUIETWALK == null) {
            return false;
        }
        try {
            // An exception from the call counts as not silenced rather than propagating into the
            // tick.
            return (boolean) QUIETWALK.invoke(p);
        } catch (Throwable t) {
            return false;
        }
    }

    private static final class PlayerState {
        boolean wasOnGround = true;
        double lastY;
        /** Высота на последнем касании земли. */
        double lastGroundY;
        /** Высота отрыва от земли (перед прыжком). */
        double takeoffY;
        /** Наивысшая точка в полёте. */
        double peakY;
    }

    private static final Map<UUID, PlayerState> STATE = new HashMap<>();

    /** Кэш {@code SoundEvent} по ключу материала. */
    private static final Map<String, SoundEvent> EVENTS = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) {
            return;
        }
        double y = p.m_20186_();
        boolean ground = p.m_20096_();
        // A new state is built by reset, so wasOnGround matches the current tick and the first
        // tick cannot count as a landing.
        PlayerState state = STATE.computeIfAbsent(p.m_20148_(), k -> fresh(p));

        // Резкий скачок Y за тик — не падение: забываем базу.
        if (Math.abs(y - state.lastY) > TELEPORT_DY) {
            reset(state, p);
        }
        state.lastY = y;

        // Наблюдатель, верхом, в воде, на лестнице, в элитрах или в полёте — не считаем.
        if (p.m_5833_() || p.m_20159_() || p.m_20072_()
                || p.m_6147_() || p.m_21255_() || p.m_150110_().f_35935_) {
            reset(state, p);
            return;
        }

        if (!ground) {
            // Только что оторвались: база — последняя высота на земле; дальше ведём пик.
            if (state.wasOnGround) {
                // The base is the last grounded Y, not the current one, because on the first
                // airborne tick the player has already risen.
                state.takeoffY = state.lastGroundY;
                state.peakY = y;
            }
            state.peakY = Math.max(state.peakY, y);
        } else {
            if (!state.wasOnGround) {
                // Приземление — ноги только что коснулись земли.
                double rise = state.peakY - state.takeoffY; // вершина подъёма над базой
                double net = state.takeoffY - y;           // итог: >0 вниз, <0 вверх
                // Звук, если был прыжок или заметный спуск, но не при подъёме на уступ.
                boolean jumped = rise >= MIN_JUMP_RISE;
                boolean droppedEnough = net >= MIN_NET_DROP;
                boolean climbedUp = net <= -SILENT_CLIMB_BLOCKS;
                boolean play = (jumped || droppedEnough) && !climbedUp && !isSilent(p);
                if (play) {
                    // Громкость по высоте падения от пика.
                    playLanding(p, (float) Math.max(state.peakY - y, 0));
                }
            }
            // lastGroundY обновляется только на земле — так takeoffY остаётся базой на весь прыжок.
            state.lastGroundY = y;
        }
        // Must stay last, so the next tick compares against this tick's contact state.
        state.wasOnGround = ground;
    }

    /** Глушить ли приземление (сейчас все флаги выключены). */
    private static boolean isSilent(ServerPlayer p) {
        return (SILENT_ON_SNEAK && p.m_6144_())
                || (SILENT_ON_QUIETWALK && quietWalkSilenced(p));
    }

    private static void playLanding(ServerPlayer p, float fall) {
        ServerLevel level = p.m_284548_();
        BlockPos pos = p.m_20097_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return;
        }

        // Имя звука по материалу блока под ногами; без своего звука — default.
        String name = "default";
        // The material comes from the step sound path. Example: minecraft:block.stone.step gives
        // "stone"; any other shape falls back to default.
        ResourceLocation step = state.m_60827_().m_56776_().m_11660_();
        String path = step.m_135815_();
        if ("minecraft".equals(step.m_135827_())
                && path.startsWith("block.") && path.endsWith(".step")) {
            String material = path.substring("block.".length(), path.length() - ".step".length());
            if (MATERIAL_LAND.contains(material)) {
                name = material;
            }
        }
        // One SoundEvent per name is cached and reused on later landings.
        SoundEvent ev = EVENTS.computeIfAbsent(name, k ->
                SoundEvent.m_262824_(new ResourceLocation("csmenu", "land." + k)));

        // Звук слышат все игроки рядом.
        float vol = Mth.m_14036_(VOL_BASE + fall * VOL_PER_BLOCK, VOL_BASE, VOL_MAX);
        float pitch = 0.95f + p.m_217043_().m_188501_() * 0.10f;
        level.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                ev, SoundSource.PLAYERS, vol, pitch);
    }

    private static PlayerState fresh(ServerPlayer p) {
        PlayerState st = new PlayerState();
        reset(st, p);
        return st;
    }

    private static void reset(PlayerState st, ServerPlayer p) {
        double y = p.m_20186_();
        st.peakY = y;
        st.takeoffY = y;
        st.lastGroundY = y;
        st.lastY = y;
        st.wasOnGround = p.m_20096_();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the state makes a rejoining player start fresh through fresh().
        STATE.remove(event.getEntity().m_20148_());
    }
}
