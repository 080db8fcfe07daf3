/*
 * Keeps one clan tag per player UUID in a JSON file, shows it as a grey "[tag] " prefix on the
 * player's display and tab-list names, and pushes tags to clients through ClanTagsPacket. The
 * in-memory STORE is loaded lazily by ensureLoaded and rewritten in full by save after each
 * change, and get copies an older NBT tag into it the first time a player has no entry. Changes go
 * through apply, reached from the rate-limited setByPlayer or from the operator command csclan;
 * apply updates the store, the NBT copies, the names and the leaderboard, then broadcasts a
 * one-entry packet. Login, respawn and dimension change resend the full tag set to that player,
 * and logout broadcasts an empty tag for the leaving player.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsClanTagRules;
import com.daltafen.csmenu.network.ClanTagsPacket;
import com.daltafen.csmenu.network.CsNetwork;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Клан-теги игроков.
 * - [КЛАН] перед ником: тихий серый тег через форматирование имени, без broadcast в чат.
 * - Цвет имени не задаётся: остаётся родной, если игра/другой мод не покрасил его раньше.
 * - Хранилище: csmenu_clantags.json в папке мира.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsClanTags {
    private CsClanTags() {}

    /**
     * NBT key that get reads as a fallback and that apply writes or removes, so the NBT copy
     * follows the JSON store.
     */
    public static final String KEY = "csClanTag";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Empty tags are never kept here, because both loading and apply drop them, so a missing entry
     * means no tag; get and apply read and write this map outside the synchronized methods.
     */
    private static final Map<UUID, String> STORE = new ConcurrentHashMap<>();
    /**
     * file stays null until a running server is found, and save returns without writing while it
     * is null.
     */
    private static Path file;
    private static boolean loaded;

    /**
     * Without a current server it returns before setting loaded, so the next call tries again.
     * Loading clears STORE first, so a reload forced by onServerStarted does not keep entries from
     * an earlier world.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        file = server.m_129843_(LevelResource.f_78182_).resolve("csmenu_clantags.json");
        STORE.clear();
        if (Files.exists(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    // A key that is not a UUID or a value that is not a string is skipped on its
                    // own, and empty strings are skipped as well.
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        try {
                            String tag = e.getValue().getAsString();
                            if (!tag.isEmpty()) STORE.put(UUID.fromString(e.getKey()), tag);
                        } catch (Exception ignored) {
                            // один кривой ключ / тег не должен ронять весь файл
                        }
                    }
                }
                LOGGER.info("[csmenu] клан-теги загружены: {}", STORE.size());
            } catch (Exception ex) {
                // On a read or parse failure STORE stays empty but loaded is still set, and the
                // file is copied to a .broken sibling; the next save writes whatever STORE holds
                // at that moment over the original.
                LOGGER.error("[csmenu] не удалось прочитать csmenu_clantags.json: {}", ex.toString());
                // не ломаем сервер из-за файла тегов; просто даём прочитать руками
                try { Files.copy(file, file.resolveSibling("csmenu_clantags.json.broken"), StandardCopyOption.REPLACE_EXISTING); }
                catch (IOException ignored) {}
            }
        }
        loaded = true;
    }

    /**
     * Serializes the whole store, not just the change, keyed by UUID string, into a .tmp sibling
     * that is then moved over the file, so an interrupted write leaves the previous file in place.
     * If an atomic move is refused it falls back to a plain replacing move, and any failure is
     * only logged.
     */
    private static synchronized void save() {
        ensureLoaded();
        if (file == null) return;
        try {
            JsonObject o = new JsonObject();
            for (Map.Entry<UUID, String> e : STORE.entrySet()) o.addProperty(e.getKey().toString(), e.getValue());
            Path tmp = file.resolveSibling("csmenu_clantags.json.tmp");
            Files.writeString(tmp, GSON.toJson(o), StandardCharsets.UTF_8);
            try { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
            catch (IOException atomicFail) { Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING); }
        } catch (Exception ex) {
            LOGGER.error("[csmenu] не удалось сохранить клан-теги: {}", ex.toString());
        }
    }

    /** Текущий тег игрока; старый csClanTag из NBT переносится в хранилище. */
    public static String get(ServerPlayer p) {
        ensureLoaded();
        // On a store miss each NBT root from CsPlayerData.roots is checked in order, and the first
        // non-empty value is copied into the store and saved, so later calls hit the map directly.
        // The empty string means no tag, which every caller here tests with isEmpty.
        String v = STORE.get(p.m_20148_());
        if (v != null) return v;
        for (CompoundTag root : CsPlayerData.roots(p)) {
            String old = root.m_128461_(KEY);
            if (!old.isEmpty()) {
                STORE.put(p.m_20148_(), old);
                save();
                return old;
            }
        }
        return "";
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Resetting loaded makes ensureLoaded read the file of the world that just started instead
        // of keeping a store loaded earlier in the same process.
        loaded = false;
        ensureLoaded();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        save();
    }

    /** Полный набор тегов игроку - для входа / смерти / смены измерения, когда нужно переподтянуть все теги. */
    public static void syncTo(ServerPlayer sp) {
        // Calls get for every online player, so NBT tags are migrated along the way, and sends the
        // non-empty ones only to sp with the flag true, unlike the one-entry packets, which use
        // false.
        if (sp.m_20194_() == null) return;
        Map<UUID, String> all = new HashMap<>();
        for (ServerPlayer o : sp.m_20194_().m_6846_().m_11314_()) {
            String t = get(o);
            if (!t.isEmpty()) all.put(o.m_20148_(), t);
        }
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new ClanTagsPacket(all, true));
    }

    /**
     * Time of the last accepted change per UUID, in milliseconds; onLogout removes the entry.
     */
    private static final Map<UUID, Long> LAST_CHANGE = new HashMap<>();
    private static final long COOLDOWN_MS = 3000L;

    /** Защита от спама - игрок меняет тег не чаще раза в 3 сек. */
    public static void setByPlayer(ServerPlayer p, String raw) {
        long now = System.currentTimeMillis();
        Long last = LAST_CHANGE.get(p.m_20148_());
        // Example: after a change accepted at 10 000 ms, a request at 12 999 gives a difference of
        // 2 999 and is dropped with no message and no timestamp update, while one at 13 000 is
        // accepted. The time is recorded before apply, so a request that sanitizes to empty still
        // starts the cooldown.
        if (last != null && now - last < COOLDOWN_MS) return;
        LAST_CHANGE.put(p.m_20148_(), now);
        apply(p, CsClanTagRules.sanitize(raw));
    }

    /** Точечное применение - дешёвый ClanTagsPacket с одной записью вместо полной рассылки. */
    public static void apply(ServerPlayer p, String tag) {
        ensureLoaded();
        // An empty tag removes the entry rather than storing an empty string, which keeps STORE
        // free of empty tags.
        if (tag.isEmpty()) STORE.remove(p.m_20148_());
        else STORE.put(p.m_20148_(), tag);
        save();

        // Removing KEY here matters: after a clear get finds no store entry and falls back to NBT,
        // so a leftover NBT value would bring the old tag back.
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (tag.isEmpty()) root.m_128473_(KEY);
            else root.m_128359_(KEY, tag);
        }

        // Names are refreshed first so onNameFormat and onTabListName rebuild them with the new
        // tag; the packet then goes to all players and carries an empty string when the tag was
        // cleared.
        refreshNames(p);
        CsLeaderboard.record(p);
        Map<UUID, String> one = new HashMap<>();
        one.put(p.m_20148_(), tag);
        CsNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new ClanTagsPacket(one, false));
    }

    private static void refreshNames(ServerPlayer p) {
        p.refreshDisplayName();
        p.refreshTabListName();
    }

    // ===== Тихое отображение тега =====

    private static Component prefix(String tag) {
        // Серый префикс вида "[тег] ".
        return Component.m_237113_("[" + tag + "] ").m_130940_(ChatFormatting.GRAY);
    }

    @SubscribeEvent
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // The prefix goes in front of the name the event already holds, so a colour set earlier is
        // kept; for tag ABC and name Steve the result is grey "[ABC] " followed by Steve.
        String tag = get(sp);
        if (tag.isEmpty()) return; // нет тега = ник не трогаем, цвет/ранг других модов целы
        // Берём ЖИВОЙ ник (с родным цветом) и только впереди добавляем свой тихий префикс.
        event.setDisplayname(Component.m_237113_("").m_7220_(prefix(tag)).m_7220_(event.getDisplayname()));
    }

    @SubscribeEvent
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (get(sp).isEmpty()) return; // без тега не вмешиваемся
        // В таб-листе показываем то же имя, что собрал NameFormat (с префиксом).
        event.setDisplayName(sp.m_5446_());
    }

    // ===== Жизненный цикл =====

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.m_20194_() == null) return;
        // Перерисовка ника и полный набор тегов новому игроку.
        refreshNames(sp);
        syncTo(sp);
        // А вот ЭТОГО игрока дотегиваем всем, иначе его ник останется без тега для остальных.
        // Один маленький пакет с одной записью вместо полной рассылки.
        String mine = get(sp);
        // For an untagged player nothing is broadcast here.
        if (!mine.isEmpty()) {
            Map<UUID, String> one = new HashMap<>();
            one.put(sp.m_20148_(), mine);
            CsNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new ClanTagsPacket(one, false));
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only this player's names are refreshed and only this player gets the full set; nothing
        // goes to the others.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        refreshNames(sp);
        syncTo(sp);
    }

    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        refreshNames(sp);
        syncTo(sp);
    }

    /** Вышедшему игроку сбрасываем кулдаун и рассылаем пустой тег. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Clearing the cooldown lets a player who logs back in change the tag at once. The tag
        // stays in STORE and the file; only clients are sent an empty value.
        LAST_CHANGE.remove(sp.m_20148_());
        // Рассылаем ПУСТОЙ тег ВСЕМ.
        Map<UUID, String> one = new HashMap<>();
        one.put(sp.m_20148_(), "");
        CsNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new ClanTagsPacket(one, false));
    }

    // ===== Команда для администрации (установка и снятие тегов) =====

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Needs permission level 2. set sanitizes the greedy tag text once and applies it to each
        // selected player, clear applies an empty tag, and both return the number of players as
        // the command result. Both call apply directly, so the setByPlayer cooldown does not limit
        // them.
        event.getDispatcher().register(
                Commands.m_82127_("csclan")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("tag", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // If sanitize returns an empty string, set behaves
                                                    // like clear, and the feedback then shows empty
                                                    // brackets.
                                                    String tag = CsClanTagRules.sanitize(StringArgumentType.getString(ctx, "tag"));
                                                    int n = 0;
                                                    for (ServerPlayer p : EntityArgument.m_91477_(ctx, "targets")) { apply(p, tag); n++; }
                                                    // The feedback supplier is a lambda, which cannot
                                                    // capture n because the loop has changed it, so an
                                                    // unchanged copy is taken.
                                                    int count = n;
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Клан-тег [" + tag + "] установлен, игроков: " + count), true);
                                                    return n;
                                                }))))
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .executes(ctx -> {
                                            int n = 0;
                                            for (ServerPlayer p : EntityArgument.m_91477_(ctx, "targets")) { apply(p, ""); n++; }
                                            int count = n;
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Клан-тег убран, игроков: " + count), true);
                                            return n;
                                        })))
        );
    }
}
