/*
 * Holds the client's menu text in Russian and English and returns the right one for the current
 * game language. A static block fills one shared map from dotted keys to two-slot arrays, using
 * add for each pair. The map is written only during class loading. After that, t reads it: it
 * looks up the key, asks russian which slot to use, and then fills numbered placeholders such as
 * {0} from its arguments. Because russian is checked again on every t call, a language switch
 * shows up on the next lookup without rebuilding anything. A key the map does not hold comes back
 * as its own text.
 */
package com.daltafen.csmenu.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;

/**
 * Russian/English string table driven by the game's language setting.
 */
public final class CsLang {
    /**
     * Maps each key to a two-element array: index 0 is the Russian text and index 1 is the English
     * text, and t depends on that order. The declaration must stay above the static block. Java
     * runs static initializers in the order they appear, so if the field came after the block, it
     * would still be null when the first add ran and class loading would fail. Only the static
     * block writes to the map, through add.
     */
    private static final Map<String, String[]> TRANSLATIONS = new HashMap<>();

    static {
        // Menu tabs
        add("tab.inventory", "\u0418\u041d\u0412\u0415\u041d\u0422\u0410\u0420\u042c", "INVENTORY");
        // Each add call registers one key with its Russian text first and its English text second.
        // Callers are tied to these entries only by the exact key string, so renaming a key here
        // without renaming it at the call sites does not fail to compile. Instead, t returns the
        // raw key, and that is what appears on screen.
        add("tab.knives", "\u041d\u041e\u0416\u0418", "KNIVES");
        add("tab.play", "\u0418\u0413\u0420\u0410\u0422\u042c", "PLAY");
        add("tab.upgrader", "\u0410\u041f\u0413\u0420\u0415\u0419\u0414\u0415\u0420", "UPGRADER");
        add("tab.leaders", "\u0422\u0410\u0411\u041b\u0418\u0426\u0410 \u041b\u0418\u0414\u0415\u0420\u041e\u0412", "LEADERBOARD");

        // Player card + clan tag
        add("card.rank", "\u0420\u0430\u043D\u0433: {0}", "Rank: {0}");
        // Both language slots hold the same text here, so the output is the same whichever
        // language is active. Only the number passed in changes it. For example, t("card.elo",
        // 1250) gives "1250 ELO" in both languages.
        add("card.elo", "{0} ELO", "{0} ELO");
        // The single placeholder is filled from the first argument. For example,
        // t("card.elo.next", 300) gives "300 ELO to the next rank" in English. If no argument is
        // given, the literal "{0}" stays in the output, because t only replaces placeholders it
        // has arguments for.
        add("card.elo.next", "\u0414\u043E \u0441\u043B\u0435\u0434\u0443\u044E\u0449\u0435\u0433\u043E \u0437\u0432\u0430\u043D\u0438\u044F: {0} ELO", "{0} ELO to the next rank");
        // This entry has no placeholder, so any arguments passed to t for it are ignored. The
        // replace loop finds nothing to swap and returns the text unchanged.
        add("card.elo.max", "\u041C\u0430\u043A\u0441\u0438\u043C\u0430\u043B\u044C\u043D\u043E\u0435 \u0437\u0432\u0430\u043D\u0438\u0435", "Maximum rank");
        add("card.btn.profile", "\u041F\u0440\u043E\u0444\u0438\u043B\u044C", "Profile");
        add("card.btn.tag", "\u041A\u043B\u0430\u043D-\u0442\u0435\u0433", "Clan tag");
        add("card.btn.albums", "\u0410\u043B\u044C\u0431\u043E\u043C\u044B", "Albums");
        add("card.btn.edit", "\u0418\u0437\u043C\u0435\u043D\u0438\u0442\u044C \u043F\u0440\u043E\u0444\u0438\u043B\u044C", "Edit profile");
        add("card.btn.color", "\u0421\u043C\u0435\u043D\u0438\u0442\u044C \u0446\u0432\u0435\u0442", "Change color");
        add("color.title", "\u0426\u0432\u0435\u0442 \u0438\u0433\u0440\u043E\u043A\u0430", "Player color");
        // This text describes a toggle: clicking the selected color a second time clears it. That
        // behaviour belongs to whatever screen shows the hint, not to this table, so the text and
        // that screen's behaviour have to be kept in step by hand.
        add("color.hint", "\u041D\u0430\u0436\u043C\u0438 \u043D\u0430 \u0432\u044B\u0431\u0440\u0430\u043D\u043D\u044B\u0439 \u0446\u0432\u0435\u0442 \u0435\u0449\u0451 \u0440\u0430\u0437, \u0447\u0442\u043E\u0431\u044B \u0441\u043D\u044F\u0442\u044C", "Click the selected color again to clear it");
        // The color names are separate keys, one per color, rather than one templated entry. A
        // color with no entry here shows as its raw key, for example "color.red", through t's
        // unknown-key branch.
        add("color.purple", "\u0424\u0438\u043E\u043B\u0435\u0442\u043E\u0432\u044B\u0439", "Purple");
        add("color.blue", "\u0413\u043E\u043B\u0443\u0431\u043E\u0439", "Blue");
        add("color.green", "\u0417\u0435\u043B\u0451\u043D\u044B\u0439", "Green");
        add("color.yellow", "\u0416\u0451\u043B\u0442\u044B\u0439", "Yellow");
        add("color.orange", "\u041E\u0440\u0430\u043D\u0436\u0435\u0432\u044B\u0439", "Orange");
        add("color.back", "\u041D\u0430\u0437\u0430\u0434", "Back");
        add("card.soon", "\u0441\u043A\u043E\u0440\u043E", "soon");
        add("card.btn.music", "\u041C\u0443\u0437\u044B\u043A\u0430", "Music");
        add("card.btn.settings", "\u041D\u0430\u0441\u0442\u0440\u043E\u0439\u043A\u0438", "Settings");
        // These two scope labels and the missing-mod note are stand-alone strings with no
        // placeholders. Whether the mod is present is decided outside this table; the table only
        // holds the wording.
        add("set.scope1", "\u041F\u0440\u0438\u0446\u0435\u043B: \u043F\u0440\u0438\u0431\u043B\u0438\u0436\u0435\u043D\u043D\u044B\u0439", "Scope: zoomed");
        add("set.scope2", "\u041F\u0440\u0438\u0446\u0435\u043B: \u043C\u0430\u043A\u0441. \u043F\u0440\u0438\u0431\u043B\u0438\u0436\u0435\u043D\u0438\u0435", "Scope: max zoom");
        add("set.scope.missing", "\u043C\u043E\u0434 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D", "mod not found");
        // These music.on and music.off keys exist alongside the separate mus.on and mus.off keys
        // further down. They are distinct map entries with different text, so changing one pair
        // does not affect the other.
        add("music.on", "\u041C\u0443\u0437\u044B\u043A\u0430: \u0432\u043A\u043B", "Music: on");
        add("music.off", "\u041C\u0443\u0437\u044B\u043A\u0430: \u0432\u044B\u043A\u043B", "Music: off");
        add("tag.title", "\u041A\u041B\u0410\u041D-\u0422\u0415\u0413", "CLAN TAG");
        add("tag.placeholder", "\u0412\u0432\u0435\u0434\u0438 \u0442\u0435\u0433", "Enter a tag");
        // {0} is the maximum tag length, supplied by the caller. For example, t("tag.hint", 8)
        // gives "Up to 8 characters: letters, digits and . _ - ! # * +". The list of allowed
        // characters is only text; nothing in this table enforces it.
        add("tag.hint", "\u0414\u043E {0} \u0441\u0438\u043C\u0432\u043E\u043B\u043E\u0432: \u0431\u0443\u043A\u0432\u044B, \u0446\u0438\u0444\u0440\u044B \u0438 . _ - ! # * +", "Up to {0} characters: letters, digits and . _ - ! # * +");
        // {0} receives the tag preview as already formatted by the caller. String.valueOf turns a
        // null argument into the four letters "null", so the caller should pass an empty string
        // rather than null when there is no tag.
        add("tag.preview", "\u0422\u0430\u043A \u0442\u0435\u0431\u044F \u0443\u0432\u0438\u0434\u044F\u0442: {0}", "Others will see: {0}");
        add("tag.save", "\u0421\u041E\u0425\u0420\u0410\u041D\u0418\u0422\u042C", "SAVE");
        add("tag.clear", "\u0423\u0411\u0420\u0410\u0422\u042C", "REMOVE");
        add("tag.back", "\u041D\u0410\u0417\u0410\u0414", "BACK");

        // Leaderboard
        add("lb.title", "\u0422\u0410\u0411\u041B\u0418\u0426\u0410 \u041B\u0418\u0414\u0415\u0420\u041E\u0412", "LEADERBOARD");
        // The column headers are separate keys. The points header holds the same text in both
        // slots, like card.elo, so it never changes with language.
        add("lb.col.player", "\u0418\u0413\u0420\u041E\u041A", "PLAYER");
        add("lb.col.rank", "\u0417\u0412\u0410\u041D\u0418\u0415", "RANK");
        add("lb.col.points", "ELO", "ELO");
        // The loading text and the empty-board text are different keys. A caller can therefore
        // tell "no data yet" apart from "data arrived and is empty" on screen.
        add("lb.loading", "\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430...", "Loading...");
        add("lb.empty", "\u041F\u043E\u043A\u0430 \u043D\u0438\u043A\u043E\u0433\u043E \u0432 \u0442\u0430\u0431\u043B\u0438\u0446\u0435 \u043D\u0435\u0442", "Nobody on the board yet");
        // This is an all-caps label with no placeholder. The caller adds any position number
        // itself.
        add("lb.you", "\u0422\u0412\u041E\u042F \u041F\u041E\u0417\u0418\u0426\u0418\u042F", "YOUR POSITION");

        // Customization
        add("card.btn.customize", "\u041A\u0430\u0441\u0442\u043E\u043C\u0438\u0437\u0430\u0446\u0438\u044F", "Customize");

        // Market
        add("tab.market", "\u041C\u0410\u0420\u041A\u0415\u0422", "MARKET");
        // The market section titles reuse wording that also appears under other keys, such as
        // mode.cases and chip.keys. Each key is still its own map entry, so they can be reworded
        // separately.
        add("market.cases", "\u041A\u0415\u0419\u0421\u042B", "CASES");
        add("market.keys", "\u041A\u041B\u042E\u0427\u0418", "KEYS");
        // {0} is the owned count. For example, t("market.owned", 3) gives "Owned: 3" in English. A
        // count of zero gives "Owned: 0", because String.valueOf formats numbers as given.
        add("market.owned", "\u0412 \u043D\u0430\u043B\u0438\u0447\u0438\u0438: {0}", "Owned: {0}");
        add("market.buy", "\u041A\u0423\u041F\u0418\u0422\u042C", "BUY");

        // Shop results
        add("shop.bought", "\u041A\u0443\u043F\u043B\u0435\u043D\u043E", "Purchased");
        // These purchase error texts sit under the shop.err prefix. If a result code has no
        // matching key, t shows the key itself instead of failing.
        add("shop.err.funds", "\u041D\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0434\u0435\u043D\u0435\u0433", "Not enough money");
        add("shop.err.unknown", "\u041F\u0440\u0435\u0434\u043C\u0435\u0442 \u043D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u0435\u043D", "Item unavailable");
        add("shop.err.qty", "\u041D\u0435\u0432\u0435\u0440\u043D\u043E\u0435 \u043A\u043E\u043B\u0438\u0447\u0435\u0441\u0442\u0432\u043E", "Invalid amount");

        // Customization screen
        add("cust.pano", "\u041F\u0410\u041D\u041E\u0420\u0410\u041C\u0410", "PANORAMA");
        // These customization labels are plain strings without placeholders.
        add("cust.weapon", "\u041E\u0420\u0423\u0416\u0418\u0415", "WEAPON");
        add("cust.done", "\u0413\u041E\u0422\u041E\u0412\u041E", "DONE");
        // The default panorama name is the same in both slots. Like card.elo, the result does not
        // change with the language setting.
        add("pano.default", "Inferno", "Inferno");

        // Profile
        add("prof.none", "\u041F\u0440\u043E\u0444\u0438\u043B\u044C \u043D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u0435\u043D", "Profile unavailable");
        add("prof.online", "\u0412 \u0441\u0435\u0442\u0438", "Online");
        add("prof.offline", "\u041D\u0435 \u0432 \u0441\u0435\u0442\u0438", "Offline");
        // {0} is whatever the caller formats as the last-seen time. The table adds only the
        // prefix, so the time's own wording and format are not localized here.
        add("prof.lastseen", "\u0411\u044B\u043B \u0432 \u0441\u0435\u0442\u0438: {0}", "Last seen: {0}");
        // The "#" comes before the placeholder, so t("prof.place", 3) gives "Leaderboard place:
        // #3". The caller passes only the number.
        add("prof.place", "\u041C\u0435\u0441\u0442\u043E \u0432 \u0442\u0430\u0431\u043B\u0438\u0446\u0435: #{0}", "Leaderboard place: #{0}");
        add("prof.noplace", "\u041D\u0435\u0442 \u0432 \u0442\u0430\u0431\u043B\u0438\u0446\u0435 \u043B\u0438\u0434\u0435\u0440\u043E\u0432", "Not on the leaderboard");
        add("prof.stat.skins", "\u0421\u041A\u0418\u041D\u041E\u0412", "SKINS");
        add("prof.stat.unique", "\u0423\u041D\u0418\u041A\u0410\u041B\u042C\u041D\u042B\u0425", "UNIQUE");
        add("prof.stat.knives", "\u041D\u041E\u0416\u0415\u0419", "KNIVES");
        add("prof.stat.music", "MVP-\u041F\u0410\u041A", "MVP KIT");
        add("prof.rarity", "\u041A\u041E\u041B\u041B\u0415\u041A\u0426\u0418\u042F", "COLLECTION");
        // The rarity labels are numbered 0 to 3. A number outside that range, such as prof.r4, is
        // not in the map, so t returns the key "prof.r4" as the visible text.
        add("prof.r0", "\u0410\u0440\u043C\u0435\u0439\u0441\u043A\u043E\u0435", "Mil-Spec");
        add("prof.r1", "\u0417\u0430\u043F\u0440\u0435\u0449\u0451\u043D\u043D\u043E\u0435", "Restricted");
        add("prof.r2", "\u0417\u0430\u0441\u0435\u043A\u0440\u0435\u0447\u0435\u043D\u043D\u043E\u0435", "Classified");
        add("prof.r3", "\u0422\u0430\u0439\u043D\u043E\u0435", "Covert");
        // {0} is a start date, already formatted by the caller. The order of date parts is decided
        // outside this table.
        add("prof.since", "\u0412 \u0438\u0433\u0440\u0435 \u0441 {0}", "Playing since {0}");

        // Inventory modes
        add("mode.skins", "\u0421\u041A\u0418\u041D\u042B", "SKINS");
        // These inventory mode labels are all caps and have no placeholders.
        add("mode.cases", "\u041A\u0415\u0419\u0421\u042B", "CASES");
        add("mode.contracts", "\u041A\u041E\u041D\u0422\u0420\u0410\u041A\u0422\u042B", "CONTRACTS");
        add("mode.items", "\u041F\u0420\u0415\u0414\u041C\u0415\u0422\u042B", "ITEMS");

        // Inventory filters and chips
        add("inv.filters", "\u0424\u0418\u041B\u042C\u0422\u0420\u042B", "FILTERS");
        // These filter labels are short all-caps strings. The reset entry also has a mixed-case
        // counterpart, map.reset, under a different key.
        add("inv.f.type", "\u0422\u0418\u041F", "TYPE");
        add("inv.f.rarity", "\u0420\u0415\u0414\u041A\u041E\u0421\u0422\u042C", "RARITY");
        add("inv.f.gun", "\u041E\u0420\u0423\u0416\u0418\u0415", "WEAPON");
        add("inv.f.reset", "\u0421\u0411\u0420\u041E\u0421\u0418\u0422\u042C", "RESET");
        // {0} is the current filter value, shown after the colon. For example, t("inv.show",
        // "ALL") gives "SHOW: ALL". The argument could itself come from t, such as t("chip.all").
        add("inv.show", "\u041F\u041E\u041A\u0410\u0417\u0410\u0422\u042C: {0}", "SHOW: {0}");
        add("ctx.contract", "\u0412 \u043A\u043E\u043D\u0442\u0440\u0430\u043A\u0442", "To contract");
        add("trade.chip.cases", "\u041A\u0415\u0419\u0421\u042B", "CASES");
        // The empty-state texts for trading cases and the case-plus-key label have no
        // placeholders. They are separate from the inventory's own case keys.
        add("trade.empty.cases", "\u041D\u0435\u0442 \u043A\u0435\u0439\u0441\u043E\u0432 \u0434\u043B\u044F \u043E\u0431\u043C\u0435\u043D\u0430", "No cases to trade");
        add("trade.caseKey", "\u041A\u0435\u0439\u0441 + \u043A\u043B\u044E\u0447", "Case + key");
        add("ctx.open", "\u041E\u0442\u043A\u0440\u044B\u0442\u044C", "Open");
        add("ctx.contents", "\u0421\u043E\u0434\u0435\u0440\u0436\u0438\u043C\u043E\u0435", "Contents");
        add("chip.skins", "\u0421\u041A\u0418\u041D\u042B", "SKINS");
        add("chip.cases", "\u041A\u0415\u0419\u0421\u042B", "CASES");
        add("chip.keys", "\u041A\u041B\u042E\u0427\u0418", "KEYS");
        add("chip.music", "\u041C\u0423\u0417\u042B\u041A\u0410", "MUSIC");
        add("inv.music", "\u041C\u0443\u0437\u044B\u043A\u0430\u043B\u044C\u043D\u044B\u0439 \u043F\u0430\u043A", "Music kit");
        add("music.empty", "\u041C\u0443\u0437\u044B\u043A\u0430\u043B\u044C\u043D\u044B\u0445 \u043F\u0430\u043A\u043E\u0432 \u043F\u043E\u043A\u0430 \u043D\u0435\u0442", "No music kits yet");
        // Service medals
        add("chip.medals", "\u041C\u0415\u0414\u0410\u041B\u0418", "MEDALS");
        // ctx.equip and medal.equip hold the same texts, as do ctx.unequip and medal.unequip. They
        // are still four independent map entries, so rewording one leaves its twin unchanged.
        add("ctx.equip", "\u041D\u0430\u0434\u0435\u0442\u044C", "Equip");
        add("ctx.unequip", "\u0421\u043D\u044F\u0442\u044C", "Unequip");
        // {0} is appended after the medal name. For example, t("medal.service", 2) gives "Service
        // Medal 2".
        add("medal.service", "\u041C\u0435\u0434\u0430\u043B\u044C \u0437\u0430 \u0441\u043B\u0443\u0436\u0431\u0443 {0}", "Service Medal {0}");
        // The medal colors are numbered 1 to 6, not 0 to 5. A lookup for medal.c.0 or medal.c.7
        // misses the map and returns the raw key.
        add("medal.c.1", "\u0411\u0435\u043B\u0430\u044F", "White");
        add("medal.c.2", "\u0417\u0435\u043B\u0451\u043D\u0430\u044F", "Green");
        add("medal.c.3", "\u0421\u0438\u043D\u044F\u044F", "Blue");
        add("medal.c.4", "\u0424\u0438\u043E\u043B\u0435\u0442\u043E\u0432\u0430\u044F", "Purple");
        add("medal.c.5", "\u0420\u043E\u0437\u043E\u0432\u0430\u044F", "Pink");
        add("medal.c.6", "\u041A\u0440\u0430\u0441\u043D\u0430\u044F", "Red");
        add("medal.equip", "\u041D\u0430\u0434\u0435\u0442\u044C", "Equip");
        add("medal.unequip", "\u0421\u043D\u044F\u0442\u044C", "Unequip");

        // Service level
        add("svc.card", "\u0421\u043B\u0443\u0436\u0431\u0430 \u00B7 \u0443\u0440\u043E\u0432\u0435\u043D\u044C {0}", "Service \u00b7 level {0}");
        // This entry takes two arguments, in order: {0} is the current level and {1} is the top
        // level. For example, t("svc.level", 3, 10) gives "Level 3 of 10". If the arguments are
        // swapped, the text reads "Level 10 of 3".
        add("svc.level", "\u0423\u0440\u043E\u0432\u0435\u043D\u044C {0} \u0438\u0437 {1}", "Level {0} of {1}");
        add("svc.max", "\u041c\u0430\u043A\u0441\u0438\u043c\u0430\u043B\u044C\u043D\u044B\u0439 \u0443\u0440\u043E\u0432\u0435\u043D\u044C", "Maximum level");
        // {0} is whatever label the caller passes after the words.
        add("svc.medals", "\u041C\u0435\u0434\u0430\u043B\u0438 \u0437\u0430 \u0441\u043B\u0443\u0436\u0431\u0443 {0}", "Service medals {0}");
        // Service medal claiming
        add("svc.claim", "\u041F\u043E\u043B\u0443\u0447\u0438\u0442\u044C \u043C\u0435\u0434\u0430\u043B\u044C \u0437\u0430 \u0441\u043B\u0443\u0436\u0431\u0443", "Claim service medal");
        // The all-claimed and medal-received notices are plain strings without placeholders.
        add("svc.allclaimed", "\u0412\u0441\u0435 \u043C\u0435\u0434\u0430\u043B\u0438 \u044D\u0442\u043E\u0433\u043E \u0433\u043E\u0434\u0430 \u043F\u043E\u043B\u0443\u0447\u0435\u043D\u044B", "All medals of this year claimed");
        add("svc.got", "\u041F\u043E\u043B\u0443\u0447\u0435\u043D\u0430 \u043C\u0435\u0434\u0430\u043B\u044C \u0437\u0430 \u0441\u043B\u0443\u0436\u0431\u0443", "Service medal received");
        // End-of-match card
        add("eom.rank", "\u0420\u0430\u043D\u0433: {0}", "Rank: {0}");
        // {0} is the service level. For example, t("eom.service", 4) gives "Service: level 4".
        add("eom.service", "\u0421\u043B\u0443\u0436\u0431\u0430: \u0443\u0440\u043E\u0432\u0435\u043D\u044C {0}", "Service: level {0}");
        // {0} is the number of points. For example, t("eom.points", 25) gives "25 points". The
        // same wording is used for every count, so a count of 1 also gives "1 points".
        add("eom.points", "{0} \u043E\u0447\u043A\u043E\u0432", "{0} points");
        // {0} is the experience gained. For example, t("eom.xp", 120) gives "120 XP".
        add("eom.xp", "{0} \u0435\u0434. \u043E\u043F\u044B\u0442\u0430", "{0} XP");
        // Rank change banners
        add("eom.rankup", "\u041D\u043E\u0432\u043E\u0435 \u0437\u0432\u0430\u043D\u0438\u0435", "New rank");
        // The rank-up and rank-down banners are stand-alone strings. Which one to show is decided
        // by the caller.
        add("eom.rankdown", "\u0417\u0432\u0430\u043D\u0438\u0435 \u043F\u043E\u043D\u0438\u0436\u0435\u043D\u043E", "Rank lost");

        // Music toggles
        add("mus.menu", "\u041C\u0443\u0437\u044B\u043A\u0430 \u0432 \u043C\u0435\u043D\u044E", "Menu music");
        // These music toggle labels have no placeholders. The on and off words are separate keys,
        // so callers join a label and a state themselves.
        add("mus.start", "\u041C\u0443\u0437\u044B\u043A\u0430 \u0432\u043D\u0430\u0447\u0430\u043B\u0435 \u0440\u0430\u0443\u043D\u0434\u0430", "Round start music");
        add("mus.mvp", "MVP", "MVP");
        // The short state words mus.on and mus.off are separate from music.on and music.off, which
        // already contain the "Music:" prefix.
        add("mus.on", "\u0432\u043A\u043B", "on");
        add("mus.off", "\u0432\u044B\u043A\u043B", "off");

        // Settings tabs + minimap
        add("set.tab.sound", "\u0417\u0432\u0443\u043A", "Sound");
        // These settings tab names are plain strings.
        add("set.tab.scope", "\u0427\u0443\u0432\u0441\u0442\u0432\u0438\u0442\u0435\u043B\u044C\u043D\u043E\u0441\u0442\u044C", "Sensitivity");
        add("set.tab.map", "\u041C\u0438\u043D\u0438\u043A\u0430\u0440\u0442\u0430", "Minimap");
        add("map.size", "\u0420\u0430\u0437\u043C\u0435\u0440", "Size");
        add("map.opacity", "\u041F\u0440\u043E\u0437\u0440\u0430\u0447\u043D\u043E\u0441\u0442\u044C", "Opacity");
        add("map.zoom", "\u041C\u0430\u0441\u0448\u0442\u0430\u0431", "Zoom");
        add("map.death", "\u041A\u0440\u0435\u0441\u0442 \u0441\u043C\u0435\u0440\u0442\u0438", "Death mark");
        // The leading space is part of the stored text, so it can go straight after a number
        // without adding a gap. For example, "5" + t("map.sec") gives "5 s".
        add("map.sec", " \u0441", " s");
        add("map.corner", "\u0423\u0433\u043E\u043B \u044D\u043A\u0440\u0430\u043D\u0430", "Screen corner");
        // The four corner abbreviations are separate keys: tl, tr, bl and br. An unrecognized
        // corner code would show as its raw key.
        add("map.c.tl", "\u041B\u0412", "TL");
        add("map.c.tr", "\u041F\u0412", "TR");
        add("map.c.bl", "\u041B\u041D", "BL");
        add("map.c.br", "\u041F\u041D", "BR");
        add("map.reset", "\u0421\u0431\u0440\u043E\u0441\u0438\u0442\u044C", "Reset");
        // These toggle labels each sit under the map.t prefix and have no placeholders.
        add("map.t.enabled", "\u0420\u0430\u0434\u0430\u0440", "Radar");
        add("map.t.rotate", "\u0412\u0440\u0430\u0449\u0435\u043D\u0438\u0435", "Rotate");
        add("map.t.enemies", "\u0412\u0440\u0430\u0433\u0438", "Enemies");
        add("map.t.deaths", "\u041A\u0440\u0435\u0441\u0442\u044B", "Deaths");
        add("map.t.sites", "\u0422\u043E\u0447\u043A\u0438 A/B", "Sites A/B");
        add("map.t.label", "\u041D\u0430\u0434\u043F\u0438\u0441\u044C", "Label");

        // Music context menu
        add("ctx.listen", "\u0421\u043B\u0443\u0448\u0430\u0442\u044C MVP", "Listen to MVP");
        // Inventory
        add("inv.case", "\u041A\u0435\u0439\u0441", "Case");
        // Short item-type labels with no placeholders.
        add("inv.key", "\u041A\u043B\u044E\u0447", "Key");
        // {0} receives the sort name. For example, t("inv.sort", t("sort.1")) gives "Sort: RARITY"
        // in English.
        add("inv.sort", "\u0421\u043E\u0440\u0442\u0438\u0440\u043E\u0432\u043A\u0430: {0}", "Sort: {0}");
        // The sort names are numbered 0 to 2. A lookup for sort.3 is not in the map and shows
        // "sort.3".
        add("sort.0", "\u041D\u041E\u0412\u042B\u0415", "NEWEST");
        add("sort.1", "\u0420\u0415\u0414\u041A\u041E\u0421\u0422\u042C", "RARITY");
        add("sort.2", "\u041E\u0420\u0423\u0416\u0418\u0415", "WEAPON");
        // The all-caps rarity labels here are separate from the mixed-case prof.r0 to prof.r3
        // entries, even where the English wording matches.
        add("rar.milspec", "\u0410\u0420\u041C\u0415\u0419\u0421\u041A\u041E\u0415", "MIL-SPEC");
        add("rar.restricted", "\u0417\u0410\u041F\u0420\u0415\u0429\u0401\u041D\u041D\u041E\u0415", "RESTRICTED");
        add("rar.classified", "\u0417\u0410\u0421\u0415\u041A\u0420\u0415\u0427\u0415\u041D\u041D\u041E\u0415", "CLASSIFIED");
        add("rar.covert", "\u0422\u0410\u0419\u041D\u041E\u0415", "COVERT");

        // Contract
        add("contract.sign", "\u041F\u041E\u0414\u041F\u0418\u0421\u0410\u0422\u042C \u041A\u041E\u041D\u0422\u0420\u0410\u041A\u0422", "SIGN CONTRACT");
        // Contract labels and the no-skins notice have no placeholders.
        add("contract.knife", "\u041D\u043E\u0436", "Knife");
        add("contract.seal", "\u041A\u041E\u041D\u0422\u0420\u0410\u041A\u0422", "CONTRACT");
        add("contract.none", "\u0421\u043A\u0438\u043D\u043E\u0432 \u044D\u0442\u043E\u0439 \u0440\u0435\u0434\u043A\u043E\u0441\u0442\u0438 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442", "No skins of this rarity yet");
        // Contract errors
        add("contract.err.count", "\u041D\u0435\u0432\u0435\u0440\u043D\u043E\u0435 \u043A\u043E\u043B\u0438\u0447\u0435\u0441\u0442\u0432\u043E \u0441\u043A\u0438\u043D\u043E\u0432", "Wrong number of skins");
        // These contract error texts sit under contract.err. Each one is a fixed sentence, with no
        // detail filled in about which skin or count caused the error.
        add("contract.err.dup", "\u0421\u043A\u0438\u043D\u044B \u0432 \u043A\u043E\u043D\u0442\u0440\u0430\u043A\u0442\u0435 \u043F\u043E\u0432\u0442\u043E\u0440\u044F\u044E\u0442\u0441\u044F", "Duplicate skins in the contract");
        add("contract.err.unknown", "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u044B\u0439 \u0441\u043A\u0438\u043D", "Unknown skin");
        add("contract.err.rarity", "\u042D\u0442\u043E\u0442 \u0441\u043A\u0438\u043D \u043D\u0435\u043B\u044C\u0437\u044F \u0438\u0441\u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u044C \u0432 \u043A\u043E\u043D\u0442\u0440\u0430\u043A\u0442\u0435", "This skin can't be used in a contract");
        add("contract.err.mixed", "\u0412\u0441\u0435 \u0441\u043A\u0438\u043D\u044B \u0434\u043E\u043B\u0436\u043D\u044B \u0431\u044B\u0442\u044C \u043E\u0434\u043D\u043E\u0439 \u0440\u0435\u0434\u043A\u043E\u0441\u0442\u0438", "All skins must be of the same rarity");
        add("contract.err.noSkin", "\u0423 \u0442\u0435\u0431\u044F \u043D\u0435\u0442 \u043E\u0434\u043D\u043E\u0433\u043E \u0438\u0437 \u044D\u0442\u0438\u0445 \u0441\u043A\u0438\u043D\u043E\u0432", "You don't own one of these skins");
        add("contract.err.allKnives", "\u0423 \u0442\u0435\u0431\u044F \u0443\u0436\u0435 \u0435\u0441\u0442\u044C \u0432\u0441\u0435 \u043D\u043E\u0436\u0438", "You already own every knife");

        // Cases screen
        add("case.open", "\u041E\u0422\u041A\u0420\u042B\u0422\u042C", "OPEN");
        // The case.contents and case.contents.title keys hold the same texts. They are separate
        // entries, so changing one does not change the other.
        add("case.contents", "\u0421\u041E\u0414\u0415\u0420\u0416\u0418\u041C\u041E\u0415", "CONTENTS");
        // This entry takes two placeholders in order: {0} before the separator and {1} for the key
        // count. For example, t("case.vault", 4, 2) gives "Vault: 4 · keys 2". The separator is
        // written as a Unicode escape so the source stays ASCII.
        add("case.vault", "\u0425\u0440\u0430\u043D\u0438\u043B\u0438\u0449\u0435: {0} \u00B7 \u043A\u043B\u044E\u0447\u0435\u0439 {1}", "Vault: {0} \u00b7 keys {1}");
        add("case.inv", "\u0412 \u0438\u043D\u0432\u0435\u043D\u0442\u0430\u0440\u0435: {0} \u00B7 \u043A\u043B\u044E\u0447\u0435\u0439 {1}", "Inventory: {0} \u00b7 keys {1}");
        add("cases.empty", "\u041A\u0435\u0439\u0441\u043e\u0432 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442. \u041E\u043d\u0438 \u0432\u044B\u043F\u0430\u0434\u0430\u044E\u0442 \u0437\u0430 \u043F\u043E\u0431\u0435\u0434\u044B \u0432 \u043C\u0430\u0442\u0447\u0430\u0445.", "No cases yet. They drop for winning matches.");
        add("case.contents.title", "\u0421\u041E\u0414\u0415\u0420\u0416\u0418\u041C\u041E\u0415", "CONTENTS");
        add("case.contents.esc", "ESC - \u043D\u0430\u0437\u0430\u0434", "ESC - back");
        // The star escape appears at the start of both language slots, so the marker shows
        // whichever language is active.
        add("case.special", "\u2605 \u0420\u0435\u0434\u043A\u0438\u0439 \u043F\u0440\u0435\u0434\u043C\u0435\u0442", "\u2605 Rare special");
        add("cases.err.unknown", "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u044B\u0439 \u043A\u0435\u0439\u0441", "Unknown case");
        // The two slots here do not say the same thing. The Russian text also mentions an id in
        // cases.json, which the English text does not.
        add("cases.err.item", "\u041F\u0440\u0435\u0434\u043C\u0435\u0442 \u043A\u0435\u0439\u0441\u0430 \u043D\u0435 \u043D\u0430\u0439\u0434\u0435\u043D (\u043F\u0440\u043E\u0432\u0435\u0440\u044C id \u0432 cases.json)", "Case item not found");
        add("cases.err.none", "\u041D\u0435\u0442 \u043A\u0435\u0439\u0441\u0430", "No case");
        add("cases.err.nokey", "\u041D\u0435\u0442 \u043A\u043B\u044E\u0447\u0430 \u043A \u043A\u0435\u0439\u0441\u0443", "No key for this case");
        add("cases.err.space", "\u041D\u0435\u0442 \u043C\u0435\u0441\u0442\u0430 \u0432 \u0438\u043D\u0432\u0435\u043D\u0442\u0430\u0440\u0435", "Not enough inventory space");

        // Inspect screen
        add("inspect.title", "\u041E\u0441\u043C\u043E\u0442\u0440", "Inspect");
        // This hint is one literal split across two source lines. The arrow and dot escapes appear
        // in both languages, and the long runs of spaces around each separator are part of the
        // stored text.
        add("inspect.hint", "\u041B\u041A\u041C + \u0434\u0432\u0438\u0436\u0435\u043D\u0438\u0435 - \u0432\u0440\u0430\u0449\u0430\u0442\u044C   \u00b7   \u043A\u043E\u043B\u0435\u0441\u043E - \u043C\u0430\u0441\u0448\u0442\u0430\u0431   \u00b7   R - \u0441\u0431\u0440\u043E\u0441\u0438\u0442\u044C   \u00b7   \u2190 \u2192 - \u0444\u043E\u043D   \u00b7   Esc - \u043D\u0430\u0437\u0430\u0434",
                "LMB + drag - rotate   \u00b7   wheel - zoom   \u00b7   R - reset   \u00b7   \u2190 \u2192 - background   \u00b7   Esc - back");

        // Inventory
        add("inv.title", "\u0418\u043D\u0432\u0435\u043D\u0442\u0430\u0440\u044C", "Inventory");
        // The "all" chip and the default-skin name are plain strings without placeholders.
        add("chip.all", "\u0412\u0421\u0401", "ALL");
        add("skin.default", "\u0421\u0442\u0430\u043D\u0434\u0430\u0440\u0442\u043D\u044B\u0439", "Default");
        // The general empty message and the per-gun empty message are separate keys, so a caller
        // can tell an empty inventory apart from an empty filter result.
        add("inv.empty", "\u0421\u043A\u0438\u043D\u043E\u0432 \u043F\u043E\u043A\u0430 \u043D\u0435\u0442 - \u043E\u0442\u043A\u0440\u044B\u0432\u0430\u0439 \u043A\u0435\u0439\u0441\u044B, \u0438 \u043E\u043D\u0438 \u043F\u043E\u044F\u0432\u044F\u0442\u0441\u044F \u0437\u0434\u0435\u0441\u044C", "No skins yet - open cases and they will show up here");
        add("inv.emptyGun", "\u0421\u043A\u0438\u043D\u043E\u0432 \u0434\u043B\u044F \u044D\u0442\u043E\u0439 \u043F\u0443\u0448\u043A\u0438 \u043F\u043E\u043A\u0430 \u043D\u0435\u0442", "No skins for this gun yet");
        add("ctx.inspect", "\u041E\u0441\u043C\u043E\u0442\u0440\u0435\u0442\u044C", "Inspect");
        add("ctx.trade", "\u0412 \u043E\u0431\u043C\u0435\u043D", "Add to trade");

        // Knives
        add("knives.title", "\u041D\u043E\u0436\u0438", "Knives");
        // The trailing separator and space are part of the stored text, so the caller appends the
        // knife name directly. For example, t("knife.prefix") + name.
        add("knife.prefix", "\u041D\u043E\u0436 \u00B7 ", "Knife \u00b7 ");
        // The side labels are separate keys for the T side and the CT side.
        add("knife.side.t", "\u0417\u0410 T", "FOR T");
        add("knife.side.ct", "\u0417\u0410 CT", "FOR CT");

        // Wheel of Fortune
        add("wheel.win", "\u041A\u041E\u041B\u0415\u0421\u041E \u041F\u041E\u0411\u0415\u0414\u042B", "VICTORY WHEEL");
        // The win and loss wheel titles are separate keys. The skip and close hints that follow
        // are stand-alone strings.
        add("wheel.lose", "\u041A\u041E\u041B\u0415\u0421\u041E \u041F\u041E\u0420\u0410\u0416\u0415\u041D\u0418\u042F", "DEFEAT WHEEL");
        add("wheel.skip", "\u041D\u0430\u0436\u043C\u0438, \u0447\u0442\u043E\u0431\u044B \u043F\u0440\u043E\u043F\u0443\u0441\u0442\u0438\u0442\u044C", "Click to skip");
        add("wheel.close", "\u041D\u0430\u0436\u043C\u0438, \u0447\u0442\u043E\u0431\u044B \u0437\u0430\u043A\u0440\u044B\u0442\u044C", "Click to close");
        add("wheel.nothing", "\u041D\u0438\u0447\u0435\u0433\u043E", "Nothing");
        // The wheel texts have no placeholders, so any amount shown next to the balance label is
        // added by the caller.
        add("wheel.balance", "\u0411\u0430\u043B\u0430\u043D\u0441", "Balance");
        // There are three apply choices: T only, CT only, or both. Each is its own key.
        add("knife.apply.t", "\u041F\u0440\u0438\u043C\u0435\u043D\u0438\u0442\u044C \u0434\u043B\u044F T", "Apply for T");
        add("knife.apply.ct", "\u041F\u0440\u0438\u043C\u0435\u043D\u0438\u0442\u044C \u0434\u043B\u044F CT", "Apply for CT");
        add("knife.apply.both", "\u041F\u0440\u0438\u043C\u0435\u043D\u0438\u0442\u044C \u0434\u043B\u044F \u043E\u0431\u043E\u0438\u0445", "Apply for both");
        add("knife.base.t", "\u0411\u0430\u0437\u043E\u0432\u044B\u0439 \u043D\u043E\u0436 T", "Base T knife");
        add("knife.base.ct", "\u0411\u0430\u0437\u043E\u0432\u044B\u0439 \u043D\u043E\u0436 CT", "Base CT knife");
        // The base-knife and wrong-side notices are fixed sentences without placeholders.
        add("knife.base.nope", "\u0411\u0430\u0437\u043E\u0432\u044B\u0439 \u043D\u043E\u0436 \u043D\u0435\u043B\u044C\u0437\u044F \u043E\u0431\u043C\u0435\u043D\u044F\u0442\u044C", "Base knives can't be traded");
        add("knife.wrongside", "\u042D\u0442\u043E\u0442 \u043D\u043E\u0436 \u0442\u043E\u043B\u044C\u043A\u043E \u0437\u0430 \u0434\u0440\u0443\u0433\u0443\u044E \u0441\u0442\u043E\u0440\u043E\u043D\u0443", "This knife is for the other side only");
        add("knife.locked", "\u0417\u0410\u0411\u041B\u041E\u041A\u0418\u0420\u041E\u0412\u0410\u041D\u041E", "LOCKED");

        // Trade
        add("tab.trade", "\u041E\u0411\u041C\u0415\u041D", "TRADE");
        // The tab label, tab.trade, is all caps, while trade.title is mixed case. They are
        // separate entries.
        add("trade.title", "\u041E\u0431\u043C\u0435\u043D", "Trade");
        add("trade.players", "\u0418\u0413\u0420\u041E\u041A\u0418 \u041E\u041D\u041B\u0410\u0419\u041D", "PLAYERS ONLINE");
        add("trade.noPlayers", "\u0414\u0440\u0443\u0433\u0438\u0445 \u0438\u0433\u0440\u043E\u043A\u043E\u0432 \u0441\u0435\u0439\u0447\u0430\u0441 \u043D\u0435\u0442 \u043D\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435", "No other players online");
        add("trade.btn.request", "\u041E\u0411\u041C\u0415\u041D", "TRADE");
        add("trade.btn.sent", "\u041E\u0422\u041F\u0420\u0410\u0412\u041B\u0415\u041D\u041E", "SENT");
        add("trade.incoming.hdr", "\u0412\u0425\u041E\u0414\u042F\u0429\u0418\u0415 \u0417\u0410\u041F\u0420\u041E\u0421\u042B", "INCOMING REQUESTS");
        add("trade.outgoing.hdr", "\u0422\u0412\u041E\u0418 \u0417\u0410\u041F\u0420\u041E\u0421\u042B", "YOUR REQUESTS");
        add("trade.none", "\u041F\u043E\u043A\u0430 \u043D\u0435\u0442 \u0437\u0430\u043F\u0440\u043E\u0441\u043E\u0432", "No requests yet");
        add("trade.btn.accept", "\u041F\u0420\u0418\u041D\u042F\u0422\u042C", "ACCEPT");
        add("trade.btn.decline", "\u041E\u0422\u041A\u041B\u041E\u041D\u0418\u0422\u042C", "DECLINE");
        add("trade.btn.cancelReq", "\u041E\u0422\u041C\u0415\u041D\u0418\u0422\u042C", "CANCEL");
        add("trade.mine.hdr", "\u0422\u0412\u041E\u0418 \u041F\u0420\u0415\u0414\u041C\u0415\u0422\u042B", "YOUR ITEMS");
        // This takes two counts in order: {0} items offered and {1} the limit. For example,
        // t("trade.offer.give", 2, 5) gives "YOU GIVE (2/5)".
        add("trade.offer.give", "\u0422\u042B \u041E\u0422\u0414\u0410\u0401\u0428\u042C ({0}/{1})", "YOU GIVE ({0}/{1})");
        // This takes three arguments, with the partner name first. For example,
        // t("trade.offer.get", "P1", 1, 5) gives "YOU GET FROM P1 (1/5)". If only two arguments
        // are passed, the {2} placeholder is left in the text.
        add("trade.offer.get", "\u0422\u042B \u041F\u041E\u041B\u0423\u0427\u0410\u0415\u0428\u042C \u041E\u0422 {0} ({1}/{2})", "YOU GET FROM {0} ({1}/{2})");
        add("trade.chip.skins", "\u0421\u041A\u0418\u041D\u042B", "SKINS");
        add("trade.chip.music", "\u041C\u0423\u0417\u042B\u041A\u0410", "MUSIC");
        add("trade.music", "\u041C\u0443\u0437\u044B\u043A\u0430\u043B\u044C\u043D\u044B\u0439 \u043F\u0430\u043A", "Music kit");
        add("trade.empty.music", "\u041D\u0435\u0442 \u043C\u0443\u0437\u044B\u043A\u0430\u043B\u044C\u043D\u044B\u0445 \u043F\u0430\u043A\u043E\u0432 \u0434\u043B\u044F \u043E\u0431\u043C\u0435\u043D\u0430 (\u0431\u0430\u0437\u043E\u0432\u044B\u0439 \u043D\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u0451\u0442\u0441\u044F)", "No music kits to trade (the default one can't be traded)");
        add("trade.chip.knives", "\u041D\u041E\u0416\u0418", "KNIVES");
        add("trade.empty.skins", "\u041D\u0435\u0442 \u0441\u043A\u0438\u043D\u043E\u0432 \u0434\u043B\u044F \u043E\u0431\u043C\u0435\u043D\u0430", "No skins to trade");
        add("trade.empty.knives", "\u041D\u0435\u0442 \u043D\u043E\u0436\u0435\u0439 \u0434\u043B\u044F \u043E\u0431\u043C\u0435\u043D\u0430 (\u0440\u0430\u043D\u0433\u043E\u0432\u044B\u0435 \u043D\u0435 \u043F\u0435\u0440\u0435\u0434\u0430\u044E\u0442\u0441\u044F)", "No knives to trade (rank knives can't be traded)");
        add("trade.slot.hint", "\u0412\u044B\u0431\u0435\u0440\u0438 \u043F\u0440\u0435\u0434\u043C\u0435\u0442 \u0441\u043B\u0435\u0432\u0430", "Pick an item on the left");
        add("trade.slot.wait", "\u041F\u0430\u0440\u0442\u043D\u0451\u0440 \u0435\u0449\u0451 \u043D\u0438\u0447\u0435\u0433\u043E \u043D\u0435 \u043F\u0440\u0435\u0434\u043B\u043E\u0436\u0438\u043B", "Your partner hasn't offered anything yet");
        add("trade.offered", "\u0412 \u041F\u0420\u0415\u0414\u041B\u041E\u0416\u0415\u041D\u0418\u0418", "OFFERED");
        add("trade.confirm", "\u041F\u041E\u0414\u0422\u0412\u0415\u0420\u0414\u0418\u0422\u042C \u041E\u0411\u041C\u0415\u041D", "CONFIRM TRADE");
        add("trade.unconfirm", "\u041E\u0422\u041C\u0415\u041D\u0418\u0422\u042C \u041F\u041E\u0414\u0422\u0412\u0415\u0420\u0416\u0414\u0415\u041D\u0418\u0415", "WITHDRAW CONFIRMATION");
        add("trade.cancel", "\u041E\u0422\u041C\u0415\u041D\u0418\u0422\u042C \u041E\u0411\u041C\u0415\u041D", "CANCEL TRADE");
        add("trade.you", "\u0422\u042B", "YOU");
        // The check-mark escape comes after the word in both languages.
        add("trade.state.ready", "\u0413\u041E\u0422\u041E\u0412 \u2713", "READY \u2713");
        add("trade.state.wait", "\u0414\u0423\u041C\u0410\u0415\u0422...", "THINKING...");
        // {0} is the partner's name, placed at the start of the sentence. For example,
        // t("trade.hint.partnerReady", "P1") gives "P1 confirmed - check the offers and confirm
        // too".
        add("trade.hint.partnerReady", "{0} \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043B - \u043F\u0440\u043E\u0432\u0435\u0440\u044C \u043F\u0440\u0435\u0434\u043B\u043E\u0436\u0435\u043D\u0438\u044F \u0438 \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438 \u0442\u043E\u0436\u0435", "{0} confirmed - check the offers and confirm too");
        add("trade.hint.both", "\u041E\u0431\u043C\u0435\u043D \u043F\u0440\u043E\u0438\u0437\u043E\u0439\u0434\u0451\u0442, \u043A\u043E\u0433\u0434\u0430 \u043E\u0431\u0430 \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u044F\u0442. \u041B\u044E\u0431\u043E\u0435 \u0438\u0437\u043C\u0435\u043D\u0435\u043D\u0438\u0435 \u0441\u0431\u0440\u0430\u0441\u044B\u0432\u0430\u0435\u0442 \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438\u044F.", "The trade happens when both confirm. Any change resets the confirmations.");
        // trade.recap.title and trade.done hold the same texts under different keys.
        add("trade.recap.title", "\u041E\u0411\u041C\u0415\u041D \u0417\u0410\u0412\u0415\u0420\u0428\u0401\u041D", "TRADE COMPLETE");
        // {0} can be a list already built by the caller or the text of trade.recap.nothing. For
        // example, t("trade.recap.got", t("trade.recap.nothing")) gives "Received: nothing".
        add("trade.recap.got", "\u041F\u043E\u043B\u0443\u0447\u0435\u043D\u043E: {0}", "Received: {0}");
        add("trade.recap.gave", "\u041E\u0442\u0434\u0430\u043D\u043E: {0}", "Given: {0}");
        add("trade.recap.nothing", "\u043D\u0438\u0447\u0435\u0433\u043E", "nothing");

        // Trade notifications
        add("trade.sent", "\u0417\u0430\u043F\u0440\u043E\u0441 \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D: {0}", "Request sent to {0}");
        // Every one of these notifications except the two cancellation-by-timeout and self-cancel
        // texts puts a name in {0}. The position of {0} differs between the entries, so the caller
        // always passes the name first and lets the template place it.
        add("trade.incoming", "{0} \u043F\u0440\u0435\u0434\u043B\u0430\u0433\u0430\u0435\u0442 \u043E\u0431\u043C\u0435\u043D", "{0} wants to trade");
        add("trade.started", "\u041E\u0431\u043C\u0435\u043D \u0441 {0} \u043D\u0430\u0447\u0430\u0442", "Trade with {0} started");
        add("trade.declined", "{0} \u043E\u0442\u043A\u043B\u043E\u043D\u0438\u043B \u0437\u0430\u043F\u0440\u043E\u0441", "{0} declined the request");
        add("trade.partnerChanged", "{0} \u0438\u0437\u043C\u0435\u043D\u0438\u043B \u043F\u0440\u0435\u0434\u043B\u043E\u0436\u0435\u043D\u0438\u0435 - \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438\u044F \u0441\u0431\u0440\u043E\u0448\u0435\u043D\u044B", "{0} changed the offer - confirmations reset");
        add("trade.partnerConfirmed", "{0} \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u043B \u043E\u0431\u043C\u0435\u043D", "{0} confirmed the trade");
        add("trade.waiting", "\u0416\u0434\u0451\u043C \u043F\u043E\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043D\u0438\u044F: {0}", "Waiting for {0} to confirm");
        add("trade.done", "\u041E\u0411\u041C\u0415\u041D \u0417\u0410\u0412\u0415\u0420\u0428\u0401\u041D", "TRADE COMPLETE");
        add("trade.cancelledByYou", "\u041E\u0431\u043C\u0435\u043D \u043E\u0442\u043C\u0435\u043D\u0451\u043D", "Trade cancelled");
        add("trade.cancelledByThem", "{0} \u043E\u0442\u043C\u0435\u043D\u0438\u043B \u043E\u0431\u043C\u0435\u043D", "{0} cancelled the trade");
        add("trade.timeout", "\u041E\u0431\u043C\u0435\u043D \u043E\u0442\u043C\u0435\u043D\u0451\u043D: \u0434\u043E\u043B\u0433\u043E \u043D\u0435 \u0431\u044B\u043B\u043E \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0439", "Trade cancelled: no activity for too long");

        // Generic trade error
        add("trade.err.generic", "\u0427\u0442\u043E-\u0442\u043E \u043F\u043E\u0448\u043B\u043E \u043D\u0435 \u0442\u0430\u043A, \u043F\u043E\u043F\u0440\u043E\u0431\u0443\u0439 \u0435\u0449\u0451 \u0440\u0430\u0437", "Something went wrong, try again");

        // Trade errors
        add("trade.err.offline", "\u0418\u0433\u0440\u043E\u043A \u043D\u0435 \u0432 \u0441\u0435\u0442\u0438", "Player is offline");
        // The self-trade and in-session errors are fixed sentences. trade.err.busy, which follows,
        // takes the other player's name as {0}.
        add("trade.err.self", "\u041D\u0435\u043B\u044C\u0437\u044F \u0442\u043E\u0440\u0433\u043E\u0432\u0430\u0442\u044C \u0441 \u0441\u0430\u043C\u0438\u043C \u0441\u043E\u0431\u043E\u0439", "You can't trade with yourself");
        add("trade.err.inSession", "\u0421\u043D\u0430\u0447\u0430\u043B\u0430 \u0437\u0430\u0432\u0435\u0440\u0448\u0438 \u0442\u0435\u043A\u0443\u0449\u0438\u0439 \u043E\u0431\u043C\u0435\u043D", "Finish the current trade first");
        add("trade.err.busy", "{0} \u0441\u0435\u0439\u0447\u0430\u0441 \u0432 \u0434\u0440\u0443\u0433\u043E\u043C \u043E\u0431\u043C\u0435\u043D\u0435", "{0} is in another trade right now");
        add("trade.err.expired", "\u0417\u0430\u043F\u0440\u043E\u0441 \u0443\u0441\u0442\u0430\u0440\u0435\u043B", "The request has expired");
        add("trade.err.noSession", "\u041E\u0431\u043C\u0435\u043D \u0435\u0449\u0451 \u043D\u0435 \u043D\u0430\u0447\u0430\u0442: \u043E\u0442\u043F\u0440\u0430\u0432\u044C \u0437\u0430\u043F\u0440\u043E\u0441 \u0438\u0433\u0440\u043E\u043A\u0443 \u0432\u043E \u0432\u043A\u043B\u0430\u0434\u043A\u0435 \u041E\u0411\u041C\u0415\u041D", "No trade yet: send a request in the TRADE tab");
        // {0} is the offer item limit. For example, t("trade.err.full", 5) gives "An offer holds
        // at most 5 items".
        add("trade.err.full", "\u0412 \u043F\u0440\u0435\u0434\u043B\u043E\u0436\u0435\u043D\u0438\u0438 \u043D\u0435 \u0431\u043E\u043B\u044C\u0448\u0435 {0} \u043F\u0440\u0435\u0434\u043C\u0435\u0442\u043E\u0432", "An offer holds at most {0} items");
        add("trade.err.notOwned", "\u042D\u0442\u043E\u0442 \u043F\u0440\u0435\u0434\u043C\u0435\u0442 \u043D\u0435\u043B\u044C\u0437\u044F \u043E\u0431\u043C\u0435\u043D\u044F\u0442\u044C", "This item can't be traded");
        // {0} receives the item name or list that the caller reports the partner already has.
        add("trade.err.partnerHas", "\u0423 \u043F\u0430\u0440\u0442\u043D\u0451\u0440\u0430 \u0443\u0436\u0435 \u0435\u0441\u0442\u044C: {0}", "Your partner already has: {0}");
        add("trade.err.empty", "\u0414\u043E\u0431\u0430\u0432\u044C \u0445\u043E\u0442\u044F \u0431\u044B \u043E\u0434\u0438\u043D \u043F\u0440\u0435\u0434\u043C\u0435\u0442", "Add at least one item");
        // {0} names the item that was removed from the offer. The message states that the removal
        // has already happened, so it fits after the removal, not before it.
        add("trade.err.invalidItem", "\u041F\u0440\u0435\u0434\u043C\u0435\u0442 \u0431\u043E\u043B\u044C\u0448\u0435 \u043D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u0435\u043D \u0434\u043B\u044F \u043E\u0431\u043C\u0435\u043D\u0430 \u0438 \u0443\u0431\u0440\u0430\u043D: {0}", "Item is no longer tradeable and was removed: {0}");

        // Trade chat messages
        add("trade.chat.incoming", "[\u041E\u0431\u043C\u0435\u043D] {0} \u043F\u0440\u0435\u0434\u043B\u0430\u0433\u0430\u0435\u0442 \u043E\u0431\u043C\u0435\u043D.", "[Trade] {0} wants to trade.");
        // The bracketed prefix is part of the stored text in both languages, so chat lines carry
        // it without the caller adding it.
        add("trade.chat.started", "[\u041E\u0431\u043C\u0435\u043D] \u041E\u0431\u043C\u0435\u043D \u0441 {0} \u043D\u0430\u0447\u0430\u0442 - \u043E\u0442\u043A\u0440\u043E\u0439 \u043C\u0435\u043D\u044E, \u0432\u043A\u043B\u0430\u0434\u043A\u0430 \u041E\u0411\u041C\u0415\u041D.", "[Trade] Trade with {0} started - open the menu, TRADE tab.");

        // Upgrader
        add("upg.title", "\u0410\u043F\u0433\u0440\u0435\u0439\u0434\u0435\u0440", "Upgrader");
        // Upgrader hints and status strings have no placeholders, except upg.win and
        // upg.coinsLabel.
        add("upg.loading", "\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0434\u0430\u043D\u043D\u044B\u0445...", "Loading data...");
        add("upg.hint.stakeSkin", "\u0412\u044B\u0431\u0435\u0440\u0438 \u0441\u0432\u043E\u0439 \u0441\u043A\u0438\u043D \u0434\u043B\u044F \u0441\u0442\u0430\u0432\u043A\u0438", "Pick your skin to stake");
        add("upg.hint.targetSkin", "\u0412\u044B\u0431\u0435\u0440\u0438 \u0441\u043A\u0438\u043D, \u043A\u043E\u0442\u043E\u0440\u044B\u0439 \u0445\u043E\u0447\u0435\u0448\u044C \u043F\u043E\u043B\u0443\u0447\u0438\u0442\u044C", "Pick the skin you want to get");
        add("upg.hint.stakeKnife", "\u041F\u043E\u0441\u0442\u0430\u0432\u044C \u043C\u043E\u043D\u0435\u0442\u044B \u0438\u043B\u0438 \u0441\u0432\u043E\u0439 \u043D\u043E\u0436", "Stake coins or your own knife");
        add("upg.hint.targetKnife", "\u0412\u044B\u0431\u0435\u0440\u0438 \u043D\u043E\u0436, \u043A\u043E\u0442\u043E\u0440\u044B\u0439 \u0445\u043E\u0447\u0435\u0448\u044C \u043F\u043E\u043B\u0443\u0447\u0438\u0442\u044C", "Pick the knife you want to get");
        // The low-chance hint and upg.err.lowChance are separate entries, so their wording can
        // differ.
        add("upg.hint.lowChance", "\u0428\u0430\u043D\u0441 \u0441\u043B\u0438\u0448\u043A\u043E\u043C \u043C\u0430\u043B - \u0434\u043E\u0431\u0430\u0432\u044C \u0441\u0442\u0430\u0432\u043A\u0443 \u0438\u043B\u0438 \u0432\u044B\u0431\u0435\u0440\u0438 \u0446\u0435\u043B\u044C \u043F\u043E\u043F\u0440\u043E\u0449\u0435", "Chance is too low - raise the stake or pick an easier target");
        add("upg.noReply", "\u0421\u0435\u0440\u0432\u0435\u0440 \u043D\u0435 \u043E\u0442\u0432\u0435\u0442\u0438\u043B", "No response from the server");
        add("upg.mode.skins", "\u0421\u041A\u0418\u041D\u042B", "SKINS");
        add("upg.mode.knives", "\u041D\u041E\u0416\u0418", "KNIVES");
        add("upg.spin", "\u0410\u041F\u0413\u0420\u0415\u0419\u0414", "UPGRADE");
        add("upg.panel.stakeSkins", "\u0422\u0412\u041E\u0418 \u0421\u041A\u0418\u041D\u042B - \u0421\u0422\u0410\u0412\u041A\u0410", "YOUR SKINS - STAKE");
        add("upg.panel.stakeKnives", "\u0422\u0412\u041E\u0418 \u041D\u041E\u0416\u0418 - \u0421\u0422\u0410\u0412\u041A\u0410", "YOUR KNIVES - STAKE");
        add("upg.empty.skins", "\u0423 \u0442\u0435\u0431\u044F \u043F\u043E\u043A\u0430 \u043D\u0435\u0442 \u0441\u043A\u0438\u043D\u043E\u0432", "You have no skins yet");
        add("upg.empty.knives", "\u041D\u0435\u0442 \u043D\u043E\u0436\u0435\u0439 \u0434\u043B\u044F \u0441\u0442\u0430\u0432\u043A\u0438 (\u0440\u0430\u043D\u0433\u043E\u0432\u044B\u0435 \u0441\u0442\u0430\u0432\u0438\u0442\u044C \u043D\u0435\u043B\u044C\u0437\u044F)", "No knives to stake (rank knives can't be staked)");
        add("upg.panel.target", "\u0426\u0415\u041B\u042C - \u0427\u0422\u041E \u0425\u041E\u0427\u0415\u0428\u042C \u041F\u041E\u041B\u0423\u0427\u0418\u0422\u042C", "TARGET - WHAT YOU WANT");
        add("upg.empty.targets", "\u041D\u0435\u0442 \u0434\u043E\u0441\u0442\u0443\u043F\u043D\u044B\u0445 \u0446\u0435\u043B\u0435\u0439", "No targets available");
        add("upg.pickStake", "\u0412\u044B\u0431\u0435\u0440\u0438 \u0441\u0442\u0430\u0432\u043A\u0443", "Pick a stake");
        add("upg.coinsOnly", "\u0422\u043E\u043B\u044C\u043A\u043E \u043C\u043E\u043D\u0435\u0442\u044B", "Coins only");
        add("upg.value", "\u0426\u0435\u043D\u043D\u043E\u0441\u0442\u044C: ", "Value: ");
        add("upg.pickTarget", "\u0412\u044B\u0431\u0435\u0440\u0438 \u0446\u0435\u043B\u044C", "Pick a target");
        // {0} is the name of the item that was won. For example, t("upg.win", "X") gives "SUCCESS!
        // You got: X".
        add("upg.win", "\u0423\u0421\u041F\u0415\u0425! \u041F\u043E\u043B\u0443\u0447\u0435\u043D\u043E: {0}", "SUCCESS! You got: {0}");
        add("upg.lose", "\u041F\u0420\u041E\u0412\u0410\u041B - \u0441\u0442\u0430\u0432\u043A\u0430 \u043F\u043E\u0442\u0435\u0440\u044F\u043D\u0430", "FAILED - stake lost");
        add("upg.spinning", "\u041A\u0440\u0443\u0442\u0438\u043C...", "Spinning...");
        add("upg.ready", "\u0413\u043E\u0442\u043E\u0432\u043E - \u0436\u043C\u0438 \u0410\u041F\u0413\u0420\u0415\u0419\u0414", "Ready - press UPGRADE");
        // {0} is the staked coins and {1} is the balance, with two literal spaces between them.
        // For example, t("upg.coinsLabel", 100, 750) gives "COINS: 100  (balance 750)".
        add("upg.coinsLabel", "\u041C\u041E\u041D\u0415\u0422\u042B: {0}  (\u0431\u0430\u043B\u0430\u043D\u0441 {1})", "COINS: {0}  (balance {1})");
        // The chance tiers are numbered 0 to 4, from lowest to highest. A tier outside that range
        // shows as its raw key, such as "wheel.tier5".
        add("wheel.tier0", "\u043E\u0447\u0435\u043D\u044C \u043D\u0438\u0437\u043A\u0438\u0439 \u0448\u0430\u043D\u0441", "very low chance");
        add("wheel.tier1", "\u043D\u0438\u0437\u043A\u0438\u0439 \u0448\u0430\u043D\u0441", "low chance");
        add("wheel.tier2", "\u0441\u0440\u0435\u0434\u043D\u0438\u0439 \u0448\u0430\u043D\u0441", "medium chance");
        add("wheel.tier3", "\u0432\u044B\u0441\u043E\u043A\u0438\u0439 \u0448\u0430\u043D\u0441", "high chance");
        add("wheel.tier4", "\u043E\u0447\u0435\u043D\u044C \u0432\u044B\u0441\u043E\u043A\u0438\u0439 \u0448\u0430\u043D\u0441", "very high chance");
        // These upgrader error texts sit under upg.err. None of them has a placeholder.
        add("upg.err.cooldown", "\u041F\u043E\u0434\u043E\u0436\u0434\u0438 \u043E\u043A\u043E\u043D\u0447\u0430\u043D\u0438\u044F \u043F\u0440\u043E\u043A\u0440\u0443\u0442\u043A\u0438", "Wait for the spin to finish");
        add("upg.err.unknownSkin", "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u044B\u0439 \u0441\u043A\u0438\u043D", "Unknown skin");
        add("upg.err.noSkin", "\u0423 \u0442\u0435\u0431\u044F \u043D\u0435\u0442 \u044D\u0442\u043E\u0433\u043E \u0441\u043A\u0438\u043D\u0430", "You don't own this skin");
        add("upg.err.haveSkin", "\u042D\u0442\u043E\u0442 \u0441\u043A\u0438\u043D \u0443 \u0442\u0435\u0431\u044F \u0443\u0436\u0435 \u0435\u0441\u0442\u044C", "You already own this skin");
        add("upg.err.hiddenSkin", "\u042D\u0442\u043E\u0442 \u0441\u043A\u0438\u043D \u043F\u043E\u043A\u0430 \u043D\u0435\u0434\u043E\u0441\u0442\u0443\u043F\u0435\u043D", "This skin is not available yet");
        add("upg.err.targetLower", "\u0426\u0435\u043B\u044C \u0434\u043E\u043B\u0436\u043D\u0430 \u0431\u044B\u0442\u044C \u0446\u0435\u043D\u043D\u0435\u0435 \u0441\u0442\u0430\u0432\u043A\u0438", "The target must be worth more than the stake");
        add("upg.err.lowChance", "\u0428\u0430\u043D\u0441 \u0441\u043B\u0438\u0448\u043A\u043E\u043C \u043C\u0430\u043B", "Chance is too low");
        add("upg.err.coins", "\u041D\u0435\u0434\u043E\u0441\u0442\u0430\u0442\u043E\u0447\u043D\u043E \u043C\u043E\u043D\u0435\u0442", "Not enough coins");
        add("upg.err.unknownKnife", "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u044B\u0439 \u043D\u043E\u0436", "Unknown knife");
        add("upg.err.haveKnife", "\u042D\u0442\u043E\u0442 \u043D\u043E\u0436 \u0443 \u0442\u0435\u0431\u044F \u0443\u0436\u0435 \u0435\u0441\u0442\u044C", "You already own this knife");
        add("upg.err.knifeStake", "\u042D\u0442\u043E\u0442 \u043D\u043E\u0436 \u043D\u0435\u043B\u044C\u0437\u044F \u043F\u043E\u0441\u0442\u0430\u0432\u0438\u0442\u044C", "This knife can't be staked");
        add("upg.err.noStake", "\u041F\u043E\u0441\u0442\u0430\u0432\u044C \u043C\u043E\u043D\u0435\u0442\u044B \u0438\u043B\u0438 \u043D\u043E\u0436", "Stake coins or a knife");
        add("upg.err.mode", "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u044B\u0439 \u0440\u0435\u0436\u0438\u043C", "Unknown mode");
        // The loading-stage texts end with an ellipsis escape, not three dots. The ready text has
        // no ellipsis.
        add("ld.sync", "\u0421\u0438\u043D\u0445\u0440\u043E\u043D\u0438\u0437\u0430\u0446\u0438\u044F \u0434\u0430\u043D\u043D\u044B\u0445\u2026", "Syncing data\u2026");
        add("ld.models", "\u041F\u043E\u0434\u0433\u043E\u0442\u043E\u0432\u043A\u0430 \u043C\u043E\u0434\u0435\u043B\u0435\u0439 \u043E\u0440\u0443\u0436\u0438\u044F\u2026", "Preparing weapon models\u2026");
        add("ld.ready", "\u0413\u043E\u0442\u043E\u0432\u043E", "Ready");
        // The em-dash escape separates the key name from the action in both languages.
        add("ld.skip", "\u041F\u0440\u043E\u0431\u0435\u043B \u2014 \u043F\u0440\u043E\u043F\u0443\u0441\u0442\u0438\u0442\u044C", "Space \u2014 skip");

        // What's new (changelog)
        add("cl.title", "\u0427\u0442\u043E \u043D\u043E\u0432\u043E\u0433\u043E", "What's new");
        // The changelog tag labels are all caps and have no placeholders.
        add("cl.tag.new", "\u041D\u041E\u0412\u041E\u0415", "NEW");
        add("cl.tag.fix", "\u0418\u0421\u041F\u0420\u0410\u0412\u041B\u0415\u041D\u041E", "FIX");
        add("cl.tag.change", "\u0418\u0417\u041C\u0415\u041D\u0415\u041D\u041E", "CHANGED");
        add("cl.tag.removed", "\u0423\u0411\u0420\u0410\u041D\u041E", "REMOVED");
        add("cl.tag.balance", "\u0411\u0410\u041B\u0410\u041D\u0421", "BALANCE");
        add("cl.tag.soon", "\u0421\u041A\u041E\u0420\u041E", "SOON");

        // Changelog editor
        add("ced.title", "\u0420\u0435\u0434\u0430\u043A\u0442\u043E\u0440 changelog", "Changelog editor");
        // These editor labels are plain strings.
        add("ced.ver", "\u0412\u0435\u0440\u0441\u0438\u044F", "Version");
        add("ced.date", "\u0414\u0430\u0442\u0430", "Date");
        // The RU and EN markers inside these labels are fixed text in both language slots, because
        // they name which field is being edited, not the display language.
        add("ced.title.ru", "\u041D\u0430\u0437\u0432\u0430\u043D\u0438\u0435 (RU)", "Title (RU)");
        add("ced.title.en", "\u041D\u0430\u0437\u0432\u0430\u043D\u0438\u0435 (EN)", "Title (EN)");
        add("ced.img.w", "\u0428\u0438\u0440\u0438\u043D\u0430", "Width");
        add("ced.img.h", "\u0412\u044B\u0441\u043E\u0442\u0430", "Height");
        add("ced.img.cap", "\u041F\u043E\u0434\u043F\u0438\u0441\u044C", "Caption");
        // The step sizes of 5% and 10 px are only stated in this text. Nothing in this table sets
        // them.
        add("ced.img.step", "\u0428\u0438\u0440\u0435 / \u0443\u0436\u0435 (\u0448\u0430\u0433 5% \u0438\u043B\u0438 10 px)", "Wider / narrower (5% or 10 px)");
        add("ced.img.multi", "\u041D\u0435\u0441\u043A\u043E\u043B\u044C\u043A\u043E \u043A\u0430\u0440\u0442\u0438\u043D\u043E\u043A \u0432 \u0441\u0442\u0440\u043E\u043A\u0435: \u043F\u0440\u0430\u0432\u044C \u0442\u0435\u043A\u0441\u0442 \u0441\u0442\u0440\u043E\u043A\u0438", "Several images in a row: edit the line text");
        add("ced.align.left", "\u0421\u043B\u0435\u0432\u0430", "Left");
        add("ced.align.center", "\u041F\u043E \u0446\u0435\u043D\u0442\u0440\u0443", "Center");
        add("ced.align.right", "\u0421\u043F\u0440\u0430\u0432\u0430", "Right");
        // The keyboard shortcuts named here appear the same way in both languages. Handling the
        // keys is done elsewhere, so changing a binding means updating this text by hand.
        add("ced.bold", "\u0416\u0438\u0440\u043D\u044B\u0439 (Ctrl+B)", "Bold (Ctrl+B)");
        add("ced.italic", "\u041A\u0443\u0440\u0441\u0438\u0432 (Ctrl+I)", "Italic (Ctrl+I)");
        add("ced.under", "\u041F\u043E\u0434\u0447\u0451\u0440\u043A\u043D\u0443\u0442\u044B\u0439 (Ctrl+U)", "Underline (Ctrl+U)");
        add("ced.strike", "\u0417\u0430\u0447\u0451\u0440\u043A\u043D\u0443\u0442\u044B\u0439", "Strikethrough");
        add("ced.color", "\u0426\u0432\u0435\u0442 \u0442\u0435\u043A\u0441\u0442\u0430 (\u0432\u044B\u0434\u0435\u043B\u0438 \u0442\u0435\u043A\u0441\u0442)", "Text color (select text first)");
        add("ced.h1", "\u041A\u0440\u0443\u043F\u043D\u044B\u0439 \u0437\u0430\u0433\u043E\u043B\u043E\u0432\u043E\u043A", "Large heading");
        add("ced.h2", "\u041F\u043E\u0434\u0437\u0430\u0433\u043E\u043B\u043E\u0432\u043E\u043A", "Subheading");
        add("ced.bullet", "\u041F\u0443\u043D\u043A\u0442 \u0441\u043F\u0438\u0441\u043A\u0430", "List item");
        add("ced.sub", "\u0412\u043B\u043E\u0436\u0435\u043D\u043D\u044B\u0439 \u043F\u0443\u043D\u043A\u0442", "Nested item");
        add("ced.note", "\u0417\u0430\u043C\u0435\u0442\u043A\u0430", "Note");
        add("ced.divider", "\u0420\u0430\u0437\u0434\u0435\u043B\u0438\u0442\u0435\u043B\u044C", "Divider");
        add("ced.image", "\u041A\u0430\u0440\u0442\u0438\u043D\u043A\u0430", "Image");
        add("ced.tag", "\u041C\u0435\u0442\u043A\u0430 \u043F\u0443\u043D\u043A\u0442\u0430 (\u043F\u043E\u0432\u0442\u043E\u0440\u043D\u044B\u0439 \u043A\u043B\u0438\u043A \u0441\u043D\u0438\u043C\u0430\u0435\u0442)", "Item label (click again to remove)");
        add("ced.saved", "\u0421\u043E\u0445\u0440\u0430\u043D\u0435\u043D\u043E", "Saved");
        // {0} is the error detail given by the caller. For example, t("ced.err.save", "disk full")
        // gives "Could not save: disk full".
        add("ced.err.save", "\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u0441\u043E\u0445\u0440\u0430\u043D\u0438\u0442\u044C: {0}", "Could not save: {0}");
        // The confirm text tells the user to click a second time. The click counting is not done
        // here, only the wording.
        add("ced.del.confirm", "\u041D\u0430\u0436\u043C\u0438 \u0435\u0449\u0451 \u0440\u0430\u0437, \u0447\u0442\u043E\u0431\u044B \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u0432\u0435\u0440\u0441\u0438\u044E", "Click again to delete the version");
        add("ced.del", "\u0423\u0434\u0430\u043B\u0438\u0442\u044C \u0432\u0435\u0440\u0441\u0438\u044E", "Delete version");
        add("ced.new", "\u041D\u043E\u0432\u0430\u044F \u0432\u0435\u0440\u0441\u0438\u044F", "New version");
        add("ced.newer", "\u041D\u043E\u0432\u0435\u0435", "Newer");
        add("ced.older", "\u0421\u0442\u0430\u0440\u0435\u0435", "Older");
        add("ced.close", "\u0421\u043E\u0445\u0440\u0430\u043D\u0438\u0442\u044C \u0438 \u0432\u044B\u0439\u0442\u0438 (Esc)", "Save and close (Esc)");
        add("ced.save", "\u0421\u043E\u0445\u0440\u0430\u043D\u0438\u0442\u044C (Ctrl+S)", "Save (Ctrl+S)");
        add("ced.folder", "\u041F\u0430\u043F\u043A\u0430 \u0441 \u043A\u0430\u0440\u0442\u0438\u043D\u043A\u0430\u043C\u0438", "Images folder");
        add("ced.drop", "\u041F\u0435\u0440\u0435\u0442\u0430\u0449\u0438 PNG \u0432 \u043E\u043A\u043D\u043E \u0438\u0433\u0440\u044B", "Drop a PNG into the game window");
        // {0} is the number of images added. For example, t("ced.drop.ok", 2) gives "Images added:
        // 2".
        add("ced.drop.ok", "\u041A\u0430\u0440\u0442\u0438\u043D\u043E\u043A \u0434\u043E\u0431\u0430\u0432\u043B\u0435\u043D\u043E: {0}", "Images added: {0}");
        add("ced.drop.none", "\u041D\u0443\u0436\u043D\u044B \u0444\u0430\u0439\u043B\u044B PNG", "PNG files only");
        add("ced.pick.empty", "\u0412 \u043F\u0430\u043F\u043A\u0435 \u043F\u043E\u043A\u0430 \u043D\u0435\u0442 \u043A\u0430\u0440\u0442\u0438\u043D\u043E\u043A", "No images in the folder yet");
        // The shortcut list is one string per language, and the English text uses colons where the
        // Russian one uses dashes.
        add("ced.hint", "Enter - \u043D\u043E\u0432\u0430\u044F \u0441\u0442\u0440\u043E\u043A\u0430, Alt+\u0441\u0442\u0440\u0435\u043B\u043A\u0438 - \u043F\u0435\u0440\u0435\u0441\u0442\u0430\u0432\u0438\u0442\u044C, Ctrl+Delete - \u0443\u0434\u0430\u043B\u0438\u0442\u044C \u0441\u0442\u0440\u043E\u043A\u0443", "Enter: new line, Alt+arrows: move, Ctrl+Delete: delete line");
        add("ced.up", "\u0421\u0442\u0440\u043E\u043A\u0443 \u0432\u044B\u0448\u0435", "Move up");
        add("ced.down", "\u0421\u0442\u0440\u043E\u043A\u0443 \u043D\u0438\u0436\u0435", "Move down");
        add("ced.delline", "\u0423\u0434\u0430\u043B\u0438\u0442\u044C \u0441\u0442\u0440\u043E\u043A\u0443", "Delete line");
        add("ced.preview", "\u0422\u0430\u043A \u0443\u0432\u0438\u0434\u0438\u0442 \u0438\u0433\u0440\u043E\u043A", "What players will see");
        // The "{/}" in this text is not a placeholder. t only replaces "{" followed by an argument
        // index and "}", so "{/}" is shown exactly as written.
        add("ced.color.reset", "\u0421\u0431\u0440\u043E\u0441\u0438\u0442\u044C \u0446\u0432\u0435\u0442 ({/})", "Reset color ({/})");
        // The #RRGGBB format in this text is a hint only. Parsing and checking the color happen
        // outside this table.
        add("ced.color.bad", "\u0426\u0432\u0435\u0442 \u0432 \u0444\u043E\u0440\u043C\u0430\u0442\u0435 #RRGGBB", "Color as #RRGGBB");
    }

    /**
     * Stores the pair in Russian, English order, which matches the indexes t reads. If the same
     * key is added twice, HashMap.put keeps only the later pair. A new array is created for each
     * key, so entries never share an array.
     */
    private static void add(String key, String ru, String en) {
        TRANSLATIONS.put(key, new String[] {ru, en});
    }

    /**
     * The private constructor stops instances from being created. The class is used only through
     * its static methods.
     */
    private CsLang() {}

    /**
     * Returns true when the Russian text should be used. It reads the language code from the
     * chained calls every time it is invoked. Nothing is cached, so a change of language takes
     * effect on the next call.
     */
    public static boolean russian() {
        // Follows the in-game language setting, not the OS locale
        String code = Minecraft.m_91087_().m_91102_().m_264236_();
        // A null code leads to English.
        if (code == null) {
            return false;
        }
        // Locale.ROOT makes the lowercasing the same whatever the default locale is. Without it, a
        // locale such as Turkish could change how letters like "I" are lowercased and break the
        // prefix checks.
        code = code.toLowerCase(Locale.ROOT);
        // Only the start of the code is checked. For example, "ru_ru" and "uk_ua" both return
        // true, while "en_us" and "de_de" return false and lead to English.
        return code.startsWith("ru") || code.startsWith("uk");
    }

    /**
     * Looks up the key, picks the Russian or English text, and then replaces {0}, {1} and so on
     * with the arguments in index order. Calling it with no arguments returns the stored text
     * unchanged.
     */
    public static String t(String key, Object... args) {
        // The map is not changed after class loading, so this is a plain read.
        String[] v = TRANSLATIONS.get(key);
        // If the key is missing, the key itself is returned, and any arguments are not applied to
        // it. For example, t("nope", 5) gives "nope".
        if (v == null) {
            return key; // unknown key: show it rather than crash
        }
        // russian is called once for each t call, so a single string is never made from both
        // languages.
        String s = russian() ? v[0] : v[1];
        // String.replace swaps every occurrence, so a template that uses {0} twice gets both
        // filled. Replacement runs in order from index 0 upward. If an earlier argument's text
        // contains a later placeholder such as "{1}", that text is replaced by the later argument
        // in the next pass. Arguments with no matching placeholder are ignored, and placeholders
        // with no argument stay as literal text.
        for (int i = 0; i < args.length; i++) {
            // String.valueOf formats each argument, so numbers are written as Java prints them and
            // a null argument becomes the text "null".
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        // The returned string is the stored text when no placeholder matched, or a new string when
        // at least one replacement was made.
        return s;
    }
}
