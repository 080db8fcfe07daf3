/*
 * Keeps leaderboard entries in memory, keyed by player UUID, and mirrors them to a JSON array in
 * the world folder. The map is loaded when the server starts, or seeded from playerdata files if
 * no JSON exists. It is then updated through record, which pulls live points and clan tag for a
 * player, while put marks the table dirty only on a real change. info and sendTo refresh online
 * players, copy the map under the class lock and sort it by points descending, then by lowercase
 * name. Saves happen every 600 ticks or on logout when dirty, and always when the server stops.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.LeaderboardDataPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Серверная таблица лидеров по очкам ранга.
 *
 * <p>Хранится в одном JSON-файле {@code csmenu_leaderboard.json} в папке мира.
 * Очки берутся из {@code CsKnifeData.rankPoints}; игроку отдаются верхние
 * {@value #MAX_SENT} строк и отдельным полем — его собственное место. Изменения
 * сохраняются периодически, при выходе игрока и при остановке сервера.</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsLeaderboard {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Used only when seeding from playerdata NBT; live points always come from
     * CsKnifeData.rankPoints.
     */
    private static final String RANK_KEY = "csRankPoints";

    /** Столько лучших строк уходит клиенту. */
    public static final int MAX_SENT = 100;

    /**
     * One table row; a missing tag is stored as an empty string when loading from JSON.
     */
    private record Entry(UUID id, String name, int points, String tag) {
    }

    /**
     * Insertion order only affects the file layout; the ranking is recomputed by sorting a copy on
     * every query.
     */
    private static final Map<UUID, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * A null path disables saving, so save returns without writing anything.
     */
    private static Path file;
    /**
     * Set by put on a change and cleared by save, so periodic and logout saves skip writing an
     * unchanged table.
     */
    private static boolean dirty;
    /**
     * Counts server ticks up to 600 between periodic refreshes.
     */
    private static int tickCounter;

    private CsLeaderboard() {
    }

    /**
     * Returning early on an identical entry keeps the 30-second refresh from forcing a rewrite
     * when nothing changed.
     */
    private static synchronized void put(UUID id, String name, int points, String tag) {
        Entry old = ENTRIES.get(id);
        if (old != null && old.points() == points && old.name().equals(name) && old.tag().equals(tag)) {
            return;
        }
        ENTRIES.put(id, new Entry(id, name, points, tag));
        dirty = true;
    }

    /** Обновить запись игрока в таблице по его текущим данным. */
    public static void record(ServerPlayer p) {
        put(p.m_20148_(), p.m_36316_().getName(), CsKnifeData.rankPoints(p), CsClanTags.get(p));
    }

    private static void refreshOnline(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            record(p);
        }
    }

    /**
     * Always ends with a refresh and save, so the JSON file exists after the first start even with
     * no players.
     */
    private static void load(MinecraftServer server) {
        ENTRIES.clear();
        dirty = false;
        file = server.m_129843_(LevelResource.f_78182_).resolve("csmenu_leaderboard.json");
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(r);
                // A root that is not an array is ignored, leaving the table with only the online
                // players added below.
                if (root.isJsonArray()) {
                    for (JsonElement el : root.getAsJsonArray()) {
                        // An element missing uuid, name or points throws here; the rest of the
                        // array is skipped, and entries read before it stay in the map.
                        JsonObject o = el.getAsJsonObject();
                        UUID id = UUID.fromString(o.get("uuid").getAsString());
                        ENTRIES.put(id, new Entry(id,
                                o.get("name").getAsString(),
                                o.get("points").getAsInt(),
                                o.has("tag") ? o.get("tag").getAsString() : ""));
                    }
                }
            } catch (Exception e) {
                LOGGER.error("[csmenu] Не удалось прочитать csmenu_leaderboard.json: {}", e.toString());
                // Сохранить копию исходного файла до его перезаписи.
                try {
                    Files.copy(file, file.resolveSibling("csmenu_leaderboard.json.broken"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ce) {
                    LOGGER.error("[csmenu] Не удалось скопировать csmenu_leaderboard.json: {}", ce.toString());
                    // With no backup made, saving is turned off for this run so the unreadable
                    // file is kept as it is.
                    file = null;
                }
            }
        } else {
            // Seeding runs only when the file is absent, not when it failed to parse.
            seedFromPlayerData(server);
        }
        refreshOnline(server);
        save();
    }

    /**
     * Первичное наполнение, когда файла таблицы ещё нет: прочитать очки и теги
     * из файлов игроков в playerdata, чтобы таблица не была пуста до первого
     * захода каждого.
     */
    private static void seedFromPlayerData(MinecraftServer server) {
        File dir = server.m_129843_(LevelResource.f_78176_).toFile();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".dat"));
        // listFiles gives null if the directory is missing or cannot be read.
        if (files == null) {
            return;
        }
        int added = 0;
        for (File f : files) {
            try {
                // Strips the four-character ".dat" suffix; a name that is not a UUID throws, and
                // the file is logged and skipped.
                UUID id = UUID.fromString(f.getName().substring(0, f.getName().length() - 4));
                CompoundTag root = NbtIo.m_128937_(f);
                int points = 0;
                if (root.m_128441_("ForgeData")) {
                    // Points are the larger of the ForgeData value and the root value, so either
                    // storage location is found.
                    points = Math.max(points, root.m_128469_("ForgeData").m_128451_(RANK_KEY));
                }
                // На случай хранения прямо в корне NBT.
                points = Math.max(points, root.m_128451_(RANK_KEY));
                // Players without positive points are left out of the seeded table.
                if (points <= 0) {
                    continue;
                }
                String name = null;
                // The profile cache may be absent; without a cached name, the first eight UUID
                // characters stand in, e.g. "1a2b3c4d".
                if (server.m_129927_() != null) {
                    name = server.m_129927_().m_11002_(id).map(GameProfile::getName).orElse(null);
                }
                if (name == null) {
                    name = id.toString().substring(0, 8);
                }
                String tag = "";
                // The ForgeData tag wins; the root tag is read only when that one is empty.
                if (root.m_128441_("ForgeData")) {
                    tag = root.m_128469_("ForgeData").m_128461_("csClanTag");
                }
                if (tag.isEmpty()) {
                    tag = root.m_128461_("csClanTag");
                }
                ENTRIES.put(id, new Entry(id, name, points, tag));
                added++;
            } catch (Exception e) {
                LOGGER.warn("[csmenu] Пропущен файл игрока {}: {}", f.getName(), e.toString());
            }
        }
        LOGGER.info("[csmenu] Таблица лидеров: из playerdata загружено игроков: {}", added);
    }

    private static synchronized void save() {
        if (file == null) {
            return;
        }
        // dirty is cleared before writing, so a failed write is not retried until the next change
        // or server stop.
        dirty = false;
        JsonArray arr = new JsonArray();
        for (Entry e : ENTRIES.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.id().toString());
            o.addProperty("name", e.name());
            o.addProperty("points", e.points());
            // An empty tag is omitted, and load restores it as "".
            if (!e.tag().isEmpty()) {
                o.addProperty("tag", e.tag());
            }
            arr.add(o);
        }
        try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(arr, w);
        } catch (Exception e) {
            LOGGER.error("[csmenu] Не удалось записать csmenu_leaderboard.json: {}", e.toString());
        }
    }

    /** Данные игрока в таблице: имя, очки, тег клана и место. */
    public record Info(String name, int points, String tag, int place) {
    }

    /** Имя, очки, тег и место заданного игрока; null, если его нет в таблице. */
    public static Info info(MinecraftServer server, UUID id) {
        // Refreshing first makes an online player's place reflect their current points.
        refreshOnline(server);
        List<Entry> sorted;
        synchronized (CsLeaderboard.class) {
            sorted = new ArrayList<>(ENTRIES.values());
        }
        // Places are 1-based in sorted order; with equal points, "alex" ranks before "Bob" because
        // names are compared in lowercase.
        sorted.sort(Comparator.comparingInt(Entry::points).reversed()
                .thenComparing(e -> e.name().toLowerCase()));
        for (int i = 0; i < sorted.size(); i++) {
            Entry e = sorted.get(i);
            if (e.id().equals(id)) {
                return new Info(e.name(), e.points(), e.tag(), i + 1);
            }
        }
        return null;
    }

    /** Отправить игроку верхние {@value #MAX_SENT} строк таблицы и его собственное место. */
    public static void sendTo(ServerPlayer viewer) {
        MinecraftServer server = viewer.m_20194_();
        if (server == null) {
            return;
        }
        refreshOnline(server);
        List<Entry> sorted;
        synchronized (CsLeaderboard.class) {
            sorted = new ArrayList<>(ENTRIES.values());
        }
        // По убыванию очков; при равенстве — по имени для стабильного порядка.
        sorted.sort(Comparator.comparingInt(Entry::points).reversed()
                .thenComparing(e -> e.name().toLowerCase()));

        List<LeaderboardDataPacket.Row> rows = new ArrayList<>();
        // myPlace stays 0 if the viewer has no entry; myPoints is read live rather than from the
        // table.
        int myPlace = 0;
        int myPoints = CsKnifeData.rankPoints(viewer);
        for (int i = 0; i < sorted.size(); i++) {
            Entry e = sorted.get(i);
            if (e.id().equals(viewer.m_20148_())) {
                myPlace = i + 1;
            }
            // Only the top 100 rows are sent, but the place is counted over the whole list, so the
            // 250th player gets place 250 with rows 1–100.
            if (i < MAX_SENT) {
                // A player counts as online if the server's player list finds their UUID.
                boolean online = server.m_6846_().m_11259_(e.id()) != null;
                rows.add(new LeaderboardDataPacket.Row(e.id(), e.name(), e.tag(), e.points(), online,
                        CsPlayerColorStore.get(e.id())));
            }
        }
        // Следом — данные CsServiceStore для игроков из отправленных строк.
        List<UUID> rowIds = new ArrayList<>();
        for (LeaderboardDataPacket.Row r : rows) {
            rowIds.add(r.id());
        }
        // CsServiceStore data for the listed players is sent before the leaderboard packet itself.
        CsServiceStore.sendTo(viewer, rowIds);
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new LeaderboardDataPacket(rows, myPlace, myPoints));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        load(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Saves unconditionally, so the final state is written even if the dirty flag was cleared
        // by an earlier failed write.
        refreshOnline(event.getServer());
        save();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            record(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Recording before the check captures the player's final points and tag before they
            // leave.
            record(sp);
            if (dirty) {
                save();
            }
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Раз в 30 с обновляем очки онлайн-игроков и сохраняем изменения.
        if (++tickCounter < 30 * 20) {
            return;
        }
        tickCounter = 0;
        // The server is fetched through the lifecycle hooks; if none is running, the cycle is
        // skipped after the counter reset.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        refreshOnline(server);
        if (dirty) {
            save();
        }
    }
}
