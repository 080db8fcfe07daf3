/*
 * Runs the server side of player-to-player trading: pending requests, two-sided trade sessions,
 * and the final swap of item ownership once both sides confirm. Client actions arrive through
 * handle, which passes each action code to its own handler. The slash commands resolve a player
 * name to a UUID and call handle the same way. Every handler changes the shared static REQUESTS
 * list and SESSIONS map, then pushes a fresh TradeStatePacket snapshot to each affected player
 * through sendState. Logout and a sweep on every 20th server tick drop requests and sessions whose
 * players left or went stale, and execute rechecks every offered key against both players before
 * any item moves.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.TradeStatePacket;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Серверная сторона обменов CSMenu.
 *
 * <p>Логика обмена предметами между игроками: заявки, сессии открытого
 * обмена, проверка предметов и {@linkplain #execute перенос принадлежности}
 * в момент двойного подтверждения. Клиент получает состояние пакетом {@link TradeStatePacket}.</p>
 *
 * <p>Ключи предметов в оффере имеют вид {@code k:id} (нож), {@code s:id} (скин),
 * {@code m:id} (музыка), {@code c:id} (кейс-набор).</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsTradeService {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Действия C2S, разбираемые в {@link #handle}. */
    public static final int ACT_REFRESH = 0;
    public static final int ACT_REQUEST = 1;
    public static final int ACT_ACCEPT = 2;
    public static final int ACT_DECLINE = 3;
    public static final int ACT_CANCEL_REQUEST = 4;
    public static final int ACT_ADD = 5;
    public static final int ACT_REMOVE = 6;
    public static final int ACT_CONFIRM = 7;
    public static final int ACT_UNCONFIRM = 8;
    public static final int ACT_CANCEL = 9;

    /** Лимит предметов в одной стороне оффера. */
    public static final int MAX_ITEMS = 6;

    /** Время жизни неотвеченной заявки на обмен. */
    private static final long REQUEST_TTL_MS = 60_000L;
    /** Сессия протухает, если в неё не вносили изменений дольше этого срока. */
    private static final long SESSION_IDLE_MS = 600_000L;

    /** Открытая заявка на обмен. */
    private static final class Request {
        /**
         * Sender and receiver UUIDs; a request is matched by this ordered pair, so a request from
         * A to B and one from B to A are separate entries.
         */
        final UUID from;
        final UUID to;
        /**
         * Creation time in wall-clock milliseconds; onServerTick drops the request once the
         * current time minus this exceeds REQUEST_TTL_MS.
         */
        final long time = System.currentTimeMillis();

        Request(UUID from, UUID to) {
            this.from = from;
            this.to = to;
        }
    }

    /**
     * Открытая сессия обмена двух игроков: оффер на каждую сторону и флаги подтверждения.
     * Держится под обоими UUID в {@link #SESSIONS}.
     */
    private static final class Session {
        /**
         * Side a is the player who sent the accepted request and side b the one who accepted it,
         * as set in accept; offerA belongs to a and offerB to b.
         */
        final UUID a;
        final UUID b;
        /**
         * Offers hold item keys and may repeat a key once per owned copy of a skin, music kit or
         * case set; add caps each list at MAX_ITEMS entries.
         */
        final List<String> offerA = new ArrayList<>();
        final List<String> offerB = new ArrayList<>();
        /**
         * Confirmation flags; every offer change clears both, and execute runs only when both are
         * true.
         */
        boolean confA;
        boolean confB;
        /**
         * Time of the last change by either player; onServerTick ends the session once this is
         * older than SESSION_IDLE_MS.
         */
        long last = System.currentTimeMillis();

        Session(UUID a, UUID b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Callers look the session up in SESSIONS under their own UUID, so me is a or b; any UUID
         * not equal to a resolves to side b in other, offer, conf and setConf.
         */
        UUID other(UUID me) {
            return me.equals(a) ? b : a;
        }

        List<String> offer(UUID me) {
            return me.equals(a) ? offerA : offerB;
        }

        boolean conf(UUID me) {
            return me.equals(a) ? confA : confB;
        }

        void setConf(UUID me, boolean v) {
            if (me.equals(a)) confA = v;
            else confB = v;
        }

        /**
         * Called on every offer change and on a failed final check, so a confirmation always
         * refers to the offers as they currently stand.
         */
        void resetConf() {
            confA = false;
            confB = false;
        }
    }

    /**
     * Each session is stored twice, under a and under b, so either participant finds it by their
     * own UUID; endSession removes both entries together.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    /**
     * Pending requests in insertion order; request keeps at most one outgoing entry per sender,
     * and accept and logout remove every entry involving the players concerned.
     */
    private static final List<Request> REQUESTS = new ArrayList<>();
    /**
     * Counts END-phase server ticks so that the expiry sweep runs only on every 20th one.
     */
    private static int tickCounter;

    private CsTradeService() {
    }

    // --- Ключи предметов --------------------------------------------------------------

    private static boolean isSkin(String key) {
        // A key's type is decided only by its two-character prefix, and idOf strips that prefix,
        // so "s:abc" yields "abc".
        return key.startsWith("s:");
    }

    private static boolean isMusic(String key) {
        return key.startsWith("m:");
    }

    private static boolean isKnife(String key) {
        return key.startsWith("k:");
    }

    private static boolean isCase(String key) {
        return key.startsWith("c:");
    }

    private static String idOf(String key) {
        return key.substring(2);
    }

    /** Может ли игрок выставить предмет по ключу в обмен. */
    private static boolean owns(ServerPlayer p, String key) {
        // Each branch first requires the id to exist in its catalog, then applies the item's own
        // ownership rule: an unlocked skin, at least one music kit, a stakeable knife, or at least
        // one case set while the case vault is not busy. A key with any other prefix is never
        // tradeable.
        if (isSkin(key)) return CsSkinLookup.skin(idOf(key)) != null && CsPlayerData.isUnlocked(p, idOf(key));
        if (isMusic(key)) return CsMusicCatalog.byId(idOf(key)) != null && CsMusicKits.count(p, idOf(key)) > 0;
        if (isKnife(key)) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(idOf(key));
            return k != null && CsKnifeData.isStakeable(p, k);
        }
        if (isCase(key)) {
            return CsCaseCatalog.byId(idOf(key)) != null && !CsCaseVault.busy(p)
                    && CsCaseVault.caseSets(p, idOf(key)) > 0;
        }
        return false;
    }

    /** Есть ли предмет по ключу уже у игрока (проверка получателя). */
    private static boolean has(ServerPlayer p, String key) {
        // Only skins and knives can already be held by the receiver; invalidKey and add apply this
        // check only to knife keys.
        if (isSkin(key)) return CsPlayerData.isUnlocked(p, idOf(key));
        if (isKnife(key)) {
            CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(idOf(key));
            return k != null && CsKnifeData.isAvailable(p, k);
        }
        // Музыка и кейс-наборы копятся количеством.
        return false;
    }

    /** Первый ключ оффера, который владелец больше не может отдать или получатель не может принять, иначе {@code null}. */
    private static String invalidKey(ServerPlayer owner, List<String> offer, ServerPlayer receiver) {
        // counts tracks how often each key has appeared so far, so each occurrence of a repeated
        // key is checked against the owner's copy count: with skinCount 1 and offer [s:x, s:x],
        // the first entry passes and the second is returned.
        Map<String, Integer> counts = new HashMap<>();
        for (String k : offer) {
            if (!owns(owner, k)) return k;
            // A knife the receiver already has is rejected even though the owner still holds it.
            if (isKnife(k) && has(receiver, k)) return k;
            // Повторяющиеся ключи не должны превышать число копий у владельца.
            int n = counts.merge(k, 1, Integer::sum);
            if (isSkin(k) && n > CsPlayerData.skinCount(owner, idOf(k))) return k;
            if (isCase(k) && n > CsCaseVault.caseSets(owner, idOf(k))) return k;
            if (isMusic(k) && n > CsMusicKits.count(owner, idOf(k))) return k;
        }
        return null;
    }

    // --- Перенос предметов ---------------------------------------------------------------

    private static void take(ServerPlayer p, String key) {
        // A case key removes a case together with its key through the paired takeCase and takeKey
        // calls; give mirrors every branch, so the two methods must stay symmetric.
        if (isCase(key)) {
            CsCaseVault.takeCase(p, idOf(key));
            CsCaseVault.takeKey(p, idOf(key));
        } else if (isSkin(key)) {
            CsPlayerData.revokeSkin(p, idOf(key));
        } else if (isMusic(key)) {
            CsMusicKits.revoke(p, idOf(key));
        } else if (isKnife(key)) {
            CsKnifeData.revokeKnife(p, idOf(key));
        }
    }

    private static void give(ServerPlayer p, String key) {
        if (isCase(key)) {
            CsCaseVault.giveCase(p, idOf(key));
            CsCaseVault.giveKey(p, idOf(key));
        } else if (isSkin(key)) {
            CsPlayerData.grantSkin(p, idOf(key));
        } else if (isMusic(key)) {
            CsMusicKits.grant(p, idOf(key));
        } else if (isKnife(key)) {
            CsKnifeData.grantKnife(p, idOf(key));
        }
    }

    /** Отображаемое имя предмета для сообщений; при отсутствии в каталоге — его id. */
    private static String nameOf(String key) {
        if (isCase(key)) {
            CsCaseCatalog.Case c = CsCaseCatalog.byId(idOf(key));
            return c != null ? c.nameRu() : idOf(key);
        }
        if (isSkin(key)) {
            CsSkinCatalog.Skin s = CsSkinLookup.skin(idOf(key));
            return s != null ? s.name() : idOf(key);
        }
        if (isMusic(key)) {
            CsMusicCatalog.Kit m = CsMusicCatalog.byId(idOf(key));
            return m != null ? m.name() : idOf(key);
        }
        // Any key that is not a case, skin or music key falls through to the knife catalog.
        CsKnifeCatalog.Knife k = CsKnifeCatalog.byId(idOf(key));
        return k != null ? k.name : idOf(key);
    }

    // --- Рассылка состояния -----------------------------------------------------------

    private static ServerPlayer player(MinecraftServer server, UUID id) {
        // Yields null when server is null; callers treat a null result as the player being
        // offline.
        return server == null ? null : server.m_6846_().m_11259_(id);
    }

    private static MinecraftServer serverOf(ServerPlayer p) {
        return p.m_20194_();
    }

    /** Отправить одному игроку свежий снимок обмена. */
    public static void sendState(ServerPlayer p, String msgKey, String msgArg, boolean ok) {
        // Builds a full snapshot rather than a delta: p's incoming and outgoing requests, skipping
        // those whose other player cannot be resolved, plus session state if p has a session. An
        // empty msgKey with ok true is the silent refresh most handlers send.
        MinecraftServer server = serverOf(p);
        List<TradeStatePacket.Person> incoming = new ArrayList<>();
        List<TradeStatePacket.Person> outgoing = new ArrayList<>();
        for (Request r : REQUESTS) {
            if (r.to.equals(p.m_20148_())) {
                ServerPlayer from = player(server, r.from);
                if (from != null) incoming.add(new TradeStatePacket.Person(r.from, from.m_36316_().getName()));
            } else if (r.from.equals(p.m_20148_())) {
                ServerPlayer to = player(server, r.to);
                if (to != null) outgoing.add(new TradeStatePacket.Person(r.to, to.m_36316_().getName()));
            }
        }

        TradeStatePacket pkt;
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            // Without a session, the packet carries a false session flag, a null partner, an empty
            // name and empty offers.
            pkt = new TradeStatePacket(incoming, outgoing, false, null, "",
                    List.of(), List.of(), false, false, msgKey, msgArg, ok);
        } else {
            UUID other = s.other(p.m_20148_());
            ServerPlayer op = player(server, other);
            // Offers are copied into new lists so the packet does not hold the session's live
            // lists; p's own offer and confirmation come first, the partner's second, and a
            // partner who cannot be resolved is named "?".
            pkt = new TradeStatePacket(incoming, outgoing, true, other,
                    op != null ? op.m_36316_().getName() : "?",
                    new ArrayList<>(s.offer(p.m_20148_())), new ArrayList<>(s.offer(other)),
                    s.conf(p.m_20148_()), s.conf(other), msgKey, msgArg, ok);
        }
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), pkt);
    }

    /** Разослать обоим игрокам сессии по пакету (каждому со своим сообщением). */
    private static void sendBoth(MinecraftServer server, Session s, ServerPlayer actor,
                                 String actorKey, String actorArg, boolean ok,
                                 String otherKey, String otherArg) {
        // The actor is recognised by reference equality and gets actorKey, actorArg and its own
        // ok, while the other participant gets otherKey and otherArg, always with ok true. For
        // example, add sends the actor a silent refresh and the partner trade.partnerChanged with
        // the actor's name.
        ServerPlayer pa = player(server, s.a);
        ServerPlayer pb = player(server, s.b);
        if (pa != null) {
            boolean me = (pa == actor);
            sendState(pa, me ? actorKey : otherKey, me ? actorArg : otherArg, me ? ok : true);
        }
        if (pb != null) {
            boolean me = (pb == actor);
            sendState(pb, me ? actorKey : otherKey, me ? actorArg : otherArg, me ? ok : true);
        }
    }

    /**
     * Removes both map entries but leaves the Session object untouched, so callers can still read
     * a, b and the offers afterwards.
     */
    private static void endSession(Session s) {
        SESSIONS.remove(s.a);
        SESSIONS.remove(s.b);
    }

    private static void removeRequests(UUID id) {
        // Drops every request in which id is either the sender or the receiver.
        REQUESTS.removeIf(r -> r.from.equals(id) || r.to.equals(id));
    }

    // --- Обработчики действий C2S ---------------------------------------------------

    /** Точка входа для действий игрока: action/arg от отправителя. */
    public static void handle(ServerPlayer p, int action, String arg) {
        // Any RuntimeException from a handler is logged and answered with trade.err.generic, sent
        // to the calling player only.
        try {
            switch (action) {
                case ACT_REFRESH -> sendState(p, "", "", true);
                case ACT_REQUEST -> request(p, arg);
                case ACT_ACCEPT -> accept(p, arg);
                case ACT_DECLINE -> decline(p, arg);
                case ACT_CANCEL_REQUEST -> cancelRequest(p, arg);
                case ACT_ADD -> add(p, arg);
                case ACT_REMOVE -> remove(p, arg);
                case ACT_CONFIRM -> confirm(p);
                case ACT_UNCONFIRM -> unconfirm(p);
                case ACT_CANCEL -> cancel(p);
                // Unknown action codes fall back to a silent refresh.
                default -> sendState(p, "", "", true);
            }
        } catch (RuntimeException e) {
            LOGGER.warn("[csmenu] обмен: ошибка у {}: {}", p.m_36316_().getName(), e.toString());
            sendState(p, "trade.err.generic", "", false);
        }
    }

    /**
     * Returns null for any text that is not a UUID, including the empty argument the slash
     * commands pass for an unknown name.
     */
    private static UUID parse(String arg) {
        try {
            return UUID.fromString(arg);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void request(ServerPlayer p, String arg) {
        // Checks run in this order: target online, target not the requester, requester not in a
        // session, and target not in a session.
        UUID targetId = parse(arg);
        ServerPlayer target = targetId == null ? null : player(serverOf(p), targetId);
        if (target == null) {
            sendState(p, "trade.err.offline", "", false);
            return;
        }
        if (target == p) {
            sendState(p, "trade.err.self", "", false);
            return;
        }
        if (SESSIONS.containsKey(p.m_20148_())) {
            sendState(p, "trade.err.inSession", "", false);
            return;
        }
        if (SESSIONS.containsKey(targetId)) {
            sendState(p, "trade.err.busy", target.m_36316_().getName(), false);
            return;
        }
        // Встречный запрос (они уже предложили НАМ) = принять немедленно.
        for (Request r : REQUESTS) {
            // This check runs before the old outgoing request is dropped, so when B already has a
            // pending request to A, A's request to B opens a session through accept instead of
            // adding a second entry.
            if (r.from.equals(targetId) && r.to.equals(p.m_20148_())) {
                accept(p, targetId.toString());
                return;
            }
        }
        // У игрока остаётся только один исходящий запрос.
        ServerPlayer old = null;
        // Every earlier outgoing request from p is removed, and old ends up as the target of the
        // last one found. That player is refreshed so p leaves their incoming list, unless they
        // are the target being requested again.
        Iterator<Request> it = REQUESTS.iterator();
        while (it.hasNext()) {
            Request r = it.next();
            if (r.from.equals(p.m_20148_())) {
                old = player(serverOf(p), r.to);
                it.remove();
            }
        }
        REQUESTS.add(new Request(p.m_20148_(), targetId));
        if (old != null && old != target) sendState(old, "", "", true);
        sendState(p, "trade.sent", target.m_36316_().getName(), true);
        // The sender gets trade.sent with the target's name, and the target gets trade.incoming
        // with the sender's name.
        sendState(target, "trade.incoming", p.m_36316_().getName(), true);
    }

    private static void accept(ServerPlayer p, String arg) {
        // If several matching requests exist, the loop keeps the last one. A missing request or an
        // offline sender gives trade.err.expired, and in the offline case the stale request is
        // also removed.
        UUID fromId = parse(arg);
        Request found = null;
        for (Request r : REQUESTS) {
            if (r.from.equals(fromId) && r.to.equals(p.m_20148_())) found = r;
        }
        ServerPlayer from = fromId == null ? null : player(serverOf(p), fromId);
        if (found == null || from == null) {
            if (found != null) REQUESTS.remove(found);
            sendState(p, "trade.err.expired", "", false);
            return;
        }
        if (SESSIONS.containsKey(p.m_20148_()) || SESSIONS.containsKey(fromId)) {
            sendState(p, "trade.err.busy", from.m_36316_().getName(), false);
            return;
        }
        // All requests of both players are cleared before the session is stored, so neither keeps
        // pending requests while trading.
        removeRequests(p.m_20148_());
        removeRequests(fromId);
        // The requester becomes side a and the accepting player side b.
        Session s = new Session(fromId, p.m_20148_());
        SESSIONS.put(fromId, s);
        SESSIONS.put(p.m_20148_(), s);
        LOGGER.info("[csmenu] обмен начат: {} <-> {}", from.m_36316_().getName(), p.m_36316_().getName());
        sendState(from, "trade.started", p.m_36316_().getName(), true);
        sendState(p, "trade.started", from.m_36316_().getName(), true);
    }

    private static void decline(ServerPlayer p, String arg) {
        UUID fromId = parse(arg);
        // A null fromId matches no request, so removed stays false; the requester is sent
        // trade.declined only when a request was actually removed and the requester is online.
        boolean removed = REQUESTS.removeIf(r -> r.from.equals(fromId) && r.to.equals(p.m_20148_()));
        ServerPlayer from = fromId == null ? null : player(serverOf(p), fromId);
        sendState(p, "", "", true);
        if (removed && from != null) sendState(from, "trade.declined", p.m_36316_().getName(), false);
    }

    private static void cancelRequest(ServerPlayer p, String arg) {
        UUID toId = parse(arg);
        // The target is refreshed even when nothing was removed, so its incoming list matches the
        // current state.
        REQUESTS.removeIf(r -> r.from.equals(p.m_20148_()) && r.to.equals(toId));
        ServerPlayer to = toId == null ? null : player(serverOf(p), toId);
        sendState(p, "", "", true);
        if (to != null) sendState(to, "", "", true);
    }

    private static void add(ServerPlayer p, String key) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            sendState(p, "trade.err.noSession", "", false);
            return;
        }
        MinecraftServer server = serverOf(p);
        ServerPlayer other = player(server, s.other(p.m_20148_()));
        // An offline partner ends the session through cancel instead of letting the item be added.
        if (other == null) {
            cancel(p);
            return;
        }
        List<String> mine = s.offer(p.m_20148_());
        int offered = Collections.frequency(mine, key);
        // limit is the owner's copy count for skins, music and cases, and 1 for knives and unknown
        // prefixes. With two copies of a skin already both in the offer, offered 2 >= limit 2, so
        // the call only refreshes silently.
        int limit = isSkin(key) ? CsPlayerData.skinCount(p, idOf(key))
                : isMusic(key) ? CsMusicKits.count(p, idOf(key))
                : isCase(key) ? CsCaseVault.caseSets(p, idOf(key)) : 1;
        if (offered >= limit) {
            sendState(p, "", "", true); // ничего нового — тихий снимок
            return;
        }
        // The size check comes after the copy check, so a key that could not be added anyway gets
        // the silent refresh rather than the full-offer error.
        if (mine.size() >= MAX_ITEMS) {
            sendState(p, "trade.err.full", String.valueOf(MAX_ITEMS), false);
            return;
        }
        // The ownership check and the partner-knife check repeat the rules invalidKey applies in
        // execute, so items that pass here normally pass the final check.
        if (!owns(p, key)) {
            sendState(p, "trade.err.notOwned", "", false);
            return;
        }
        if (isKnife(key) && has(other, key)) {
            sendState(p, "trade.err.partnerHas", nameOf(key), false);
            return;
        }
        mine.add(key);
        // Any offer change clears both confirmations, so an earlier confirmation never carries
        // over to different contents.
        s.resetConf();
        s.last = System.currentTimeMillis();
        sendBoth(server, s, p, "", "", true, "trade.partnerChanged", p.m_36316_().getName());
    }

    private static void remove(ServerPlayer p, String key) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            sendState(p, "trade.err.noSession", "", false);
            return;
        }
        // List.remove drops only one occurrence, so a repeated key loses one copy per call; a key
        // that is not in the offer leaves the confirmations and the idle timer unchanged.
        if (!s.offer(p.m_20148_()).remove(key)) {
            sendState(p, "", "", true);
            return;
        }
        s.resetConf();
        s.last = System.currentTimeMillis();
        sendBoth(serverOf(p), s, p, "", "", true, "trade.partnerChanged", p.m_36316_().getName());
    }

    private static void unconfirm(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            sendState(p, "trade.err.noSession", "", false);
            return;
        }
        // Only the caller's own flag is cleared, and both players then receive a silent refresh.
        s.setConf(p.m_20148_(), false);
        s.last = System.currentTimeMillis();
        sendBoth(serverOf(p), s, p, "", "", true, "", "");
    }

    private static void confirm(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            sendState(p, "trade.err.noSession", "", false);
            return;
        }
        MinecraftServer server = serverOf(p);
        ServerPlayer other = player(server, s.other(p.m_20148_()));
        if (other == null) {
            cancel(p);
            return;
        }
        // Confirming is refused only when both offers are empty, so a one-sided offer with nothing
        // in return can still complete.
        if (s.offerA.isEmpty() && s.offerB.isEmpty()) {
            sendState(p, "trade.err.empty", "", false);
            return;
        }
        s.setConf(p.m_20148_(), true);
        s.last = System.currentTimeMillis();
        // The second confirmation runs execute within this same call; the first only tells the
        // caller it is waiting and the partner that this side has confirmed.
        if (s.confA && s.confB) {
            execute(server, s);
        } else {
            sendBoth(server, s, p, "trade.waiting", other.m_36316_().getName(), true,
                    "trade.partnerConfirmed", p.m_36316_().getName());
        }
    }

    // --- Выполнить обмен (оба подтвердили) ----------------------------------------------

    private static void execute(MinecraftServer server, Session s) {
        ServerPlayer pa = player(server, s.a);
        ServerPlayer pb = player(server, s.b);
        if (pa == null || pb == null) {
            // Кто-то вышел из сети — менять нельзя.
            endSession(s);
            if (pa != null) sendState(pa, "trade.cancelledByThem", "", false);
            if (pb != null) sendState(pb, "trade.cancelledByThem", "", false);
            return;
        }

        // Окончательная проверка: каждый ключ всё ещё может отдать владелец
        // и может принять получатель.
        String badA = invalidKey(pa, s.offerA, pb);
        // Side a is checked first and only the first bad key found is handled; the session stays
        // open so both players can adjust and confirm again.
        if (badA != null) {
            failFinal(server, s, pa, badA);
            return;
        }
        String badB = invalidKey(pb, s.offerB, pa);
        if (badB != null) {
            failFinal(server, s, pb, badB);
            return;
        }

        // Сначала списать всё с обеих сторон, затем зачислить.
        List<String> fromA = new ArrayList<>(s.offerA);
        List<String> fromB = new ArrayList<>(s.offerB);
        // Keys are iterated from the copies made above. All revocations on both players run before
        // any grant, so no take can act on an item that arrived in this same trade.
        for (String k : fromA) take(pa, k);
        for (String k : fromB) take(pb, k);
        for (String k : fromA) give(pb, k);
        for (String k : fromB) give(pa, k);

        LOGGER.info("[csmenu] обмен завершён: {} {} <-> {} {}",
                pa.m_36316_().getName(), fromA,
                pb.m_36316_().getName(), fromB);

        endSession(s);
        // The session is already removed, so the trade.done snapshots show no session; before
        // them, each player receives refreshed skin, knife and case-vault data.
        CsPlayerData.sendData(pa);
        CsPlayerData.sendData(pb);
        CsKnifeData.sendData(pa);
        CsKnifeData.sendData(pb);
        CsCaseVault.send(pa, "", true);
        CsCaseVault.send(pb, "", true);
        sendState(pa, "trade.done", "", true);
        sendState(pb, "trade.done", "", true);
    }

    private static void failFinal(MinecraftServer server, Session s, ServerPlayer culprit, String key) {
        // The culprit is the owner whose offer held the bad key. One occurrence of that key is
        // removed and both confirmations reset, then both online players get trade.err.invalidItem
        // with the item's display name; the session stays in SESSIONS and last is not updated.
        ServerPlayer pa = player(server, s.a);
        ServerPlayer pb = player(server, s.b);
        // Убрать проблемный ключ из оффера виновника и сбросить подтверждения.
        s.offer(culprit.m_20148_()).remove(key);
        s.resetConf();
        if (pa != null) sendState(pa, "trade.err.invalidItem", nameOf(key), false);
        if (pb != null) sendState(pb, "trade.err.invalidItem", nameOf(key), false);
    }

    // --- Отмена ----------------------------------------------------------------------

    private static void cancel(ServerPlayer p) {
        // Without a session, cancel withdraws all of p's outgoing requests; otherwise it ends the
        // session and sends trade.cancelledByThem with p's name to the partner, if online.
        Session s = SESSIONS.get(p.m_20148_());
        if (s == null) {
            REQUESTS.removeIf(r -> r.from.equals(p.m_20148_()));
            sendState(p, "", "", true);
            return;
        }
        endSession(s);
        MinecraftServer server = serverOf(p);
        ServerPlayer other = player(server, s.other(p.m_20148_()));
        sendState(p, "trade.cancelledByYou", "", true);
        if (other != null) sendState(other, "trade.cancelledByThem", p.m_36316_().getName(), false);
    }

    // --- Жизненный цикл: выход и протухание ------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer entities are handled.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        MinecraftServer server = serverOf(p);
        // Завершить сессию и уведомить партнёра и участников заявок.
        Session s = SESSIONS.get(p.m_20148_());
        // notify collects the session partner and the other side of every request involving p,
        // before removeRequests clears them. The partner receives trade.cancelledByThem and the
        // request counterparts an unlabelled refresh, all with p's name and ok false.
        List<UUID> notify = new ArrayList<>();
        if (s != null) {
            endSession(s);
            notify.add(s.other(p.m_20148_()));
        }
        for (Request r : REQUESTS) {
            if (r.from.equals(p.m_20148_())) notify.add(r.to);
            if (r.to.equals(p.m_20148_())) notify.add(r.from);
        }
        removeRequests(p.m_20148_());
        for (UUID id : notify) {
            ServerPlayer sp = player(server, id);
            if (sp != null) {
                sendState(sp, s != null && id.equals(s.other(p.m_20148_()))
                                ? "trade.cancelledByThem" : "", p.m_36316_().getName(), false);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase and then on every 20th such tick, about once a second at the
        // usual 20 ticks per second.
        if (event.phase != TickEvent.Phase.END) return;
        if (++tickCounter % 20 != 0) return;
        // There is nothing to sweep when both collections are empty.
        if (REQUESTS.isEmpty() && SESSIONS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        long now = System.currentTimeMillis();

        // Протухшие заявки.
        List<UUID> touch = new ArrayList<>();
        // Both parties of each expired request are collected and refreshed after the loop so their
        // request lists lose the entry; offline players are skipped.
        Iterator<Request> it = REQUESTS.iterator();
        while (it.hasNext()) {
            Request r = it.next();
            if (now - r.time > REQUEST_TTL_MS) {
                it.remove();
                touch.add(r.from);
                touch.add(r.to);
            }
        }
        for (UUID id : touch) {
            ServerPlayer sp = player(server, id);
            if (sp != null) sendState(sp, "", "", true);
        }

        // Протухшие сессии.
        for (Session s : new ArrayList<>(new HashSet<>(SESSIONS.values()))) {
            if (now - s.last > SESSION_IDLE_MS) {
                endSession(s);
                ServerPlayer pa = player(server, s.a);
                ServerPlayer pb = player(server, s.b);
                if (pa != null) sendState(pa, "trade.timeout", "", false);
                if (pb != null) sendState(pb, "trade.timeout", "", false);
            }
        }
    }

    // --- Слэш-команды, дублирующие кнопки обмена -----------------------------------

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Registers /cstrade <player> to send a request, plus accept <player>, decline <player>
        // and cancel; each resolves the name with byName and routes through handle like the client
        // buttons. An unknown name becomes an empty argument, which parse turns into null, so the
        // handler treats it as no player.
        event.getDispatcher().register(Commands.m_82127_("cstrade")
                .then(Commands.m_82127_("accept")
                        .then(Commands.m_82129_("player", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            ServerPlayer other = byName(p, StringArgumentType.getString(ctx, "player"));
                            handle(p, ACT_ACCEPT, other == null ? "" : other.m_20148_().toString());
                            return 1;
                        })))
                .then(Commands.m_82127_("decline")
                        .then(Commands.m_82129_("player", StringArgumentType.word()).executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            ServerPlayer other = byName(p, StringArgumentType.getString(ctx, "player"));
                            handle(p, ACT_DECLINE, other == null ? "" : other.m_20148_().toString());
                            return 1;
                        })))
                .then(Commands.m_82127_("cancel").executes(ctx -> {
                    handle(ctx.getSource().m_81375_(), ACT_CANCEL, "");
                    return 1;
                }))
                .then(Commands.m_82129_("player", StringArgumentType.word()).executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    ServerPlayer other = byName(p, StringArgumentType.getString(ctx, "player"));
                    handle(p, ACT_REQUEST, other == null ? "" : other.m_20148_().toString());
                    return 1;
                })));
    }

    private static ServerPlayer byName(ServerPlayer p, String name) {
        // A null server yields null; callers turn a null result into an empty UUID argument.
        MinecraftServer server = serverOf(p);
        return server == null ? null : server.m_6846_().m_11255_(name);
    }
}
