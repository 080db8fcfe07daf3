package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Ценности скинов и ножей плюс параметры гемблинга.
 *
 * <p>Дефолт скина зависит от цвета его редкости, дефолт ножа - от его USD-цены в каталоге.
 *
 * <p>Живёт в {@code config/csmenu_values.json}. Параметры гемблинга ({@code houseEdge},
 * {@code maxChance}, {@code minChance}) тоже тут. {@code /csvalues reload} перечитает файл из игры.
 */
public final class CsValues {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Версия формата. Файл более старой версии не читает прайс скинов/ножей:
     * рядом кладётся .bak, а файл перезаписывается дефолтами.
     */
    private static final int CONFIG_VERSION = 3;

    /** Курс для дефолтов ножей: 1 USD = 60 единиц ценности. */
    private static final double VALUE_PER_USD = 60.0;

    public static volatile int coinValue = 100;

    public static volatile int maxCoins = 50;

    /** шанс = ставка/ценность_цели * (1 - houseEdge), потолок maxChance,
     *  ниже minChance апгрейд не разрешается */
    public static volatile double houseEdge = 0.05;
    public static volatile double maxChance = 0.90;
    public static volatile double minChance = 0.01;

    private static final Map<String, Integer> SKINS = new LinkedHashMap<>();
    private static final Map<String, Integer> KNIVES = new LinkedHashMap<>();
    private static boolean loaded = false;

    private CsValues() {}

    private static int defaultSkinValue(int color) {
        return switch (color) {
            case 0xFF4B69FF -> 60;
            case 0xFF8847FF -> 250;
            case 0xFFD32EE6 -> 1000;
            case 0xFFEB4B4B -> 4000;
            // Any rarity color not listed here gets the lowest value.
            default -> 10;
        };
    }

    private static int defaultKnifeValue(int usd) {
        // USD по курсу, округлённо до кратного 50
        return (int) (Math.round(usd * VALUE_PER_USD / 50.0) * 50L);
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("csmenu_values.json");
    }

    public static synchronized void ensureLoaded() {
        if (loaded) return;
        // This is set before any work, so a failed read is not retried on every lookup. Only
        // reload() clears it.
        loaded = true;

        // Snapshot the current state before resetting to defaults, so a failed read can put
        // everything back as it was.
        Map<String, Integer> prevSkins = new LinkedHashMap<>(SKINS);
        Map<String, Integer> prevKnives = new LinkedHashMap<>(KNIVES);
        int prevCoinValue = coinValue;
        int prevMaxCoins = maxCoins;
        double prevHouseEdge = houseEdge;
        double prevMaxChance = maxChance;
        double prevMinChance = minChance;
        SKINS.clear();
        KNIVES.clear();
        for (CsSkinCatalog.Gun gun : CsSkinCatalog.GUNS) {
            for (CsSkinCatalog.Skin skin : gun.skins()) {
                SKINS.put(skin.id(), defaultSkinValue(skin.color()));
            }
        }
        for (CsKnifeCatalog.Knife knife : CsKnifeCatalog.COLLECTION) {
            KNIVES.put(knife.id, defaultKnifeValue(knife.usd));
        }

        // On the first load the snapshots are empty, so catalog defaults stand in for them. A
        // broken file then leaves defaults rather than empty maps.
        if (prevSkins.isEmpty()) prevSkins.putAll(SKINS);
        if (prevKnives.isEmpty()) prevKnives.putAll(KNIVES);
        Path path = file();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // Each value is clamped to a range: coinValue at least 1, maxCoins at least 0,
                // houseEdge 0 to 0.90, maxChance 0.01 to 1, minChance 0 to 1.
                if (root.has("coinValue")) coinValue = Math.max(1, root.get("coinValue").getAsInt());
                if (root.has("maxCoins")) maxCoins = Math.max(0, root.get("maxCoins").getAsInt());
                if (root.has("houseEdge")) houseEdge = Math.min(0.90, Math.max(0.0, root.get("houseEdge").getAsDouble()));
                if (root.has("maxChance")) maxChance = Math.min(1.0, Math.max(0.01, root.get("maxChance").getAsDouble()));
                if (root.has("minChance")) minChance = Math.min(1.0, Math.max(0.0, root.get("minChance").getAsDouble()));
                // прайс из файла старой версии не читаем - остаются дефолты новой версии
                int fileVersion = root.has("configVersion") ? root.get("configVersion").getAsInt() : 1;
                // The scalar parameters above are read from files of any version. Only the price
                // maps depend on the version check, and an older file keeps the new defaults.
                if (fileVersion >= 3) {
                    readMap(root, "skins", SKINS);
                    readMap(root, "knives", KNIVES);
                } else {
                    // старый файл сохраняем в .bak рядом, прежде чем он перезапишется
                    try {
                        Files.copy(path, path.resolveSibling("csmenu_values.json.bak"),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    } catch (Exception ignored) {
                        // бэкап best-effort - файл всё равно перезапишется ниже
                    }
                }
            } catch (Exception e) {
                // Any parse or type error, including one inside readMap, rolls back all values.
                // The method returns before write, so the broken file stays untouched.
                coinValue = prevCoinValue;
                maxCoins = prevMaxCoins;
                houseEdge = prevHouseEdge;
                maxChance = prevMaxChance;
                minChance = prevMinChance;
                SKINS.clear();
                SKINS.putAll(prevSkins);
                KNIVES.clear();
                KNIVES.putAll(prevKnives);
                LOGGER.error("[csmenu] не удалось прочитать {}: {} - оставляю прежние значения, файл не перезаписываю", path, e.toString());
                return;
            }
        }
        // переписываем файл, если он прочитан или отсутствует: так подхватываются новые скины/ножи и появляется _help
        write(path);
    }

    /** /csvalues reload: перечитать файл заново. */
    public static synchronized void reload() {
        loaded = false;
        ensureLoaded();
    }

    private static void readMap(JsonObject root, String key, Map<String, Integer> target) {
        if (!root.has(key) || !root.get(key).isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject(key).entrySet()) {
            // неизвестные id выкидываем
            if (target.containsKey(entry.getKey())) {
                // Only ids already present from the catalog are updated. Prices are clamped to at
                // least 1.
                target.put(entry.getKey(), Math.max(1, entry.getValue().getAsInt()));
            }
        }
    }

    private static void write(Path path) {
        try {
            JsonObject root = new JsonObject();
            root.addProperty("_help", "chance = (ставка / ценность цели) * (1 - houseEdge), максимум maxChance. "
                + "Ниже minChance апгрейд не разрешается. Меняй числа и делай /csvalues reload.");
            root.addProperty("configVersion", CONFIG_VERSION);
            root.addProperty("coinValue", coinValue);
            root.addProperty("maxCoins", maxCoins);
            root.addProperty("houseEdge", houseEdge);
            root.addProperty("maxChance", maxChance);
            root.addProperty("minChance", minChance);
            JsonObject skinsJson = new JsonObject();
            SKINS.forEach(skinsJson::addProperty);
            JsonObject knivesJson = new JsonObject();
            KNIVES.forEach(knivesJson::addProperty);
            root.add("skins", skinsJson);
            root.add("knives", knivesJson);
            Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
            Files.writeString(path, gson.toJson(root));
        } catch (Exception e) {
            LOGGER.error("[csmenu] не удалось записать {}: {}", path, e.toString());
        }
    }

    public static synchronized int skinValue(String id) {
        ensureLoaded();
        // Ids that are not in the catalog fall back to 10, the same as the default for an unlisted
        // rarity.
        return SKINS.getOrDefault(id, 10);
    }

    public static synchronized int knifeValue(String id) {
        ensureLoaded();
        return KNIVES.getOrDefault(id, 150);
    }

    public static synchronized Map<String, Integer> skinValues() {
        ensureLoaded();
        // Callers get a copy, so changes they make cannot touch the map guarded by the lock.
        return new LinkedHashMap<>(SKINS);
    }

    public static synchronized Map<String, Integer> knifeValues() {
        ensureLoaded();
        return new LinkedHashMap<>(KNIVES);
    }
}
