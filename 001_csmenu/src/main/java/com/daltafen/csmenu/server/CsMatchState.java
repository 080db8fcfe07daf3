package com.daltafen.csmenu.server;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.MatchStatePacket;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * "Матч сейчас идёт у этого игрока?" — опрос FPSMatch через рефлексию (мод необязателен).
 * Статус — по началу игры на карте игрока (map.isStart()); при смене статуса игроку
 * отправляется {@link MatchStatePacket}.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsMatchState {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int POLL_TICKS = 10; // опрос раз в 10 тиков, не в каждый тик

    /** UUID → последний вычисленный статус. */
    private static final Map<UUID, Boolean> LAST = new HashMap<>();

    /** Закэшированные Method-и isStart по классу живой карты. */
    private static final Map<Class<?>, Method> IS_START = new HashMap<>();
    private static int counter;
    private static boolean tried;
    private static boolean broken; // FPSMatch отсутствует / сигнатуры сменились — опрос отключён

    private CsMatchState() {
    }

    private static void init() {
        tried = true;
        try {
            // Только строковое имя - класс не линкуется. Дальше все вызовы рефлексивны.
            Class<?> core = Class.forName("com.ptcrys.fpsmatch.core.FPSMCore");
            getInstance = core.getMethod("getInstance");
            mapByPlayer = core.getMethod("getMapByPlayer", Player.class);
            mapByPlayerWithSpec = core.getMethod("getMapByPlayerWithSpec", Player.class);
        } catch (Throwable t) {
            broken = true;
            LOGGER.warn("[csmenu] FPSMatch не найден или изменился, музыка матча работать не будет: {}", t.toString());
        }
    }

    private static Method getInstance, mapByPlayer, mapByPlayerWithSpec;

    /** Непустой Optional → значение; пустой Optional или не-Optional → null. */
    private static Object unwrap(Object optional) {
        return (optional instanceof Optional<?> o) ? (o.isPresent() ? o.get() : null) : null;
    }

    /** Имя класса карты + её имя - чтобы в логе было видно, ЗА КАКУЮ карту шёл опрос. */
    private static String describeMap(ServerPlayer p) {
        try {
            if (broken || getInstance == null) return "FPSMatch недоступен";
            Object core = getInstance.invoke(null);
            Object map = unwrap(mapByPlayer.invoke(core, p));
            if (map == null) map = unwrap(mapByPlayerWithSpec.invoke(core, p));
            if (map == null) return "карта не найдена";
            Object name = map.getClass().getMethod("getMapName").invoke(map);
            return map.getClass().getSimpleName() + " " + name;
        } catch (Throwable t) {
            return "?";
        }
    }

    /** Началась ли игра на карте игрока. false — любой сбой. */
    static boolean started(ServerPlayer p) {
        if (!tried) init();
        if (broken) return false;
        try {
            Object core = getInstance.invoke(null);
            Object map = unwrap(mapByPlayer.invoke(core, p));
            if (map == null) map = unwrap(mapByPlayerWithSpec.invoke(core, p));
            if (map == null) return false;
            Method m = IS_START.get(map.getClass());
            if (m == null) {
                m = map.getClass().getMethod("isStart");
                IS_START.put(map.getClass(), m);
            }
            return (boolean) m.invoke(map);
        } catch (Throwable t) {
            broken = true;
            LOGGER.warn("[csmenu] не удалось узнать состояние матча FPSMatch: {}", t.toString());
            return false;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++counter % POLL_TICKS != 0) return;
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            boolean now = started(p);
            // put() вернёт null только при первом опросе игрока — тогда пакет шлётся,
            // лишь если матч уже идёт.
            Boolean prev = LAST.put(p.m_20148_(), now);
            boolean changed = (prev == null) ? now : (prev != now);
            if (changed) {
                LOGGER.info("[csmenu] матч у игрока {}: {} ({})", p.m_36316_().getName(),
                        now ? "НАЧАЛСЯ" : "не идёт", describeMap(p));
                CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new MatchStatePacket(now));
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        LAST.remove(event.getEntity().m_20148_());
    }
}
