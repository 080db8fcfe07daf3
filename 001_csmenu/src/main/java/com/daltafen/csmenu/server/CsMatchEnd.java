package com.daltafen.csmenu.server;

import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.MatchEndPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Pushes the match-result to the client overlay: snapshots the player's level/xp before,
 * then awards the match xp via the shared CS rank API and sends the numbers.
 * <p>
 * {@code xp} is computed in {@code CsMatchResults} (base tier + per-place bonus); this code only
 * applies it. The points values are the before/after rank-points already set by the caller.
 * {@code xp} ≤ 0 awards no xp.
 */
public final class CsMatchEnd {
	// How long the match-result screen stays up, in milliseconds.
	private static final int COUNTDOWN_MS = 5000;

	private CsMatchEnd() {}

    public static void send(ServerPlayer player, boolean win, int rankPointsBefore, int rankPointsAfter, int xp) {
		int levelBefore = CsService.level(player);
		int xpBefore = CsService.xp(player);

		if (xp > 0) {
			CsService.addXp(player, xp);
		}

		int levelAfter = CsService.level(player);
		int xpAfter = CsService.xp(player);
		CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new MatchEndPacket(
			win,
			Math.max(0, rankPointsBefore),
			Math.max(0, rankPointsAfter),
			levelBefore,
			xpBefore,
			levelAfter,
			xpAfter,
			COUNTDOWN_MS
		));
	}
}
