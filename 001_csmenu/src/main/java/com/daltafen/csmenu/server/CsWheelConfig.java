/*
 * Supplies the win and lose prize wheels, each a list of payouts in cents paired with relative
 * weights. get first calls ensureFile, which writes both defaults through toJson only when the
 * JSON file is absent. It then parses the file and passes the requested key to parse, which
 * validates that wheel and falls back to the matching default on any problem. A returned Wheel
 * draws a segment index with pick and reports its weighted mean payout with expectedCents.
 */
package com.daltafen.csmenu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Колёса победы/поражения из {@code config/csmenu_wheels.json} - сегменты в
 * центах + веса. Файл читается заново на каждый спин.
 */
public final class CsWheelConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public record Wheel(int[] cents, double[] weights) {
        /** Взвешенный рандом индекса сегмента. */
        public int pick(Random random) {
            double sum = 0;
            for (double weight : weights) sum += weight;
            // Walks the cumulative weights past a draw in [0, sum): for weights {1, 3} and a draw
            // of 0.5, remaining is 2, then 1 after segment 0, then -2 at segment 1, so index 1 is
            // chosen.
            double remaining = random.nextDouble() * sum;
            for (int i = 0; i < weights.length; i++) {
                remaining -= weights[i];
                if (remaining < 0) return i;
            }
            // Reached only when rounding keeps remaining from going below zero, or when every
            // weight is zero, and then the last segment is returned.
            return weights.length - 1;
        }

        /** Взвешенное матожидание выплаты в центах. */
        public double expectedCents() {
            double sum = 0, ev = 0;
            for (int i = 0; i < cents.length; i++) {
                sum += weights[i];
                ev += cents[i] * weights[i];
            }
            // A zero or negative weight total yields 0 instead of dividing by it.
            return sum <= 0 ? 0 : ev / sum;
        }
    }

    // значения по умолчанию, если файла нет или колесо в нём не читается
    private static final int[] WIN_CENTS =  {100, 25, 200, 50, 150, 75, 250, 125};
    private static final double[] WIN_W =    {16, 20, 5, 20, 7, 18, 3.5, 10};
    private static final int[] LOSE_CENTS = {0, 10, 0, 20, 5, 50, 0, 30, 75, 100};
    private static final double[] LOSE_W =   {12, 16, 12, 12, 20, 5, 11, 8, 3, 1};
    /**
     * With these tables the win wheel averages 8625 / 99.5 ≈ 86.7 cents per spin and the lose
     * wheel 1315 / 100 = 13.15 cents.
     */
    public static final Wheel DEFAULT_WIN = new Wheel(WIN_CENTS, WIN_W);
    public static final Wheel DEFAULT_LOSE = new Wheel(LOSE_CENTS, LOSE_W);

    private CsWheelConfig() {}

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("csmenu_wheels.json");
    }

    private static JsonObject toJson(Wheel wheel) {
        JsonObject json = new JsonObject();
        JsonArray segments = new JsonArray();
        for (int i = 0; i < wheel.cents.length; i++) {
            JsonObject segment = new JsonObject();
            segment.addProperty("cents", wheel.cents[i]);
            segment.addProperty("weight", wheel.weights[i]);
            segments.add(segment);
        }
        json.add("segments", segments);
        return json;
    }

    private static Wheel parse(JsonObject root, String key, Wheel def) {
        try {
            if (!root.has(key)) return def;
            JsonArray segments = root.getAsJsonObject(key).getAsJsonArray("segments");
            List<int[]> centsList = new ArrayList<>();
            List<Double> weightList = new ArrayList<>();
            // At most the first 16 segments are read; extra entries are ignored.
            for (int i = 0; i < segments.size() && i < 16; i++) {
                JsonObject segment = segments.get(i).getAsJsonObject();
                // Negative cents or weights are clamped to 0 rather than rejected.
                int cents = Math.max(0, segment.get("cents").getAsInt());
                double weight = Math.max(0, segment.get("weight").getAsDouble());
                centsList.add(new int[]{cents});
                weightList.add(weight);
            }
            double sum = 0;
            for (double weight : weightList) sum += weight;
            // A wheel needs at least two segments and a positive weight total, so a one-segment or
            // all-zero wheel falls back to the default.
            if (centsList.size() < 2 || sum <= 0) return def;
            int[] cents = new int[centsList.size()];
            double[] weights = new double[centsList.size()];
            for (int i = 0; i < cents.length; i++) {
                cents[i] = centsList.get(i)[0];
                weights[i] = weightList.get(i);
            }
            return new Wheel(cents, weights);
        } catch (Exception e) {
            // A missing "segments" array, a non-object entry or a non-numeric field throws above,
            // is logged with the wheel key, and yields the default.
            LOGGER.warn("[csmenu] csmenu_wheels.json: колесо '{}' прочитать не удалось, берутся значения по умолчанию ({})",
                key, e.toString());
            return def;
        }
    }

    /** Создаёт файл с дефолтными колёсами, если его ещё нет. Ошибка I/O не
     *  фатальна: {@link #get} всё равно вернёт дефолт, а в лог уйдёт предупреждение. */
    public static void ensureFile() {
        Path file = file();
        // An existing file is never overwritten, so hand edits to it are kept.
        if (Files.exists(file)) return;
        try {
            JsonObject root = new JsonObject();
            root.add("win", toJson(DEFAULT_WIN));
            root.add("lose", toJson(DEFAULT_LOSE));
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("[csmenu] не удалось создать csmenu_wheels.json: {}", e.toString());
        }
    }

    /** Колесо для спина: файл читаем заново каждый раз, так правки
     *  подхватываются без рестарта. */
    public static Wheel get(boolean win) {
        ensureFile();
        try {
            // Anything that is not a readable JSON object, including a file ensureFile could not
            // create, goes to the catch below.
            JsonObject root = JsonParser.parseString(Files.readString(file(), StandardCharsets.UTF_8)).getAsJsonObject();
            return win ? parse(root, "win", DEFAULT_WIN) : parse(root, "lose", DEFAULT_LOSE);
        } catch (Exception e) {
            LOGGER.warn("[csmenu] csmenu_wheels.json не прочитан, значения по умолчанию: {}", e.toString());
            return win ? DEFAULT_WIN : DEFAULT_LOSE;
        }
    }
}
