package com.daltafen.csmenu.server;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;

import org.slf4j.Logger;

/**
 * CT/T игрока через FPSMatch:
 * {@code FPSMCore.getInstance().getMapByPlayer(player)} →
 * {@code Optional} карты → {@code getMapTeams().getNormalTeams()} →
 * {@code getPlayersData()} → {@code getOwner()}; иначе — команда scoreboard.
 *
 * Возвращаем 1 (CT), 2 (T) или 0 (команда не распознана).
 */
public final class CsTeamSide {

	private static final Logger LOGGER = LogUtils.getLogger();

	private static boolean tried;
	private static boolean broken;
	private static Method getInstance;
	private static Method mapByPlayer;

	private CsTeamSide() {
	}

	private static void init() {
		tried = true;
		try {
			Class<?> core = Class.forName("com.ptcrys.fpsmatch.core.FPSMCore");
			getInstance = core.getMethod("getInstance");
			mapByPlayer = core.getMethod("getMapByPlayer", Player.class);
		} catch (Throwable t) {
			broken = true;
			LOGGER.warn("[csmenu] FPSMatch недоступен, сторону игрока берём из scoreboard: {}", t.toString());
		}
	}

	/** Вызов метода без аргументов по имени; при необходимости делаем его доступным. */
	private static Object call(Object target, String method) throws Exception {
		Method m = target.getClass().getMethod(method);
		if (!m.canAccess(target)) m.trySetAccessible();
		return m.invoke(target);
	}

	/** Элементы: значения Map или сама коллекция, иначе пусто. */
	private static Collection<?> items(Object collection) {
		if (collection instanceof Map<?, ?> map) return map.values();
		if (collection instanceof Collection<?> c) return c;
		return List.of();
	}

	/** Сторона по названию команды: 1 = CT, 2 = T, 0 = не распознано. */
	static int classify(String name) {
		if (name == null) return 0;
		String[] tokens = name.toLowerCase(Locale.ROOT).split("[^a-z0-9]+");
		for (String t : tokens) if (t.equals("ct") || t.equals("cts") || t.startsWith("counter")) return 1;
		for (String t : tokens) if (t.equals("t") || t.equals("ts") || t.startsWith("terror")) return 2;
		return 0;
	}

	/** Сторона игрока: сначала команды карты FPSMatch, затем scoreboard. */
	public static int of(ServerPlayer p) {
		if (!tried) init();
		if (!broken) {
			try {
				Object core = getInstance.invoke(null);
				Object opt = mapByPlayer.invoke(core, p);
				Object map = opt instanceof Optional<?> o && o.isPresent() ? o.get() : null;
				if (map != null) {
					UUID id = p.m_20148_();
					for (Object team : items(call(call(map, "getMapTeams"), "getNormalTeams"))) {
						for (Object pd : items(call(team, "getPlayersData"))) {
							if (id.equals(call(pd, "getOwner"))) {
								int side = classify(String.valueOf(call(team, "getName")));
								if (side != 0) return side;
							}
						}
					}
				}
			} catch (Throwable t) {
				broken = true;
				LOGGER.warn("[csmenu] не удалось узнать команду игрока в FPSMatch, дальше берём scoreboard: {}", t.toString());
			}
		}
		Team team = p.m_5647_();
		return team == null ? 0 : classify(team.m_5758_());
	}
}
