package com.daltafen.csmenu.server;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.WheelPacket;
import com.mojang.logging.LogUtils;

import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Колесо после розыгрыша: сервер выбирает сегмент, выплачивает его на
 * {@link CsWallet} и отправляет результат игроку через WheelPacket.
 */
public final class CsWheels {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random RANDOM = new Random();

    private CsWheels() {}

    public static void award(ServerPlayer player, boolean win) {
        // колесо читается из конфига на каждый спин
        CsWheelConfig.Wheel wheel = CsWheelConfig.get(win);
        int idx = wheel.pick(RANDOM);
        long cents = wheel.cents()[idx];
        if (cents > 0) CsWallet.add(player, cents);
        CsNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new WheelPacket(win, wheel.cents(), idx));
        LOGGER.info("[csmenu] колесо {}: {} получает {} центов (сектор {} из {})",
            win ? "победы" : "поражения", player.m_36316_().getName(), cents, idx + 1, wheel.cents().length);
    }
}
