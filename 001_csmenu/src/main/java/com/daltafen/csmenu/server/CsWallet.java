package com.daltafen.csmenu.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Баланс игрока в центах (long). Пишем в оба слота: в основной корень
 * данных игрока ({@link CsPlayerData#mainRoot}) и, если это другой объект,
 * в Forge persistentData.
 *
 * <p>После изменения баланса HUD в меню обновляется через CsShop.send(...).
 */
public final class CsWallet {
    private static final String TAG = "csDollarCents";
    /** Верхняя граница баланса. */
    private static final long MAX = Long.MAX_VALUE >> 2;

    private CsWallet() {}

    /** Читаем основной слот; если там баланса нет - Forge-слот, иначе 0. */
    public static long get(ServerPlayer player) {
        CompoundTag main = CsPlayerData.mainRoot(player);
        if (main.m_128441_(TAG)) return main.m_128454_(TAG);

        CompoundTag forge = player.getPersistentData();
        if (forge.m_128441_(TAG)) return forge.m_128454_(TAG);

        return 0L;
    }

    /** Пишет центы (в пределах 0..MAX) и в main, и (если это другой объект) в Forge.
     *  Все изменения баланса проходят через этот метод. */
    private static void write(ServerPlayer player, long cents) {
        long clamped = Math.max(0L, Math.min(MAX, cents));
        CompoundTag main = CsPlayerData.mainRoot(player);
        main.m_128356_(TAG, clamped);
        CompoundTag forge = player.getPersistentData();
        if (forge != main) forge.m_128356_(TAG, clamped);
    }

    /** Присвоить баланс. */
    public static void set(ServerPlayer player, long cents) {
        write(player, cents);
        CsShop.send(player, "", true);
    }

    public static void add(ServerPlayer player, long cents) {
        if (cents <= 0) return;
        write(player, get(player) + cents);
        CsShop.send(player, "", true);
    }

    /** Списать целиком. false - не хватило. HUD здесь не обновляется. */
    public static boolean take(ServerPlayer player, long cents) {
        if (cents < 0) return false;
        long balance = get(player);
        if (balance < cents) return false;
        write(player, balance - cents);
        return true;
    }

    /** Списать сколько есть, не уходя в минус. */
    public static void takeUpTo(ServerPlayer player, long cents) {
        write(player, Math.max(0L, get(player) - Math.max(0L, cents)));
        CsShop.send(player, "", true);
    }
}
