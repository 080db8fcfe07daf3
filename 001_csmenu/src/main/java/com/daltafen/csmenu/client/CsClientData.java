/*
 * Keeps the client's copy of menu, inventory, economy, trade and service-level state in static
 * fields that the rest of the client reads and overwrites. Scalar and collection fields are
 * volatile and start as defaults or immutable empty collections, so a new value is published by
 * swapping the whole reference. The per-player maps are concurrent and are changed in place, keyed
 * by player UUID. The helper methods derive values from these fields: copy counts for skins and
 * music kits, and the local player's color, clan tag and service info, with a fallback value when
 * there is no local player.
 */
package com.daltafen.csmenu.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CsClientData {
    private CsClientData() {}

    /**
     * Set.of() and the other immutable defaults reject add and put, so updates must assign a new
     * collection instead of changing the current one.
     */
    public static volatile Set<String> unlockedSkins = Set.of();
    /** Выбранный скин для id */
    public static volatile Map<String, String> selectedByGun = Map.of();
    /** Кол-во копий каждого открытого скина */
    public static volatile Map<String, Integer> skinCounts = Map.of();

    /**
     * Counts how often the id appears in musicKits, so the list holds one entry per owned copy;
     * for ["a","a","b"] and "a" the result is 2.
     */
    public static int musicCount(String kitId) {
        return Collections.frequency(musicKits, kitId);
    }

    /**
     * An entry in skinCounts wins even when it is 0. Otherwise an unlocked skin counts as a single
     * copy: a skin that is in unlockedSkins but missing from skinCounts gives 1, and a skin in
     * neither gives 0.
     */
    public static int skinCount(String skinId) {
        Integer c = skinCounts.get(skinId);
        if (c != null) return c;
        return unlockedSkins.contains(skinId) ? 1 : 0;
    }

    /**
     * May hold duplicate ids, because musicCount counts them.
     */
    public static volatile List<String> musicKits = List.of();
    /** Три слота выбора музыки. */
    public static volatile String[] musicSel = {"", "", ""};

    public static volatile Set<String> unlockedKnives = Set.of();
    public static volatile int rankPoints = 0;

    public static volatile String selectedKnifeT = "";
    public static volatile String selectedKnifeCT = "";

    public static volatile int coins = 0;
    /** Новые, ещё не просмотренные предметы. */
    public static volatile Set<String> newSkins = Set.of();

    public static volatile boolean inventoryBadge = false;
    public static volatile long inventoryAt = 0L;
    public static volatile long lastSync = 0L;

    /** Цена каждого предмета (скина/ножа) в монетах, которую отдаёт сервер. */
    public static volatile Map<String, Integer> skinValues = Map.of();
    public static volatile Map<String, Integer> knifeValues = Map.of();
    public static volatile int coinValue = 100;

    /** Параметры улучшения. */
    public static volatile int maxCoins = 50;
    public static volatile float edge = 0.05f;
    public static volatile float maxChance = 0.9f;
    public static volatile float minChance = 0.01f;
    public static volatile boolean upgradeDataLoaded = false;


    public static volatile List<com.daltafen.csmenu.network.LeaderboardDataPacket.Row> leaderboard = List.of();
    public static volatile int lbMyPlace   = 0;
    public static volatile int lbMyPoints  = 0;
    public static volatile boolean lbLoaded = false;

    public static volatile java.util.List<com.daltafen.csmenu.network.CasesDataPacket.Entry> cases = java.util.List.of();
    public static volatile java.lang.String casesMessage = "";
    public static volatile boolean casesOk = true;
    public static volatile boolean casesLoaded = false;

    /** UUID игрока -> тег его клана (для HUD). */
    public static final java.util.Map<java.util.UUID, java.lang.String> clanTags = new java.util.concurrent.ConcurrentHashMap<>();


    /** Баланс — копейки (синхронизируется с сервером). */
    public static volatile long balanceCents = 0L;


    public static volatile java.util.List<com.daltafen.csmenu.network.ShopDataPacket.Offer> shopOffers = java.util.List.of();
    public static volatile int    shopMaxQty   = 50;
    public static volatile java.lang.String shopMessage = "";
    public static volatile boolean shopOk = true;
    public static volatile long   shopMessageAt = 0L;

    /** Панорама профиля. */
    public static volatile String myPano = "";
    /** Оружие для оформления меню. */
    public static volatile String myGun = com.daltafen.csmenu.data.CsMenuLook.DEFAULT_GUN;

    /**
     * Concurrent maps like this one allow updates and reads from different threads without
     * swapping the reference, which is why they are final instead of volatile.
     */
    public static final java.util.Map<java.util.UUID, com.daltafen.csmenu.network.ProfileDataPacket> profiles =
            new java.util.concurrent.ConcurrentHashMap<>();

    public static final java.util.Map<java.util.UUID, java.lang.Integer> playerColors = new java.util.concurrent.ConcurrentHashMap<>();



    public static volatile boolean matchStarted = false;

    /**
     * Returns 0 while the client has no player object, because there is then no UUID to look up; a
     * player with no entry also gets 0.
     */
    public static int myColor() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ == null) return 0;
        return playerColors.getOrDefault(mc.f_91074_.m_20148_(), 0);
    }

    /**
     * Follows the same guard as myColor, falling back to the empty string when there is no player
     * or no tag for that player.
     */
    public static String myClanTag() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ == null) return "";
        return clanTags.getOrDefault(mc.f_91074_.m_20148_(), "");
    }


    /**
     * Null stands for no trade state received.
     */
    public static volatile com.daltafen.csmenu.network.TradeStatePacket trade = null;
    public static volatile java.util.List<java.lang.String> tradeRecapGot  = java.util.List.of();
    public static volatile java.util.List<java.lang.String> tradeRecapGave = java.util.List.of();
    public static volatile long tradeRecapUntil = 0L;

    // ===================================================================================================
    //  Уровни сервиса и медали.
    // ===================================================================================================
    /** Уровень сервиса и активная медаль каждого игрока. */
    public static final java.util.Map<java.util.UUID, com.daltafen.csmenu.data.CsServiceInfo> playerService =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Собственный уровень сервиса и медали. */
    public static volatile int   svcLevel = 1;
    /**
     * The XP step and year start at the catalog and rule constants until other values are
     * assigned.
     */
    public static volatile int   svcXp = 0;
    public static volatile int   svcXpPer = com.daltafen.csmenu.data.CsServiceRules.XP_PER_LEVEL;
    public static volatile int   svcYear = com.daltafen.csmenu.data.CsMedalCatalog.CURRENT_YEAR;
    public static volatile int   svcNextTier = 0;
    public static volatile boolean svcCanClaim = false;
    public static volatile java.util.List<java.lang.String> medalsOwned = java.util.List.of();
    public static volatile java.lang.String medalEquipped = "";
    public static volatile java.lang.String medalClaimed = "";
    public static volatile long medalClaimedAt = 0L;

    /** Спецстатус игрока по UUID; EMPTY, если он неизвестен. */
    public static com.daltafen.csmenu.data.CsServiceInfo serviceOf(java.util.UUID id) {
        // The null check comes before the lookup because ConcurrentHashMap.get throws
        // NullPointerException on a null key.
        if (id == null) return com.daltafen.csmenu.data.CsServiceInfo.EMPTY;
        com.daltafen.csmenu.data.CsServiceInfo svc = playerService.get(id);
        return svc == null ? com.daltafen.csmenu.data.CsServiceInfo.EMPTY : svc;
    }

    /** Спецстатус локального игрока из актуальных локальных полей. */
    public static com.daltafen.csmenu.data.CsServiceInfo myService() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91074_ == null) return com.daltafen.csmenu.data.CsServiceInfo.EMPTY;
        // Built fresh from svcLevel and medalEquipped on each call instead of read from
        // playerService, so the local player needs no entry in that map. It returns EMPTY only
        // when there is no player object.
        return new com.daltafen.csmenu.data.CsServiceInfo(svcLevel, medalEquipped);
    }
}
