/*
 * Applies server packets on the client. Each handler copies packet fields into static state on
 * CsClientData, usually into fresh collections, and then tells whichever listed menu screen
 * f_91080_ holds to refresh. Clan tags, player colours and service infos arrive either as a full
 * snapshot, which clears the map first, or as a delta. Trade state is compared with the previous
 * packet to spot new invites, session starts and finished deals. From that it posts chat lines
 * with clickable accept/decline commands, opens the trade screen or stores a recap.
 */
package com.daltafen.csmenu.client;

import com.daltafen.csmenu.client.screen.CsBaseScreen;
import com.daltafen.csmenu.client.screen.CsContractScreen;
import com.daltafen.csmenu.client.screen.CsInventoryScreen;
import com.daltafen.csmenu.client.screen.CsKnivesScreen;
import com.daltafen.csmenu.client.screen.CsLeaderboardScreen;
import com.daltafen.csmenu.client.screen.CsTradeScreen;
import com.daltafen.csmenu.client.screen.CsUpgraderScreen;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.ClanTagsPacket;
import com.daltafen.csmenu.network.ContractResultPacket;
import com.daltafen.csmenu.network.InventoryDataPacket;
import com.daltafen.csmenu.network.KnivesDataPacket;
import com.daltafen.csmenu.network.LeaderboardDataPacket;
import com.daltafen.csmenu.network.MatchStatePacket;
import com.daltafen.csmenu.network.PlayerColorsPacket;
import com.daltafen.csmenu.network.PlayerServicePacket;
import com.daltafen.csmenu.network.ProfileDataPacket;
import com.daltafen.csmenu.network.ServiceDataPacket;
import com.daltafen.csmenu.network.ShopDataPacket;
import com.daltafen.csmenu.network.TradeStatePacket;
import com.daltafen.csmenu.network.UpgradeDataPacket;
import com.daltafen.csmenu.network.UpgradeResultPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

/** Routes server data packets into {@link CsClientData} + live screens. */
public final class ClientPacketHandler {
    private ClientPacketHandler() {}

    public static void handleInventoryData(InventoryDataPacket p) {
        // The timestamp is taken before the copies, so it marks when this snapshot arrived.
        CsClientData.inventoryAt = System.currentTimeMillis();
        CsClientData.skinCounts = new HashMap<>(p.skinCounts);
        CsClientData.unlockedSkins = new HashSet<>(p.unlockedSkins);
        CsClientData.selectedByGun = new HashMap<>(p.selectedByGun);
        CsClientData.newSkins = new HashSet<>(p.newSkins);
        CsClientData.inventoryBadge = p.inventoryBadge;
        CsClientData.musicKits = new ArrayList<>(p.musicKits);
        // musicSelected must hold at least three entries, because indices 0 to 2 are read straight
        // into a fresh three-slot array.
        CsClientData.musicSel = new String[]{ p.musicSelected.get(0),
                p.musicSelected.get(1), p.musicSelected.get(2) };

        Minecraft mc = Minecraft.m_91087_();
        // Each listed screen type receives onDataUpdated only if it is the one in f_91080_; other
        // open screens are not notified.
        if (mc.f_91080_ instanceof CsInventoryScreen inv) inv.onDataUpdated();
        if (mc.f_91080_ instanceof CsUpgraderScreen up) up.onDataUpdated();
        if (mc.f_91080_ instanceof CsTradeScreen tr) tr.onDataUpdated();
        if (mc.f_91080_ instanceof CsContractScreen ct) ct.onDataUpdated();
    }

    public static void handleContractResult(ContractResultPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsContractScreen ct) ct.onResult(p);
    }

    /**
     * This packet also replaces rankPoints and coins, which is why the upgrader and trade screens
     * are refreshed along with the knives screen.
     */
    public static void handleKnivesData(KnivesDataPacket p) {
        CsClientData.unlockedKnives = new HashSet<>(p.extraUnlocked);
        CsClientData.rankPoints = p.rankPoints;
        CsClientData.selectedKnifeT = p.selectedT;
        CsClientData.selectedKnifeCT = p.selectedCT;
        CsClientData.coins = p.coinBalance;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsKnivesScreen kn) kn.onDataUpdated();
        if (mc.f_91080_ instanceof CsUpgraderScreen up) up.onDataUpdated();
        if (mc.f_91080_ instanceof CsTradeScreen tr) tr.onDataUpdated();
    }

    public static void handleUpgradeData(UpgradeDataPacket p) {
        CsClientData.skinValues = new HashMap<>(p.skinValues);
        CsClientData.knifeValues = new HashMap<>(p.knifeValues);
        CsClientData.coinValue = p.coinValue;
        CsClientData.maxCoins = p.maxCoins;
        CsClientData.edge = p.houseEdge;
        CsClientData.maxChance = p.maxChance;
        CsClientData.minChance = p.minChance;
        // The flag is set here and never cleared by this class, so readers can tell whether any
        // upgrade data has arrived yet.
        CsClientData.upgradeDataLoaded = true;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsUpgraderScreen up) up.onDataUpdated();
    }

    public static void handleUpgradeResult(UpgradeResultPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsUpgraderScreen up) up.onResult(p);
    }

    public static void handleLeaderboard(LeaderboardDataPacket p) {
        CsClientData.leaderboard = new ArrayList<>(p.rows);
        CsClientData.lbMyPlace = p.myPlace;
        CsClientData.lbMyPoints = p.myPoints;
        CsClientData.lbLoaded = true;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsLeaderboardScreen lb) lb.onDataUpdated();
    }

    public static void handleMatchState(MatchStatePacket p) {
        // Only stored; no screen is notified of the change.
        CsClientData.matchStarted = p.started;
    }

    public static void handleClanTags(ClanTagsPacket p) {
        // With full set, the map is rebuilt from this packet alone; otherwise only the listed ids
        // change. An empty tag deletes the entry: {A:"", B:"XY"} removes A and sets B to "XY".
        if (p.full) CsClientData.clanTags.clear();
        p.tags.forEach((id, tag) -> {
            if (tag.isEmpty()) CsClientData.clanTags.remove(id);
            else CsClientData.clanTags.put(id, tag);
        });
    }

    public static void handleShop(ShopDataPacket p) {
        CsClientData.balanceCents = p.balance;
        CsClientData.shopOffers = new ArrayList<>(p.offers);
        CsClientData.shopMaxQty = p.maxQty;
        // Balance, offers and max quantity are replaced on every packet, but the message, its ok
        // flag and its timestamp change only when text is present. An empty message therefore
        // keeps the previous one showing.
        if (!p.message.isEmpty()) {
            CsClientData.shopMessage = p.message;
            CsClientData.shopOk = p.ok;
            CsClientData.shopMessageAt = net.minecraft.Util.m_137550_();
        }
    }

    public static void handleProfile(ProfileDataPacket p) {
        CsClientData.profiles.put(p.id, p);
        // Mirror the own declared glove/gun into the flat fields.
        Minecraft mc = Minecraft.m_91087_();
        // When f_91074_ is null the id comes from m_91094_ instead, so a profile for this client
        // still updates myPano and myGun before a player entity exists.
        UUID me = (mc.f_91074_ != null) ? mc.f_91074_.m_20148_()
                : mc.m_91094_().m_240411_();
        if (p.id.equals(me)) {
            CsClientData.myPano = p.pano;
            CsClientData.myGun = p.gun;
        }
    }

    public static void handlePlayerColors(PlayerColorsPacket p) {
        if (p.full) CsClientData.playerColors.clear();
        p.colors.forEach((id, c) -> {
            // A null or 0 colour removes the id, so 0 can never be kept as a stored colour.
            if (c == null || c == 0) CsClientData.playerColors.remove(id);
            else CsClientData.playerColors.put(id, c);
        });
    }

    public static void handlePlayerService(PlayerServicePacket p) {
        if (p.full) CsClientData.playerService.clear();
        // Unlike tags and colours, a delta can only add or overwrite entries here; nothing is ever
        // removed unless a full packet clears the map.
        CsClientData.playerService.putAll(p.infos);
    }

    public static void handleServiceData(ServiceDataPacket p) {
        CsClientData.svcLevel = p.level;
        CsClientData.svcXp = p.xp;
        // The stored value is never below 1: a packet with 0 or -5 stores 1.
        CsClientData.svcXpPer = Math.max(1, p.xpPerLevel);
        CsClientData.svcYear = p.year;
        CsClientData.svcNextTier = p.nextTier;
        CsClientData.svcCanClaim = p.canClaim;
        CsClientData.medalsOwned = List.copyOf(p.medals);
        CsClientData.medalEquipped = p.equipped;
        // The claimed medal and its time stamp are set only when the packet names one, so an empty
        // value leaves the last claim in place.
        if (!p.claimed.isEmpty()) {
            CsClientData.medalClaimed = p.claimed;
            CsClientData.medalClaimedAt = System.currentTimeMillis();
        }
        Minecraft mc = Minecraft.m_91087_();
        // The local player's own playerService entry is refreshed from this packet's level and
        // equipped medal. No PlayerServicePacket is needed for that, but the step is skipped while
        // f_91074_ is null.
        if (mc.f_91074_ != null) {
            CsClientData.playerService.put(mc.f_91074_.m_20148_(),
                    new CsServiceInfo(p.level, p.equipped));
        }
    }

    public static void handleCases(CasesDataPacket p) {
        // casesLoaded is set together with the cases list and message, so a screen never sees the
        // loaded flag while the list is still stale.
        CsClientData.cases = new ArrayList<>(p.entries);
        CsClientData.casesMessage = p.message;
        CsClientData.casesOk = p.ok;
        CsClientData.casesLoaded = true;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof CsInventoryScreen inv) inv.onCasesUpdated();
        if (mc.f_91080_ instanceof CsTradeScreen tr) tr.onDataUpdated();
    }

    public static void handleTradeState(TradeStatePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // The previous packet is kept so that every check below can compare old and new state.
        TradeStatePacket prev = CsClientData.trade;
        CsClientData.trade = p;
        // Completed deal → store a recap of what swapped for the next screen.
        if (p.msgKey.equals("trade.done") && prev != null && prev.inSession) {
            CsClientData.tradeRecapGot = new ArrayList<>(prev.theirs);
            CsClientData.tradeRecapGave = new ArrayList<>(prev.mine);
            CsClientData.tradeRecapUntil = System.currentTimeMillis() + 20_000L;
        }
        // Captured once before any screen change, so later steps judge by the screen that was open
        // when the packet arrived.
        boolean onTrade = mc.f_91080_ instanceof CsTradeScreen;
        // Clickable invite in chat (outside the menu) so players can accept without opening it.
        for (TradeStatePacket.Person r : p.incoming) {
            // An invite is new if its id is missing from prev.incoming; when prev is null, every
            // incoming invite counts as new.
            boolean known = prev != null && prev.incoming.stream()
                    .anyMatch(x -> x.id().equals(r.id()));
            if (!known) {
                SoundUtil.play("cs2lootbox:menu_accept"); // invite ding
                // The sound plays for every new invite, but the chat line is added only when the
                // trade screen is not open.
                if (!onTrade) {
                    // The line holds the localised invite text and two bold bracketed buttons
                    // whose click runs /cstrade accept or /cstrade decline with the inviter's
                    // name.
                    Component line = Component
                            .m_237113_(CsLang.t("trade.chat.incoming", r.name()) + " ")
                            .m_7220_(Component.m_237113_("[" + CsLang.t("trade.btn.accept") + "]")
                                    .m_130938_(st -> st.m_178520_(0x55FF55).m_131136_(true)
                                            .m_131142_(new ClickEvent(
                                                    ClickEvent.Action.RUN_COMMAND,
                                                    "/cstrade accept " + r.name()))))
                            .m_7220_(Component.m_237113_(" "))
                            .m_7220_(Component.m_237113_("[" + CsLang.t("trade.btn.decline") + "]")
                                    .m_130938_(st -> st.m_178520_(0xFF5555).m_131136_(true)
                                            .m_131142_(new ClickEvent(
                                                    ClickEvent.Action.RUN_COMMAND,
                                                    "/cstrade decline " + r.name()))));
                    mc.f_91065_.m_93076_().m_93785_(line);
                }
            }
        }
        // Auto-open the trade menu when a session starts.
        if (p.inSession && (prev == null || !prev.inSession) && !onTrade) {
            // Only the mod's own CsBaseScreen menus are replaced. The return skips the toast and
            // onState steps, and CsClientData.trade already holds p.
            if (mc.f_91080_ instanceof CsBaseScreen) {
                mc.m_91152_(new CsTradeScreen());
                return;
            } else {
                // Another screen is open — don't replace it; tell in chat.
                mc.f_91065_.m_93076_().m_93785_(Component
                        .m_237113_(CsLang.t("trade.chat.started", p.partnerName)));
            }
        }
        // Out-of-menu toasts for terminal events.
        if (!onTrade && !p.msgKey.isEmpty()
                && (p.msgKey.equals("trade.done") || p.msgKey.equals("trade.cancelledByThem")
                        || p.msgKey.equals("trade.timeout") || p.msgKey.equals("trade.declined"))) {
            mc.f_91065_.m_93076_().m_93785_(Component
                    .m_237113_("[" + CsLang.t("trade.title") + "] "
                            + CsLang.t(p.msgKey, p.msgArg)));
        }
        // Checks f_91080_ again, but because the auto-open path returned early, this reaches only
        // a trade screen that was already open.
        if (mc.f_91080_ instanceof CsTradeScreen tr) tr.onState(p);
    }

}
