package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsPlayerColors;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.PlayerColorsPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Хранилище цветов игроков. Серверная память (ConcurrentHashMap) + файл {@code <world>/csmenu_colors.json}
 * (переживает рестарт); всем — через {@link PlayerColorsPacket}, и в cs2minimap (API), если он установлен.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsPlayerColorStore {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Map<UUID, Integer> STORE = new ConcurrentHashMap<>();

    private static Path file;
    private static boolean loaded;

    private static Method setPriority;
    private static Class<?> priorityEnum;
    private static boolean minimapFailed;

    private CsPlayerColorStore() {
    }

    /**
     * Loads the file once per server start. With no server running it returns without setting
     * loaded, so the next call tries again. A file that cannot be parsed still sets loaded,
     * leaving the store empty.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        file = server.m_129843_(LevelResource.f_78182_).resolve("csmenu_colors.json");
        // Drops colors left over from a previous world before reading this one.
        STORE.clear();
        if (Files.exists(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        // A bad key (not a UUID) or a non-integer value skips only that entry.
                        // Colors that fail CsPlayerColors.valid are skipped too.
                        try {
                            int c = e.getValue().getAsInt();
                            if (CsPlayerColors.valid(c)) {
                                STORE.put(UUID.fromString(e.getKey()), c);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("[csmenu] не удалось прочитать csmenu_colors.json: {}", ex.toString());
                // Keeps a copy of the unreadable file, because the next save overwrites
                // csmenu_colors.json with the in-memory map.
                try { Files.copy(file, file.resolveSibling("csmenu_colors.json.broken"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception ignored) {}
            }
        }
        loaded = true;
    }

    /**
     * Rewrites the whole map each time. Does nothing while no server path is known.
     */
    private static synchronized void save() {
        ensureLoaded();
        if (file == null) {
            return;
        }
        try {
            JsonObject o = new JsonObject();
            for (Map.Entry<UUID, Integer> e : STORE.entrySet()) {
                o.addProperty(e.getKey().toString(), e.getValue());
            }
            Files.writeString(file, GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.error("[csmenu] не удалось сохранить csmenu_colors.json: {}", ex.toString());
        }
    }

    /** Цвет игрока (иначе 0). */
    public static int get(UUID id) {
        ensureLoaded();
        Integer c = STORE.get(id);
        return c == null ? 0 : c;
    }

    /** Время последней смены цвета по игроку (для дебаунса). */
    private static final Map<UUID, Long> LAST = new java.util.HashMap<>();

    /** Сменил СВОЙ цвет (/color): 0 = сброс. С дебаунсом 0.3 с. */
    public static void setByPlayer(ServerPlayer p, int color) {
        // Only accepted calls update LAST, so dropped calls don't extend the window. For example,
        // after a call accepted at t=1000, a call at t=1250 is dropped and one at t=1300 passes
        // (300 is not < 300).
        long now = System.currentTimeMillis();
        Long last = LAST.get(p.m_20148_());
        if (last != null && now - last < 300L) {
            return;
        }
        LAST.put(p.m_20148_(), now);
        // Any color failing the check becomes 0, a reset.
        apply(p, CsPlayerColors.valid(color) ? color : 0);
    }

    /**
     * Задать цвет игроку без дебаунса: сохранить на диск, передать в cs2minimap и разослать всем.
     */
    public static void apply(ServerPlayer p, int color) {
        // Stores color as given. Only setByPlayer filters it through CsPlayerColors.valid. Zero
        // removes the entry, and the packet still carries 0 to clients.
        ensureLoaded();
        if (color == 0) {
            STORE.remove(p.m_20148_());
        } else {
            STORE.put(p.m_20148_(), color);
        }
        save();
        pushToMinimap(p.m_20148_(), color);
        Map<UUID, Integer> one = new java.util.HashMap<>();
        one.put(p.m_20148_(), color);
        com.daltafen.csmenu.network.CsNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(),
                new PlayerColorsPacket(one, false));
    }

    /**
     * Reflection is resolved once and cached. A missing class disables pushing silently. Any other
     * failure disables it after one warning, so later calls are no-ops until restart.
     */
    private static void pushToMinimap(UUID id, int color) {
        if (minimapFailed) {
            return;
        }
        try {
            if (setPriority == null) {
                Class<?> api = Class.forName("com.ixbevo.cs2minimap.api.Cs2MinimapApi");
                priorityEnum = Class.forName("com.ixbevo.cs2minimap.api.Cs2MinimapApi$PriorityColor");
                setPriority = api.getMethod("setPriorityColor", UUID.class, priorityEnum);
            }
            Object value = null;
            String name = CsPlayerColors.name(color);
            // A color with no name sends null as the enum value.
            if (name != null) {
                value = Enum.valueOf((Class<Enum>) priorityEnum, name);
            }
            setPriority.invoke(null, id, value);
        } catch (ClassNotFoundException e) {
            minimapFailed = true;
        } catch (Throwable t) {
            minimapFailed = true;
            LOGGER.warn("[csmenu] не удалось передать цвет в cs2minimap: {}", t.toString());
        }
    }

    /** Старт сервера: перечитать с диска. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Forces a re-read, since a new server or world may differ from what is in memory.
        loaded = false;
        ensureLoaded();
    }

    /** Остановка сервера: сбросить память на диск. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        save();
    }

    /** Новому игроку — текущее состояние + его собственный цвет (для догрузки везде). */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp) || sp.m_20194_() == null) {
            return;
        }
        ensureLoaded();
        // Snapshot holds only online players with a non-zero color.
        Map<UUID, Integer> all = new java.util.HashMap<>();
        for (ServerPlayer o : sp.m_20194_().m_6846_().m_11314_()) {
            int c = get(o.m_20148_());
            if (c != 0) {
                all.put(o.m_20148_(), c);
            }
        }
        com.daltafen.csmenu.network.CsNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> sp),
                new PlayerColorsPacket(all, true));
        // Broadcasts the joining player's own color so players already online receive it, and
        // pushes it again to cs2minimap.
        int mine = get(sp.m_20148_());
        if (mine != 0) {
            pushToMinimap(sp.m_20148_(), mine);
            Map<UUID, Integer> one = new java.util.HashMap<>();
            one.put(sp.m_20148_(), mine);
            com.daltafen.csmenu.network.CsNetwork.CHANNEL.send(
                    net.minecraftforge.network.PacketDistributor.ALL.noArg(), new PlayerColorsPacket(one, false));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes the debounce entry so LAST does not keep players who have gone offline.
        if (event.getEntity() instanceof ServerPlayer sp) {
            LAST.remove(sp.m_20148_());
        }
    }
}
