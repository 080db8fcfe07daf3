/*
 * Validates an upgrade request against server-side values and ownership, rolls the outcome with
 * the player's random source, applies it and reports it to the client. handle picks a mode branch:
 * skin mode stakes one unlocked skin for a more valuable skin, and knife mode stakes clamped coins
 * plus an optional knife for a knife the player does not have. Each branch yields a chance and an
 * apply callback, and a shared tail draws, applies, records the cooldown and sends the result. Any
 * rejection sends a failure packet with a message key and changes nothing.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.data.CsUpgradeMath;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.UpgradeDataPacket;
import com.daltafen.csmenu.network.UpgradeResultPacket;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Апгрейд: проверяет ставку, разыгрывает результат на сервере и шлёт его клиенту.
 */
public final class CsUpgradeService {

	private static final Logger LOGGER = LogUtils.getLogger();

	public static final int MODE_SKIN = 0;
	public static final int MODE_KNIFE = 1;

	/** Длительность прокрутки в тиках, передаётся клиенту. */
	private static final int SPIN_TICKS = 100;

	/** Пауза между апгрейдами в тиках: прокрутка плюс запас. */
	private static final int COOLDOWN_TICKS = SPIN_TICKS + 30;

	/**
	 * Tick of each player's last completed upgrade; only the end of handle writes it, so rejected
	 * requests start no cooldown.
	 */
	private static final Map<UUID, Integer> LAST_USE = new HashMap<>();

	private CsUpgradeService() {
	}

	/** Отправить игроку ценности предметов и параметры апгрейда. */
	public static void sendValues(ServerPlayer p) {
		CsValues.ensureLoaded();
		CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new UpgradeDataPacket(
				CsValues.coinValue, CsValues.maxCoins, (float) CsValues.houseEdge,
				(float) CsValues.maxChance, (float) CsValues.minChance,
				CsValues.skinValues(), CsValues.knifeValues()));
	}

	/**
	 * The failure packet carries only the message key, with every other field zeroed or empty.
	 */
	private static void reject(ServerPlayer p, String message) {
		CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
				new UpgradeResultPacket(false, message, false, 0f, 0f, 0, 0, ""));
	}

	public static void handle(ServerPlayer p, int mode, String stakeId, String targetId, int coinsRequested) {
		CsValues.ensureLoaded();

		// Кулдаун между попытками.
		int now = p.m_20194_() != null ? p.m_20194_().m_129921_() : 0;
		Integer last = LAST_USE.get(p.m_20148_());
		if (last != null && now - last < COOLDOWN_TICKS) {
			reject(p, "upg.err.cooldown");
			return;
		}

		double chance;
		Consumer<Boolean> apply;
		String logLine;

		if (mode == MODE_SKIN) {
			CsSkinCatalog.Skin stake = CsSkinLookup.skin(stakeId);
			CsSkinCatalog.Skin target = CsSkinLookup.skin(targetId);
			if (stake == null || target == null) {
				reject(p, "upg.err.unknownSkin");
				return;
			}
			if (CsSkinLookup.hidden(target)) {
				reject(p, "upg.err.hiddenSkin");
				return;
			}
			if (!CsPlayerData.isUnlocked(p, stakeId)) { // скина нет — ставить нечего
				reject(p, "upg.err.noSkin");
				return;
			}
			int sv = CsValues.skinValue(stakeId);
			int tv = CsValues.skinValue(targetId);
			// Equal values are rejected too, so the target must be strictly worth more.
			if (tv <= sv) {
				reject(p, "upg.err.targetLower");
				return;
			}
			chance = CsUpgradeMath.chance(sv, tv, CsValues.houseEdge, CsValues.maxChance);
			if (chance < CsValues.minChance) {
				reject(p, "upg.err.lowChance");
				return;
			}
			// The stake skin is removed on both outcomes; the target is granted only on a win.
			apply = win -> {
				CsPlayerData.revokeSkin(p, stakeId);
				if (win) CsPlayerData.grantSkin(p, targetId);
			};
			logLine = "skin " + stakeId + "(" + sv + ") -> " + targetId + "(" + tv + ")";
		} else if (mode == MODE_KNIFE) {
			// Clamps to 0..maxCoins before the balance check; for example a request of 50 with
			// maxCoins 20 becomes 20, and a negative request becomes 0.
			int coins = Math.max(0, Math.min(coinsRequested, CsValues.maxCoins));
			if (coins > CsKnifeData.coinBalance(p)) {
				reject(p, "upg.err.coins");
				return;
			}

			CsKnifeCatalog.Knife target = CsKnifeCatalog.byId(targetId);
			if (target == null) {
				reject(p, "upg.err.unknownKnife");
				return;
			}
			if (CsKnifeData.isAvailable(p, target)) { // уже есть — апать нечего
				reject(p, "upg.err.haveKnife");
				return;
			}
			CsKnifeCatalog.Knife stakeKnife = null;
			// An empty stakeId means a coins-only stake.
			if (!stakeId.isEmpty()) {
				stakeKnife = CsKnifeCatalog.byId(stakeId);
				if (stakeKnife == null) {
					reject(p, "upg.err.unknownKnife");
					return;
				}
				if (!CsKnifeData.isStakeable(p, stakeKnife)) {
					reject(p, "upg.err.knifeStake");
					return;
				}
			}
			CsKnifeCatalog.Knife stakeKnifeF = stakeKnife; // effectively final для лямбды
			// Computed in long so coins times coinValue cannot overflow int; for example 20 coins
			// at 100 plus a knife worth 500 gives 2500.
			long stake = (long) coins * CsValues.coinValue
					+ (stakeKnife != null ? CsValues.knifeValue(stakeKnife.id) : 0);
			// Zero coins with no knife stake gives 0 here.
			if (stake <= 0) {
				reject(p, "upg.err.noStake");
				return;
			}
			int tv = CsValues.knifeValue(targetId);
			chance = CsUpgradeMath.chance(stake, tv, CsValues.houseEdge, CsValues.maxChance);
			if (chance < CsValues.minChance) {
				reject(p, "upg.err.lowChance");
				return;
			}
			apply = win -> {
				// The balance is read again inside the callback, and coins are taken on both
				// outcomes.
				if (coins > 0) CsKnifeData.setCoinBalance(p, CsKnifeData.coinBalance(p) - coins);
				if (stakeKnifeF != null) CsKnifeData.revokeKnife(p, stakeKnifeF.id);
				if (win) CsKnifeData.grantKnife(p, targetId);
			};
			logLine = "knife coins=" + coins + " stake=" + (stakeKnifeF != null ? stakeKnifeF.id : "-")
					+ " (" + stake + ") -> " + targetId + "(" + tv + ")";
		} else {
			reject(p, "upg.err.mode");
			return;
		}

		// Успех с вероятностью chance.
		boolean success = p.m_217043_().m_188500_() < chance;
		float angle = landingAngle(p, chance, success);

		// Applying before the cooldown is recorded and the result is sent means the client learns
		// the outcome only after inventories have changed.
		apply.accept(success);
		LAST_USE.put(p.m_20148_(), now);

		LOGGER.info("[csmenu] upgrade {}: {} chance={} -> {}", p.m_36316_().getName(),
				logLine, String.format("%.3f", chance), success ? "WIN" : "LOSE");

		CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new UpgradeResultPacket(true, "",
				success, (float) chance, angle, SPIN_TICKS, mode, targetId));
	}

	/** Угол, на котором встанет стрелка у клиента: в зоне выигрыша или вне её, с отступом от краёв. */
	private static float landingAngle(ServerPlayer p, double chance, boolean success) {
		// The win zone covers angles from 0 up to zone. For example, chance 0.25 gives zone 90 and
		// margin min(3, 13.5) = 3, so a win lands in 3..87; a loss has rest 270 and margin 3,
		// landing in 93..357. The 0.01 floor keeps the random span above zero.
		float zone = (float) (chance * 360.0);
		if (success) {
			float margin = Math.min(3f, zone * 0.15f);
			return margin + p.m_217043_().m_188501_() * Math.max(0.01f, zone - 2 * margin);
		}
		float rest = 360f - zone;
		float margin = Math.min(3f, rest * 0.15f);
		return zone + margin + p.m_217043_().m_188501_() * Math.max(0.01f, rest - 2 * margin);
	}
}
