package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.PlayerServicePacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Публичные данные Service Record всех игроков (уровень + надетая медаль), и офлайн тоже:
 * память + файл {@code <world>/csmenu_service.json}; клиентам — {@link PlayerServicePacket}.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsServiceStore {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * get() and update() use the map outside the class lock, while save() iterates it.
     */
    private static final Map<UUID, CsServiceInfo> STORE = new ConcurrentHashMap<>();

    private static Path file;
    /**
     * Reset on server start, so each world loads its own file.
     */
    private static boolean loaded;

    private CsServiceStore() {
    }

    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No server yet: stays unloaded and tries again on the next call. Until then get() answers
        // EMPTY.
        if (server == null) {
            return;
        }
        file = server.m_129843_(LevelResource.f_78182_).resolve("csmenu_service.json");
        // Cleared so entries from a previous world don't survive into the new one.
        STORE.clear();
        if (Files.exists(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        // A malformed entry (bad UUID, missing field) is skipped on its own; the
                        // rest still load.
                        try {
                            JsonObject o = e.getValue().getAsJsonObject();
                            STORE.put(UUID.fromString(e.getKey()),
                                    new CsServiceInfo(o.get("level").getAsInt(), o.get("medal").getAsString()));
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("[csmenu] не удалось прочитать csmenu_service.json: {}", ex.toString());
                // If the whole file fails, a copy is kept as .broken, replacing an older one. The
                // store starts empty, and the next save() overwrites the original.
                try { Files.copy(file, file.resolveSibling("csmenu_service.json.broken"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception ignored) {}
            }
        }
        // Set even after a failed read, so the file is not reread on every call.
        loaded = true;
    }

    private static synchronized void save() {
        ensureLoaded();
        // Null only when no server has been seen yet; nothing is written then.
        if (file == null) {
            return;
        }
        try {
            JsonObject root = new JsonObject();
            for (Map.Entry<UUID, CsServiceInfo> e : STORE.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("level", e.getValue().level());
                o.addProperty("medal", e.getValue().medal());
                root.add(e.getKey().toString(), o);
            }
            // The whole map is rewritten on every save.
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.error("[csmenu] не удалось сохранить csmenu_service.json: {}", ex.toString());
        }
    }

    public static CsServiceInfo get(UUID id) {
        ensureLoaded();
        // Unknown players get EMPTY, and no entry is added for them.
        return STORE.getOrDefault(id, CsServiceInfo.EMPTY);
    }

    /** Обновить запись игрока: на диск и всем одной строкой. */
    public static void update(ServerPlayer p, CsServiceInfo info) {
        ensureLoaded();
        // Put before save() so the file already holds the new record.
        STORE.put(p.m_20148_(), info);
        save();
        // Only this one entry is broadcast. The flag is false here and in sendTo, and true only in
        // sendAll.
        Map<UUID, CsServiceInfo> one = new HashMap<>();
        one.put(p.m_20148_(), info);
        CsNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new PlayerServicePacket(one, false));
    }

    /** Записи этих игроков — зрителю (строки лидерборда, профиль). */
    public static void sendTo(ServerPlayer viewer, List<UUID> ids) {
        ensureLoaded();
        Map<UUID, CsServiceInfo> map = new HashMap<>();
        for (UUID id : ids) {
            // Missing ids are sent as EMPTY, so the viewer gets an answer for every id asked.
            map.put(id, STORE.getOrDefault(id, CsServiceInfo.EMPTY));
        }
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new PlayerServicePacket(map, false));
    }

    /** Вход игрока: вся карта. */
    static void sendAll(ServerPlayer viewer) {
        ensureLoaded();
        // A copy of the map, so later writes don't change what this packet carries.
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new PlayerServicePacket(new HashMap<>(STORE), true));
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Forces a reload from the new world's file.
        loaded = false;
        ensureLoaded();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        save();
    }
}
