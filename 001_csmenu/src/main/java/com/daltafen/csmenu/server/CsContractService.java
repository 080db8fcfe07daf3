/*
 * Handles a trade-up contract on the server: it checks the submitted skin ids, draws a random
 * prize, moves the items and tells the client the result. The checks run in order: each id must
 * resolve to a known skin with a tier, all tiers must match, the list length must equal that
 * tier's required count, and the player must own enough copies of each distinct id. Any failure
 * calls reject and returns before any player data changes. Below the top tier the prize is a skin
 * from the next tier; at the top tier it is a knife the player cannot yet use.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsContractRules;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.ContractResultPacket;
import com.daltafen.csmenu.network.CsNetwork;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Контракт: сдаёшь ровно {@link CsContractRules#REQUIRED} своих скинов одного
 * тира, получаешь один случайный из следующего. На тире 3 — нож.
 * Валидация полная на сервере: клиентский набор проверяем заново каждый скин.
 */
public final class CsContractService {
    private CsContractService() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final int KIND_SKIN = 0;
    public static final int KIND_KNIFE = 1;

    /**
     * Sends a failed result carrying only a message key, with kind 0 and an empty id because there
     * is no prize.
     */
    private static void reject(ServerPlayer p, String message) {
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ContractResultPacket(false, message, 0, ""));
    }

    public static void handle(ServerPlayer p, List<String> skinIds) {
        // Needed because an empty list would leave tier at -1, and REQUIRED[tier] would then index
        // -1.
        if (skinIds.isEmpty()) { reject(p, "contract.err.count"); return; }

        int tier = -1;
        // Counts copies of each id so duplicates are checked against what the player owns; for
        // example ["a","a","b"] gives a=2 and b=1, so owning only one "a" fails the ownership
        // check.
        Map<String, Integer> need = new LinkedHashMap<>();
        for (String id : skinIds) {
            CsSkinCatalog.Skin s = CsSkinLookup.skin(id);
            if (s == null) { reject(p, "contract.err.unknown"); return; }
            int t = CsContractRules.tierOf(s);
            if (t < 0) { reject(p, "contract.err.rarity"); return; }
            if (tier >= 0 && t != tier) { reject(p, "contract.err.mixed"); return; }
            tier = t;
            need.merge(id, 1, Integer::sum);
        }

        // Runs after the loop because the required count depends on the tier the loop found.
        if (skinIds.size() != CsContractRules.REQUIRED[tier]) {
            reject(p, "contract.err.count");
            return;
        }
        for (Map.Entry<String, Integer> e : need.entrySet()) {
            if (CsPlayerData.skinCount(p, e.getKey()) < e.getValue()) {
                reject(p, "contract.err.noSkin");
                return;
            }
        }

        // Бросок приза.
        int kind;
        String resultId;
        if (tier < CsContractRules.TOP_TIER) {
            List<CsSkinCatalog.Skin> pool = CsContractRules.skinsOfTier(tier + 1);
            if (pool.isEmpty()) { reject(p, "contract.err.unknown"); return; }
            kind = KIND_SKIN;
            // The index is drawn from pool.size(), so every skin in the next tier can be picked.
            resultId = pool.get(p.m_217043_().m_188503_(pool.size())).id();
        } else {
            List<CsKnifeCatalog.Knife> pool = new ArrayList<>();
            for (CsKnifeCatalog.Knife k : CsKnifeCatalog.COLLECTION) {
                // Keeps only knives for which isAvailable is false (not base, not reached by rank,
                // not unlocked), so a knife prize is always one the player could not use before.
                if (!CsKnifeData.isAvailable(p, k)) pool.add(k);
            }
            if (pool.isEmpty()) { reject(p, "contract.err.allKnives"); return; }
            kind = KIND_KNIFE;
            resultId = pool.get(p.m_217043_().m_188503_(pool.size())).id;
        }

        // Списываем сданное строго 1:1 — только то, что явно прислано,
        // и только то, чего хватает на руках (проверено выше). Лишние дубли
        // НЕ "лечатся" — предмет который игрок не отдавал не трогаем.
        for (String id : skinIds) CsPlayerData.revokeSkin(p, id);
        // Revocation runs once per submitted id, so a duplicate id removes one copy each time, and
        // the prize is granted only after all revocations.
        if (kind == KIND_SKIN) CsPlayerData.grantSkin(p, resultId);
        else CsKnifeData.grantKnife(p, resultId);

        LOGGER.info("[csmenu] contract {}: tier {} {} -> {} {}",
                p.m_36316_().getName(), tier, skinIds,
                kind == KIND_SKIN ? "skin" : "knife", resultId);
        // Both data sets are resent before the success packet, so the client already holds the
        // updated inventory when it shows the result.
        CsPlayerData.sendData(p);
        CsKnifeData.sendData(p);
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new ContractResultPacket(true, "", kind, resultId));
    }
}
