package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMenuLook;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.ProfileDataPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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
 * Профили игроков в файле мира {@code <worldDir>/csmenu_profiles.json}.
 * Запись обновляется при входе/выходе/остановке сервера/смене вида и отправляется тем, кто
 * просматривает профиль.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsProfileStore {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final class Rec {
        String pano = "", gun = CsMenuLook.DEFAULT_GUN, skin = "", tex = "";
        /** Количество скинов: всего = сумма копий; unique = различных скинов. */
        int skinsTotal, skinsUnique;
        /** Количество скинов по четырём индексам редкости. */
        int[] rar = new int[4];
        int knives, knivesTotal;
        String mvp = "";
        long first, last;
    }

    /**
     * Writes to disk and loading are serialized by the class lock.
     */
    private static final Map<UUID, Rec> STORE = new ConcurrentHashMap<>();
    private static Path file;
    private static boolean loaded;

    private CsProfileStore() {
    }

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        // Without a running server, file stays null and loaded stays false, so save writes nothing
        // and the next call retries.
        if (s == null) return;
        file = s.m_129843_(LevelResource.f_78182_).resolve("csmenu_profiles.json");
        STORE.clear();
        if (Files.exists(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        try {
                            // Entries with a bad UUID key or a non-object value are skipped one by
                            // one without aborting the load.
                            STORE.put(UUID.fromString(e.getKey()), fromJson(e.getValue().getAsJsonObject()));
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("[csmenu] не удалось прочитать csmenu_profiles.json: {}", ex.toString());
                // A file that fails to parse is copied aside, and loading still finishes with an
                // empty store. The next save rewrites the file from memory, so only the copy keeps
                // the unreadable content.
                try { Files.copy(file, file.resolveSibling("csmenu_profiles.json.broken"), java.nio.file.StandardCopyOption.REPLACE_EXISTING); }
                catch (Exception ignored) {}
            }
        }
        loaded = true;
    }

    private static Rec fromJson(JsonObject o) {
        Rec r = new Rec();
        r.pano = CsMenuLook.normPano(str(o, "pano"));
        r.gun = CsMenuLook.normGun(str(o, "gun"));
        r.skin = str(o, "skin");
        r.tex = str(o, "tex");
        r.skinsTotal = num(o, "st");
        r.skinsUnique = num(o, "su");
        r.knives = num(o, "kn");
        r.knivesTotal = num(o, "kt");
        r.mvp = str(o, "mvp");
        // A missing timestamp reads as 0, which marks the record as having no stats.
        r.first = o.has("first") ? o.get("first").getAsLong() : 0L;
        r.last = o.has("last") ? o.get("last").getAsLong() : 0L;
        if (o.has("rar") && o.get("rar").isJsonArray()) {
            JsonArray a = o.getAsJsonArray("rar");
            // Only the first four entries are read. A shorter array leaves the remaining buckets
            // at 0.
            for (int i = 0; i < 4 && i < a.size(); i++) r.rar[i] = a.get(i).getAsInt();
        }
        return r;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    private static synchronized void save() {
        ensureLoaded();
        if (file == null) return;
        try {
            JsonObject root = new JsonObject();
            for (Map.Entry<UUID, Rec> e : STORE.entrySet()) {
                Rec r = e.getValue();
                JsonObject o = new JsonObject();
                o.addProperty("pano", r.pano);
                o.addProperty("gun", r.gun);
                o.addProperty("skin", r.skin);
                // An empty tex is left out of the file, and fromJson reads a missing key back as
                // "".
                if (!r.tex.isEmpty()) o.addProperty("tex", r.tex);
                o.addProperty("st", r.skinsTotal);
                o.addProperty("su", r.skinsUnique);
                JsonArray a = new JsonArray();
                for (int v : r.rar) a.add(v);
                o.add("rar", a);
                o.addProperty("kn", r.knives);
                o.addProperty("kt", r.knivesTotal);
                o.addProperty("mvp", r.mvp);
                o.addProperty("first", r.first);
                o.addProperty("last", r.last);
                root.add(e.getKey().toString(), o);
            }
            // Each save rewrites the whole file from the in-memory store.
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            LOGGER.error("[csmenu] не удалось сохранить csmenu_profiles.json: {}", ex.toString());
        }
    }

    // ── build / update ──────────────────────────────────────────────────────

    /** Обновляет запись в памяти (без сохранения и отправки). */
    private static Rec refresh(ServerPlayer p) {
        ensureLoaded();
        Rec r = STORE.computeIfAbsent(p.m_20148_(), k -> new Rec());
        // First is set only once, on the first refresh of a record.
        if (r.first == 0L) r.first = System.currentTimeMillis();
        // Counts + the per-rarity breakdown from the owned skins; skins without a rarity index
        // are not counted in any bucket.
        int total = 0, unique = 0;
        int[] rar = new int[4];
        for (Map.Entry<String, Integer> e : CsPlayerData.skinCounts(p).entrySet()) {
            // Counts below 1 still count as one copy. For example, {a:3, b:0} gives total 4 and
            // unique 2.
            int n = Math.max(1, e.getValue());
            total += n;
            unique++;
            CsSkinCatalog.Skin ent = CsSkinLookup.skin(e.getKey());
            int ri = ent == null ? -1 : CsMenuLook.rarityIndex(ent.color());
            // Skins with a negative rarity index fall into no bucket, so the sum of rar can be
            // less than skinsTotal.
            if (ri >= 0) rar[ri] += n;
        }
        r.skinsTotal = total;
        r.skinsUnique = unique;
        r.rar = rar;
        int have = 0;
        for (CsKnifeCatalog.Knife k : CsKnifeCatalog.COLLECTION) if (CsKnifeData.isAvailable(p, k)) have++;
        r.knives = have;
        r.knivesTotal = CsKnifeCatalog.COLLECTION.size();
        r.skin = CsPlayerData.selectedSkins(p).getOrDefault(r.gun, "");
        r.mvp = CsMusicKits.selected(p, CsMusicKits.SLOT_MVP);
        try {
            // only the first "textures" property is used
            for (Property prop : p.m_36316_().getProperties().get("textures")) {
                String v = prop.getValue();
                // Values over 4000 characters are dropped and the previous tex is kept. The break
                // means later textures properties are never read.
                if (v != null && v.length() <= 4000) r.tex = v;
                break;
            }
        } catch (Throwable ignored) {
        }
        return r;
    }

    /** Сохраняет выбранные панораму и оружие профиля и отправляет профиль самому игроку. */
    public static void setLook(ServerPlayer p, String pano, String gun) {
        if (!CsMenuLook.validPano(pano) || !CsMenuLook.validGun(gun)) return;
        ensureLoaded();
        Rec r = STORE.computeIfAbsent(p.m_20148_(), k -> new Rec());
        // Changed is computed before refresh so that only a new panorama or weapon triggers a disk
        // write. Stats rebuilt by refresh stay in memory until the next save.
        boolean changed = !pano.equals(r.pano) || !gun.equals(r.gun);
        r.pano = pano;
        // The gun must be stored before refresh, because refresh picks the displayed skin by
        // r.gun.
        r.gun = gun;
        refresh(p); // обновление статы
        if (changed) save();
        sendProfile(p, p.m_20148_());
    }

    // ── push to viewer ──────────────────────────────────────────────────────

    public static void sendProfile(ServerPlayer viewer, UUID target) {
        MinecraftServer server = viewer.m_20194_();
        if (server == null) return;
        ensureLoaded();
        ServerPlayer tp = server.m_6846_().m_11259_(target);
        if (tp != null) refresh(tp);
        Rec r = STORE.get(target);
        CsLeaderboard.Info lb = CsLeaderboard.info(server, target);
        int place = lb == null ? 0 : lb.place();

        String name, clan;
        int points;
        if (tp != null) {
            name = tp.m_36316_().getName();
            clan = CsClanTags.get(tp);
            points = CsKnifeData.rankPoints(tp);
        } else if (lb != null) {
            name = lb.name();
            clan = lb.tag();
            points = lb.points();
        } else {
            // No packet is sent for a target that is offline and has no leaderboard entry.
            return; // offline and not on the leaderboard
        }
        // Stats count as present only if the player was refreshed at least once (first is set).
        // Offline leaderboard entries without a record get default values.
        boolean hasStats = r != null && r.first > 0L;
        if (r == null) r = new Rec();

        ProfileDataPacket pkt = new ProfileDataPacket(target, name, clan == null ? "" : clan,
                points, place, tp != null,
                CsPlayerColorStore.get(target),
                r.pano, r.gun, r.skin, r.tex,
                hasStats, r.skinsTotal, r.skinsUnique, r.rar, r.knives, r.knivesTotal,
                r.mvp, r.first, tp != null ? 0L : r.last);

        // Service data for the target is sent before the profile packet.
        CsServiceStore.sendTo(viewer, List.of(target));
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), pkt);
    }

    // ── lifecycle ───────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Resetting the flag makes each server start re-resolve the world path and reload the
        // profiles.
        loaded = false;
        ensureLoaded();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Freeze "last online" for everyone still connected, then persist once.
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            // Refresh runs before the timestamp so the final stats are saved with the stop time.
            refresh(p).last = System.currentTimeMillis();
        }
        save();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        refresh(sp);
        save();
        sendProfile(sp, sp.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        refresh(sp).last = System.currentTimeMillis(); // last seen
        save();
    }

}
