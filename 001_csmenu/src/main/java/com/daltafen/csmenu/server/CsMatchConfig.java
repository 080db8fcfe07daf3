package com.daltafen.csmenu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Per-match rewards, loaded from {@code config/csmenu_match.json}. Editable; the file is re-read
 * on each match end by {@code CsMatchResults}.
 *
 * <p>All rolls are inclusive on both ends. When a max is not above its min, the min is used (no roll).</p>
 *
 * <ul>
 *   <li><b>{@code xp*Min/Max}</b> – base xp on every win/lose/draw (each min..max independently).</li>
 *   <li><b>{@code placeBy}</b> – what decides places/bonus: {@code score} (total points),
 *       {@code kills}, {@code damage}, {@code assists}, {@code kd} (kills/deaths). If the value is not
 *       available for a player, their place is unknown and the bonus is skipped.</li>
 *   <li><b>{@code placeScope}</b> – {@code match} (place among all players) or {@code team} (place within your team).</li>
 *   <li><b>{@code placeBonus}</b> – added to the base xp by place: index 0 -> 1st, 1 -> 2nd, ... (list length =
 *       top-N paid). Default below is top-4.</li>
 *   <li><b>{@code coinsPerWin}</b> – coins per win. Lose/draw pay no coins.</li>
 *   <li><b>{@code rankWin*}</b> – rank-points gained on a win (min..max).</li>
 *   <li><b>{@code rankLoseChancePercent}</b> – whole percent 0..100: the chance rank-points
 *       are taken off on a loss. Points never go below 0.</li>
 *   <li><b>{@code rankLose*}</b> – if the lose-roll hits, subtract this many rank-points (min..max).</li>
 * </ul>
 *
 * <p>Opening wheels after a match is handled by {@link CsWheels}.</p>
 */
public record CsMatchConfig(int xpWinMin, int xpWinMax, int xpLoseMin, int xpLoseMax, int xpDrawMin, int xpDrawMax,
	String placeBy, String placeScope, int[] placeBonus,
	int coinsPerWin,
	int rankWinMin, int rankWinMax, int rankLoseChancePercent, int rankLoseMin, int rankLoseMax) {

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public static final CsMatchConfig DEFAULTS =
		new CsMatchConfig(800, 1200, 400, 600, 400, 600, "score", "match", new int[]{400, 250, 150, 75},
			1, 20, 40, 50, 12, 16);

	private static Path file() {
		return FMLPaths.CONFIGDIR.get().resolve("csmenu_match.json");
	}

	private static int num(JsonObject json, String key, int fallback) {
		try { return json.has(key) ? json.get(key).getAsInt() : fallback; } catch (Exception e) { return fallback; }
	}

	private static String str(JsonObject json, String key, String fallback) {
		try { return json.has(key) ? json.get(key).getAsString() : fallback; } catch (Exception e) { return fallback; }
	}

	private static int[] ints(JsonObject json, String key, int[] fallback) {
		try {
			if (!json.has(key)) return fallback;
			JsonArray arr = json.getAsJsonArray(key);
			int[] out = new int[arr.size()];
			for (int i = 0; i < out.length; i++) out[i] = Math.max(0, arr.get(i).getAsInt());
			return out;
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Roll inclusive [min,max]; collapses to {@code min} when {@code max <= min}. */
	public static int roll(Random rand, int min, int max) {
		return max <= min ? min : min + rand.nextInt(max - min + 1);
	}

	private JsonObject toJson() {
		JsonObject json = new JsonObject();
		json.addProperty("xpWinMin", xpWinMin);
		json.addProperty("xpWinMax", xpWinMax);
		json.addProperty("xpLoseMin", xpLoseMin);
		json.addProperty("xpLoseMax", xpLoseMax);
		json.addProperty("xpDrawMin", xpDrawMin);
		json.addProperty("xpDrawMax", xpDrawMax);
		json.addProperty("placeBy", placeBy);
		json.addProperty("placeScope", placeScope);
		JsonArray bonus = new JsonArray();
		for (int p : placeBonus) bonus.add(p);
		json.add("placeBonus", bonus);
		json.addProperty("coinsPerWin", coinsPerWin);
		json.addProperty("rankWinMin", rankWinMin);
		json.addProperty("rankWinMax", rankWinMax);
		json.addProperty("rankLoseChancePercent", rankLoseChancePercent);
		json.addProperty("rankLoseMin", rankLoseMin);
		json.addProperty("rankLoseMax", rankLoseMax);
		return json;
	}

	private static void write(Path path, CsMatchConfig cfg) throws IOException {
		Files.createDirectories(path.getParent());
		Files.writeString(path, GSON.toJson(cfg.toJson()), StandardCharsets.UTF_8);
	}

	/** Load the per-match rewards, creating the file with defaults if missing and back-filling new keys. */
	public static CsMatchConfig load() {
		Path path = file();
		CsMatchConfig d = DEFAULTS;
		try {
			if (!Files.exists(path)) {
				write(path, d);
				LOGGER.info("[csmenu] создан файл наград за матч: {}", path);
				return d;
			}
			JsonObject json = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
			// accept the old single-value xpWin/xpLose/xpDraw when the new min/max keys are absent
			int xpWinMin = Math.max(0, num(json, "xpWinMin", num(json, "xpWin", d.xpWinMin)));
			int xpLoseMin = Math.max(0, num(json, "xpLoseMin", num(json, "xpLose", d.xpLoseMin)));
			int xpDrawMin = Math.max(0, num(json, "xpDrawMin", num(json, "xpDraw", d.xpDrawMin)));
			// rank-loss chance: new whole-percent key wins; else support the old 0..1 fraction; else default.
			int chance = json.has("rankLoseChancePercent")
				? num(json, "rankLoseChancePercent", d.rankLoseChancePercent)
				: json.has("rankLoseChance")
				? (int) Math.round(json.get("rankLoseChance").getAsDouble() * 100.0)
				: d.rankLoseChancePercent;
			int rankWinMin = Math.max(0, num(json, "rankWinMin", d.rankWinMin));
			int rankLoseMin = Math.max(0, num(json, "rankLoseMin", d.rankLoseMin));
			String scope = str(json, "placeScope", d.placeScope).equalsIgnoreCase("team") ? "team" : "match";
			CsMatchConfig cfg = new CsMatchConfig(
				xpWinMin, Math.max(xpWinMin, num(json, "xpWinMax", num(json, "xpWin", d.xpWinMax))),
				xpLoseMin, Math.max(xpLoseMin, num(json, "xpLoseMax", num(json, "xpLose", d.xpLoseMax))),
				xpDrawMin, Math.max(xpDrawMin, num(json, "xpDrawMax", num(json, "xpDraw", d.xpDrawMax))),
				str(json, "placeBy", d.placeBy).toLowerCase(), scope,
				ints(json, "placeBonus", d.placeBonus),
				Math.max(0, num(json, "coinsPerWin", d.coinsPerWin)),
				rankWinMin, Math.max(rankWinMin, num(json, "rankWinMax", d.rankWinMax)),
				Math.max(0, Math.min(100, chance)),
				rankLoseMin, Math.max(rankLoseMin, num(json, "rankLoseMax", d.rankLoseMax)));
			if (!json.has("xpWinMin") || !json.has("placeBonus") || !json.has("rankLoseChancePercent")) {
				write(path, cfg);
				LOGGER.info("[csmenu] файл наград за матч обновлён до нового формата: {}", path);
			}
			return cfg;
		} catch (Exception ex) {
			LOGGER.error("[csmenu] не удалось прочитать {}: {} - используются значения по умолчанию", path, ex.toString());
			return d;
		}
	}
}
