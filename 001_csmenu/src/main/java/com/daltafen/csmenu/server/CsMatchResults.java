package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Match-result engine: rolls every reward here (per-tier xp, per-place xp bonus,
 * win coins, rank-point gain/loss, wheel awards) and pushes the outcome to the client.
 *
 * <p><b>How the match end is detected.</b> FPSMatch fires {@code FPSMapEvent.VictoryEvent} on the
 * Forge bus. We subscribe <b>reflectively</b> and read the event's
 * {@code getMap()->getMapTeams()->getNormalTeams()} (each team's {@code getScores()}, {@code getName()},
 * {@code getPlayersData()} -> per-player {@code getOwner()} UUID) and its {@code getScoreboard()}
 * (per-player snapshot entries keyed by UUID). If FPSMatch is absent (or the API differs)
 * <b>nothing crashes</b> - a log line is written and match-end rewards simply don't fire.</p>
 *
 * <p><b>What it does on VictoryEvent.</b>
 * <ol>
 *   <li>determine the winning team (highest {@code team.getScores()}), or draw if tied;</li>
 *   <li>players on the winning team -> WIN, all other players -> LOSE, or everyone DRAW on a tie;</li>
 *   <li>attribute place: rank players by the {@code placeBy} stat (score/kills/damage/assists/kd)
 *       either across the whole match or within their team;</li>
 *   <li>per player: roll rank-point gain (win: min..max) or loss (lose: roll chance, then min..max);
 *       grant win coins;</li>
 *   <li>award xp (base tier + place bonus), wheels, send MatchEndPacket and a firework on rank-up.</li>
 * </ol>
 * </p>
 */
public final class CsMatchResults {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static final Random RANDOM = new Random();

	private static boolean registered;

	private CsMatchResults() {}

	/**
	 * Subscribe to FPSMatch's match-end event, if FPSMatch is present. Only the first call
	 * has effect. Safe to call when FPSMatch is missing - it only logs.
	 */
	public static synchronized void init() {
		if (registered) return;
		// Set before subscribing, so a failed subscription is never retried on a later call.
		registered = true;
		// Make sure both config files exist so they can be edited before the first match.
		CsWheelConfig.ensureFile();
		// The result is discarded here; onVictory loads the config again for every event.
		CsMatchConfig.load();
		try {
			// Unchecked cast needed because addListener takes a Class of an Event subtype and the
			// type is only known by name.
			Class<Event> victoryEvent = (Class<Event>) Class.forName("com.ptcrys.fpsmatch.common.event.FPSMapEvent$VictoryEvent");
			MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, victoryEvent,
				CsMatchResults::onVictory);
			LOGGER.info("[csmenu] итоги матча: подписка на FPSMapEvent.VictoryEvent (FPSMatch) оформлена");
		} catch (ClassNotFoundException notFound) {
			// FPSMatch jar absent - match-end rewards just don't fire.
			LOGGER.info("[csmenu] FPSMatch не найден - итоги матча (звание, опыт службы) не работают");
		} catch (Throwable t) {
			// Any reflection / Forge problem is non-fatal; log and move on.
			LOGGER.warn("[csmenu] не удалось подписаться на конец матча: {}", t.toString());
		}
	}

    // ------------------------------------------------------------------
    // event handling - everything reflective, all isolated in try/catch
    // ------------------------------------------------------------------
    private static Object call(Object target, String method) throws Exception {
		Method m = target.getClass().getMethod(method);
		// getMethod finds only public methods; this also covers public methods declared on
		// non-public classes.
		if (!m.canAccess(target)) m.trySetAccessible();
		return m.invoke(target);
	}

    /** Normalise a map (its values), collection or iterable to a collection; anything else is empty. */
	private static Collection<?> items(Object coll) {
		if (coll instanceof Map<?, ?> map) return map.values();
		if (coll instanceof Collection<?> c) return c;
		// Plain iterables are copied so callers can iterate the result more than once.
		if (coll instanceof Iterable<?> it) {
			List<Object> out = new ArrayList<>();
			for (Object o : it) out.add(o);
			return out;
		}
		return List.of();
	}

    /** Handles FPSMapEvent.VictoryEvent: resolves map, teams and scores via reflection and rewards every online player. */
    private static void onVictory(Event event) {
		try {
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server == null) return;

			Object map = call(event, "getMap");
			Object mapTeams = call(map, "getMapTeams");
			Collection<?> teams = items(call(mapTeams, "getNormalTeams"));
			CsMatchConfig cfg = CsMatchConfig.load();

			// pick the team with the most points
			Object winnerTeam = null;
            // Starting at -1 lets a first team scoring 0 or more become the leader.
            int top = -1;
            boolean tie = false;
			for (Object team : teams) {
                int scores = ((Number) call(team, "getScores")).intValue();
				LOGGER.info("[csmenu] итоги матча: команда {} счёт {}", call(team, "getName"), scores);
				// A strictly higher score clears the tie flag, so tie reflects only the current
				// top score. For scores 5, 5, 8 the 8-point team wins with no tie.
				if (scores > top) { top = scores; winnerTeam = team; tie = false; }
				else if (scores == top) tie = true;
			}
			// A tie at the top makes every team a draw, including lower-scoring teams. With no
			// teams, winnerTeam stays null, draw is false and nobody is rewarded.
			boolean draw = tie;
			LOGGER.info("[csmenu] итоги матча: {}",
				winnerTeam == null ? "победитель не определён"
					: draw ? "ничья"
						: "победила команда " + call(winnerTeam, "getName"));

			// scoreboard snapshot = per-player stats keyed by UUID, if present
			Object scoreboard = null;
			// The scoreboard is optional; without it, stat() falls back to the player-data
			// getters.
			try { scoreboard = call(event, "getScoreboard"); } catch (Throwable ignored) {}

			// gather every participant with its team + resolved stat value, then assign places
			List<Entry> ordered = new ArrayList<>();
			int teamIdx = 0;
			for (Object team : teams) {
				// On a draw, nobody gets win=true, and reward() then treats everyone as DRAW.
				boolean winsTeam = !draw && team == winnerTeam;
				for (Object pdata : items(call(team, "getPlayersData"))) {
					Object ownerObj = call(pdata, "getOwner");
					// Owners that aren't UUIDs are skipped and get no place and no reward.
					if (!(ownerObj instanceof UUID uuid)) continue;
					// Snapshot entries are used only when the scoreboard is a Map keyed by UUID.
					Object board = (scoreboard instanceof Map<?, ?> m) ? m.get(uuid) : null;
					double value = stat(board, pdata, cfg.placeBy());
					ordered.add(new Entry(uuid, teamIdx, winsTeam, value));
				}
				teamIdx++;
			}
			assignPlaces(ordered, "team".equals(cfg.placeScope()));

			// Offline players still count when places are assigned, but receive nothing.
			for (Entry e : ordered) {
				ServerPlayer p = server.m_6846_().m_11259_(e.uuid);
				if (p == null) {
					LOGGER.info("[csmenu] итоги матча: игрок {} оффлайн, пропускаем", e.uuid);
					continue;
				}
				reward(p, e.win, draw, cfg, e.place);
			}
		} catch (Throwable t) {
			// FPSMatch API differs from what we assumed - log and bail, never crash the server.
			LOGGER.error("[csmenu] итоги матча: ошибка обработки VictoryEvent (проверь методы FPSMatch): {}", t.toString(), t);
		}
	}

	/** One participant with the value used to attribute their place. */
	private static final class Entry {
		final UUID uuid;
        final int team;
        final boolean win;
        final double stat;
        /**
         * 0 means unranked; assignPlaces leaves it at 0 when the stat is NaN.
         */
        int place;
		Entry(UUID uuid, int team, boolean win, double stat) {
			this.uuid = uuid; this.team = team; this.win = win; this.stat = stat;
		}
	}

	private static double invokeNumber(Object src, String method) {
		try {
			Method m = src.getClass().getMethod(method);
			if (!m.canAccess(src)) m.trySetAccessible();
			Object r = m.invoke(src);
			// Non-numeric results become NaN, so the player is left unranked.
			return r instanceof Number n ? n.doubleValue() : Double.NaN;
		} catch (Throwable t) {
			return Double.NaN;
		}
	}

	/**
	 * Value of the placeBy stat. A scoreboard snapshot entry is read via {@code kills()},
	 * {@code deaths()}, {@code assists()}, {@code damage()}, {@code scores()}; without one the
	 * player data getters are used. {@code NaN} when the value can't be read.
	 */
		private static double stat(Object board, Object pdata, String placeBy) {
		if (board != null) {
			return switch (placeBy) {
				case "kills" -> invokeNumber(board, "kills");
				case "damage" -> invokeNumber(board, "damage");
				case "assists" -> invokeNumber(board, "assists");
				case "kd" -> {
                    double k = invokeNumber(board, "kills"), d = invokeNumber(board, "deaths");
					// Dividing by at least 1 keeps zero deaths finite: 5 kills, 0 deaths gives
					// 5.0; 6 kills, 3 deaths gives 2.0. NaN in either stat gives NaN.
					yield k / Math.max(1.0, d);
				}
				default -> invokeNumber(board, "scores");
			};
		}
		if (pdata == null) return Double.NaN;
		return switch (placeBy) {
			case "kills" -> invokeNumber(pdata, "getKills");
			case "damage" -> invokeNumber(pdata, "getDamage");
			case "assists" -> invokeNumber(pdata, "getAssists");
			case "kd" -> invokeNumber(pdata, "getKD");
			default -> invokeNumber(pdata, "getScores");
		};
	}

	/**
	 * Rank by stat descending. {@code perTeam=true} -> place among your team; else against the
	 * whole match. Players whose stat is unavailable (NaN) are left unranked
	 * (place=0 -> no place bonus) instead of taking 1st.
	 */
	private static void assignPlaces(List<Entry> ordered, boolean perTeam) {
        boolean missing = false;
		for (Entry e : ordered) {
			if (Double.isNaN(e.stat)) { missing = true; continue; }
            // Only strictly better players count, so equal stats share a place: 10, 10, 7 gives
            // places 1, 1, 3.
            int better = 0;
			for (Entry o : ordered) {
				if (Double.isNaN(o.stat)) continue;
				// With perTeam, only teammates are compared, so each team has its own 1st place.
				if (perTeam && o.team != e.team) continue;
				if (o.stat > e.stat) better++;
			}
			e.place = better + 1; // 1-based: 0 beaten => 1st
		}
		if (missing) {
			LOGGER.warn("[csmenu] итоги матча: показатель для мест недоступен у части игроков - им бонус за место не выдаётся (проверь placeBy в config/csmenu_match.json: score, kills, damage, assists, kd)");
		}
	}

	private static void reward(ServerPlayer player, boolean win, boolean draw, CsMatchConfig cfg, int place) {
		int rankBefore = CsKnifeData.rankPoints(player);
		int rankDelta = 0;

		if (win) {
			// rank-point gain on a win
			rankDelta = CsMatchConfig.roll(RANDOM, cfg.rankWinMin(), cfg.rankWinMax());
		} else if (!draw) {
			// loss: roll a percent chance to lose points, then the min..max amount
			if (RANDOM.nextInt(100) < cfg.rankLoseChancePercent()) {
				rankDelta = -CsMatchConfig.roll(RANDOM, cfg.rankLoseMin(), cfg.rankLoseMax());
			}
		}

		// The total never goes below 0. With 3 points and a loss of 5 it becomes 0, while
		// rankDelta still logs -5.
		int rankAfter = Math.max(0, rankBefore + rankDelta);
		CsKnifeData.setRankPoints(player, rankAfter);

		// win coins
		if (win) CsKnifeData.setCoinBalance(player, CsKnifeData.coinBalance(player) + cfg.coinsPerWin());

		// xp = base tier (win/lose/draw, rolled min..max) + per-place bonus (top-N)
		int base = win ? CsMatchConfig.roll(RANDOM, cfg.xpWinMin(), cfg.xpWinMax())
			: draw ? CsMatchConfig.roll(RANDOM, cfg.xpDrawMin(), cfg.xpDrawMax())
				: CsMatchConfig.roll(RANDOM, cfg.xpLoseMin(), cfg.xpLoseMax());
		// Place 1 maps to index 0. Unranked places (0) and places beyond the array get no bonus:
		// with 3 entries, place 4 gets 0.
		int bonus = (place >= 1 && place <= cfg.placeBonus().length) ? cfg.placeBonus()[place - 1] : 0;
		int xp = base + bonus;

		// wheel rewards for this match result
		CsWheels.award(player, win);

		// Sent after points and coins are stored, so the packet carries both totals.
		CsMatchEnd.send(player, win, rankBefore, rankAfter, xp);
		CsPlayerData.sendData(player);

		LOGGER.info("[csmenu] итоги матча: {} {} место={} опыт={} (база {} + за место {}) дельта={} очки {} -> {} ({} -> {})",
			player.m_36316_().getName(), win ? "WIN" : draw ? "DRAW" : "LOSE",
			place > 0 ? place : "-", xp, base, bonus,
			rankDelta, rankBefore, rankAfter,
			CsKnifeCatalog.RANKS[CsKnifeCatalog.rankIndex(rankBefore)],
			CsKnifeCatalog.RANKS[CsKnifeCatalog.rankIndex(rankAfter)]);

		// firework when a WIN makes the rank-point total cross into a higher rank
		boolean rankedUp = win && rankDelta > 0
			&& CsKnifeCatalog.rankIndex(rankAfter) > CsKnifeCatalog.rankIndex(rankBefore);
		if (rankedUp) spawnFirework(player);
	}

	/** Launch a firework rocket at the player for a rank-up. */
	private static void spawnFirework(ServerPlayer player) {
		// The firework runs last, so a failure here cannot undo rewards already granted.
		try {
			ItemStack stack = new ItemStack(Items.f_42688_);
			CompoundTag root = stack.m_41698_("Fireworks");
			root.m_128344_("Flight", (byte) 1);
			CompoundTag expl = new CompoundTag();
			expl.m_128344_("Type", (byte) 1);
			expl.m_128385_("Colors", new int[]{0xFFD700});
			expl.m_128385_("FadeColors", new int[]{0xFFFFFF});
			expl.m_128344_("Flicker", (byte) 1);
			expl.m_128344_("Trail", (byte) 1);
			ListTag explosions = new ListTag();
			explosions.add(expl);
			root.m_128365_("Explosions", explosions);
			FireworkRocketEntity rocket = new FireworkRocketEntity(player.m_9236_(),
				player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), stack);
			player.m_9236_().m_7967_(rocket);
		} catch (Throwable t) {
			// cosmetic only - never break the win-reward flow
			LOGGER.warn("[csmenu] не удалось запустить фейерверк: {}", t.toString());
		}
	}
}
