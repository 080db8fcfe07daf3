/*
 * Sells cases and keys for in-game money, with prices in cents read from csmenu_shop.json in the
 * config directory. The price getters, buy and send all call ensureLoaded first, so the file is
 * parsed only once until reload clears the flag; if the file is missing, a default file is written
 * and the built-in defaults stay in effect. Per-case overrides are checked first, then the
 * defaults. A purchase checks the item and quantity, charges the wallet, adds the items to the
 * vault and replies with a full storefront packet.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsDollars;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.ShopDataPacket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Магазин кейсов и ключей сервера.
 *
 * Источник цен: config/csmenu_shop.json (создаётся автоматически из дефолтов
 * ниже). Все суммы в центах — внешний формат всегда «доллары».
 *
 * Что продаём:
 *  - "кейс" — продаётся всегда;
 *  - "ключ" — к кейсу, продаётся только если кейс не keyless (музыкальный кейс).
 *
 * Списание — через счёт CsWallet.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsShop {

	/** Вид товара в заявке. */
	public static final int KIND_CASE = 0;
	public static final int KIND_KEY = 1;

	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	// Дефолты в центах (доллар = 100). Используются, если поля нет в csmenu_shop.json.
	private static long defCase = 50;
	private static long defKey = 250;
	private static long defKeyless = 500;
	private static int maxQty = 50;
	/**
	 * Both slots come from cents with a fallback of -1, so any negative slot means the default;
	 * for {-1, 300}, casePrice uses the default case price and keyPrice returns 300.
	 */
	private static final Map<String, long[]> OVERRIDES = new HashMap<>(); // id -> {case, key} в центах; -1 = дефолт
	private static boolean loaded;

	private CsShop() {
	}

	private static Path file() {
		return FMLPaths.CONFIGDIR.get().resolve("csmenu_shop.json");
	}

	/** Пере-прочитать файл (вживую). */
	public static synchronized void reload() {
		loaded = false;
		ensureLoaded();
	}

	private static synchronized void ensureLoaded() {
		if (loaded) return;
		// The flag is set before reading, so a failed read is not retried until reload is called;
		// defaults and overrides parsed before the failure keep their values.
		loaded = true;
		OVERRIDES.clear();
		Path f = file();
		if (!Files.exists(f)) {
			writeDefault(f);
			return;
		}
		try {
			JsonObject o = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
			defCase = cents(o, "defaultCase", defCase);
			defKey = cents(o, "defaultKey", defKey);
			defKeyless = cents(o, "keylessCase", defKeyless);
			// Clamped to 1..200, so 0 becomes 1 and 500 becomes 200; this also caps the total in
			// buy at 200 units.
			if (o.has("maxQuantity")) maxQty = Math.max(1, Math.min(200, o.get("maxQuantity").getAsInt()));
			if (o.has("cases") && o.get("cases").isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("cases").entrySet()) {
					// A non-object entry throws here and ends parsing, leaving only the overrides
					// already put.
					JsonObject c = e.getValue().getAsJsonObject();
					OVERRIDES.put(e.getKey(), new long[]{cents(c, "case", -1), cents(c, "key", -1)});
				}
			}
		} catch (Exception ex) {
			LOGGER.error("[csmenu] Не удалось прочитать csmenu_shop.json, беру цены по умолчанию: {}", ex.toString());
		}
	}

	private static long cents(JsonObject o, String key, long fallback) {
		// A non-numeric value throws, which is caught and logged in ensureLoaded.
		return o.has(key) ? CsDollars.toCents(o.get(key).getAsDouble()) : fallback;
	}

	/** Пишем дефолтный конфиг со всеми известными кейсами — потом правится руками. */
	private static void writeDefault(Path f) {
		try {
			JsonObject o = new JsonObject();
			o.addProperty("_comment", "Цены в долларах. defaultCase/defaultKey - если у кейса нет своих; "
					+ "keylessCase - кейс без ключа (музыкальный). cases.<id>.case/key - свои цены.");
			// Cents are written as dollars, so the default case price of 50 cents is written as
			// 0.5.
			o.addProperty("defaultCase", defCase / 100.0);
			o.addProperty("defaultKey", defKey / 100.0);
			o.addProperty("keylessCase", defKeyless / 100.0);
			o.addProperty("maxQuantity", maxQty);
			JsonObject cases = new JsonObject();
			for (CsCaseCatalog.Case c : CsCaseCatalog.CASES) {
				JsonObject one = new JsonObject();
				one.addProperty("case", casePriceDefault(c.id()) / 100.0);
				// Keyless cases get no key field, which matches buy refusing keys for them.
				if (!CsCaseCatalog.keyless(c.id())) one.addProperty("key", defKey / 100.0);
				cases.add(c.id(), one);
			}
			o.add("cases", cases);
			Files.createDirectories(f.getParent());
			Files.writeString(f, GSON.toJson(o), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			LOGGER.error("[csmenu] Не удалось создать csmenu_shop.json: {}", ex.toString());
		}
	}

	private static long casePriceDefault(String id) {
		return CsCaseCatalog.keyless(id) ? defKeyless : defCase;
	}

	public static long casePrice(String id) {
		ensureLoaded();
		long[] o = OVERRIDES.get(id);
		// An unknown id, or a negative case slot, falls back to the keyless or regular default,
		// depending on the catalog.
		return (o == null || o[0] < 0) ? casePriceDefault(id) : o[0];
	}

	public static long keyPrice(String id) {
		ensureLoaded();
		long[] o = OVERRIDES.get(id);
		return (o == null || o[1] < 0) ? defKey : o[1];
	}

	public static int maxQuantity() {
		ensureLoaded();
		return maxQty;
	}

	/** Купить {@code qty} единиц: {@code kind} - 0 кейс / 1 ключ кейса {@code id}. */
	public static void buy(ServerPlayer p, int kind, String id, int qty) {
		ensureLoaded();
		CsCaseCatalog.Case c = CsCaseCatalog.byId(id);
		boolean keyKind = kind == KIND_KEY;
		// Rejects an id that is not in the catalog, any kind other than 0 or 1, and a key for a
		// keyless case.
		if (c == null || (kind != KIND_CASE && !keyKind) || (keyKind && CsCaseCatalog.keyless(id))) {
			send(p, "shop.err.unknown", false);
			return;
		}
		if (qty < 1 || qty > maxQty) {
			send(p, "shop.err.qty", false);
			return;
		}
		long unit = keyKind ? keyPrice(id) : casePrice(id);
		// With the default key at 250 cents, 50 keys cost 12500 cents.
		long total = unit * qty;
		// Money is taken before items are added, so a failed charge grants nothing.
		if (!CsWallet.take(p, total)) {
			send(p, "shop.err.funds", false);
			return;
		}
		if (keyKind) CsCaseVault.addKeys(p, id, qty);
		else CsCaseVault.addCases(p, id, qty);
		LOGGER.info("[csmenu] {} купил {} x {} ({}) за {}",
				p.m_36316_().getName(), qty, id, keyKind ? "ключ" : "кейс", CsDollars.format(total));
		// Every outcome, including errors, answers with the whole storefront plus a message key
		// and an ok flag.
		send(p, "shop.bought", true);
	}

	/** Полный пакет витрины для игрока: баланс + все товары из каталога. */
	public static void send(ServerPlayer p, String message, boolean ok) {
		ensureLoaded();
		List<ShopDataPacket.Offer> offers = new ArrayList<>();
		for (CsCaseCatalog.Case c : CsCaseCatalog.CASES) {
			offers.add(new ShopDataPacket.Offer(KIND_CASE, c.id(), casePrice(c.id())));
			if (!CsCaseCatalog.keyless(c.id())) {
				offers.add(new ShopDataPacket.Offer(KIND_KEY, c.id(), keyPrice(c.id())));
			}
		}
		// The balance is read at send time, so after a purchase the client sees the charged
		// amount.
		CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
				new ShopDataPacket(CsWallet.get(p), maxQty, offers, message, ok));
	}

	/** Витрину шлём при заходе игрока. */
	@SubscribeEvent
	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// An empty message with ok=true sends the initial storefront without any notice.
		if (event.getEntity() instanceof ServerPlayer sp) send(sp, "", true);
	}
}
