/*
 * Tracks how many cases and keys each player holds, both as counts in stored player data (the
 * "vault") and as kubejs items in the 36 main inventory slots, and runs a timed opening session.
 * Vault reads take the largest value across CsPlayerData.roots, and writes go to the main root
 * plus the Forge persistent data. open moves a case (and a key if needed) into the inventory,
 * records a Session in memory and in player data, and onServerTick steps it through use,
 * wait-for-menu and wait-for-close. Each finish path (tick, lifetime cap, logout, death, or a
 * saved session found at login) goes through end, which restores the slot and returns unused
 * items. send pushes per-case counts to the client.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsCaseCatalog;
import com.daltafen.csmenu.network.CasesDataPacket;
import com.daltafen.csmenu.network.CsNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsCaseVault {

    private static final String CASES_TAG = "csVaultCases";
    private static final String KEYS_TAG = "csVaultKeys";
    /**
     * Loops run over indexes 0 to 35 only, so items at higher inventory indexes are not counted or
     * removed.
     */
    private static final int INV_SLOTS = 36;

    private CsCaseVault() {
    }

    /**
     * Keeps the largest count across every root, so a value present in just one root still counts.
     * A root without the compound, or an absent id, contributes 0. For example, roots holding 3
     * and 5 give 5.
     */
    private static int vault(ServerPlayer player, String tag, String id) {
        int best = 0;
        for (CompoundTag root : CsPlayerData.roots(player)) {
            if (root.m_128425_(tag, Tag.TAG_COMPOUND)) {
                best = Math.max(best, root.m_128469_(tag).m_128451_(id));
            }
        }
        return best;
    }

    private static void write(CompoundTag root, String tag, String id, int v) {
        // The compound is put back after the write so a freshly created one gets attached to the
        // root.
        CompoundTag c = root.m_128425_(tag, Tag.TAG_COMPOUND) ? root.m_128469_(tag) : new CompoundTag();
        c.m_128405_(id, v);
        root.m_128365_(tag, c);
    }

    private static void setVault(ServerPlayer player, String tag, String id, int value) {
        // Clamping at 0 means subtracting more than is stored leaves 0, not a negative count. Only
        // the main root and the Forge data are written, the latter only when it is a different
        // object.
        int v = Math.max(0, value);
        CompoundTag main = CsPlayerData.mainRoot(player);
        write(main, tag, id, v);
        CompoundTag forge = player.getPersistentData();
        if (forge != main) {
            write(forge, tag, id, v);
        }
    }

    private static Item item(String caseId, String suffix) {
        // A missing entry, or one equal to the Items constant checked here, yields null, and
        // callers then treat the case as having no item of that kind.
        Item found = ForgeRegistries.ITEMS.getValue(new ResourceLocation("kubejs", caseId + suffix));
        return found == null || found == Items.f_41852_ ? null : found;
    }

    /**
     * Sums stack sizes of every matching stack in the main slots.
     */
    private static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < INV_SLOTS; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(item)) {
                n += stack.m_41613_();
            }
        }
        return n;
    }

    private static int freeSlots(Inventory inv) {
        int n = 0;
        for (int i = 0; i < INV_SLOTS; i++) {
            if (inv.m_8020_(i).m_41619_()) {
                n++;
            }
        }
        return n;
    }

    public static boolean busy(ServerPlayer player) {
        // True from open until end removes the player's entry.
        return SESSIONS.containsKey(player.m_20148_());
    }

    public static int caseTotal(ServerPlayer player, String caseId) {
        Item caseItem = item(caseId, "_case");
        // Vault count plus inventory count, with the inventory part 0 when no case item is
        // registered.
        return vault(player, CASES_TAG, caseId) + (caseItem == null ? 0 : count(player.m_150109_(), caseItem));
    }

    public static int keyTotal(ServerPlayer player, String caseId) {
        if (CsCaseCatalog.keyless(caseId)) {
            // Keyless cases report a large fixed number, so the minimum in caseSets is set by the
            // case total alone.
            return 1_073_741_823;
        }
        Item keyItem = item(caseId, "_key");
        return vault(player, KEYS_TAG, caseId) + (keyItem == null ? 0 : count(player.m_150109_(), keyItem));
    }

    public static int caseSets(ServerPlayer player, String caseId) {
        // Number of case-and-key pairs available, e.g. 4 cases and 2 keys give 2.
        return Math.min(caseTotal(player, caseId), keyTotal(player, caseId));
    }

    /**
     * Shrinks matching stacks in slot order until max items are taken, and replaces a stack that
     * reaches zero with the empty stack. Returns how many were actually removed, which can be less
     * than max.
     */
    private static int removeItems(Inventory inv, Item item, int max) {
        int removed = 0;
        for (int i = 0; i < INV_SLOTS && removed < max; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(item)) {
                int take = Math.min(stack.m_41613_(), max - removed);
                stack.m_41774_(take);
                removed += take;
                if (stack.m_41619_()) {
                    inv.m_6836_(i, ItemStack.f_41583_);
                }
            }
        }
        return removed;
    }

    private static int removeBoxes(ServerPlayer player, String tag, String suffix, String id, int n) {
        // Takes from the vault first and from the inventory only for the remainder. Example: vault
        // 2 and n 5 set the vault to 0, then take up to 3 items, returning 2 plus whatever was
        // found.
        int v = vault(player, tag, id);
        int fromVault = Math.min(v, n);
        if (fromVault > 0) {
            setVault(player, tag, id, v - fromVault);
        }
        int left = n - fromVault;
        Item it = item(id, suffix);
        int fromInv = left > 0 && it != null ? removeItems(player.m_150109_(), it, left) : 0;
        return fromVault + fromInv;
    }

    public static boolean takeCase(ServerPlayer player, String caseId) {
        return removeBoxes(player, CASES_TAG, "_case", caseId, 1) > 0;
    }

    public static boolean takeKey(ServerPlayer player, String caseId) {
        // Keyless cases succeed without touching any storage.
        return CsCaseCatalog.keyless(caseId) || removeBoxes(player, KEYS_TAG, "_key", caseId, 1) > 0;
    }

    public static void giveCase(ServerPlayer player, String caseId) {
        // Unlike addCases, no update is sent to the client here.
        setVault(player, CASES_TAG, caseId, vault(player, CASES_TAG, caseId) + 1);
    }

    public static void giveKey(ServerPlayer player, String caseId) {
        if (!CsCaseCatalog.keyless(caseId)) {
            setVault(player, KEYS_TAG, caseId, vault(player, KEYS_TAG, caseId) + 1);
        }
    }

    public static void addCases(ServerPlayer player, String caseId, int n) {
        // n is not checked, and a negative n lowers the count down to the 0 floor in setVault.
        setVault(player, CASES_TAG, caseId, vault(player, CASES_TAG, caseId) + n);
        send(player, "", true);
    }

    public static void addKeys(ServerPlayer player, String caseId, int n) {
        setVault(player, KEYS_TAG, caseId, vault(player, KEYS_TAG, caseId) + n);
        send(player, "", true);
    }

    public static int removeCases(ServerPlayer player, String caseId, int n) {
        // Returns the amount really removed and then refreshes the client counts.
        int r = removeBoxes(player, CASES_TAG, "_case", caseId, n);
        send(player, "", true);
        return r;
    }

    public static int removeKeys(ServerPlayer player, String caseId, int n) {
        int r = removeBoxes(player, KEYS_TAG, "_key", caseId, n);
        send(player, "", true);
        return r;
    }

    public static int clearBoxes(ServerPlayer player) {
        int total = 0;
        for (CsCaseCatalog.Case caseEntry : CsCaseCatalog.CASES) {
            // Integer.MAX_VALUE empties both vault and inventory for each catalog case. Ids not in
            // the catalog are left alone.
            total += removeBoxes(player, CASES_TAG, "_case", caseEntry.id(), Integer.MAX_VALUE);
            total += removeBoxes(player, KEYS_TAG, "_key", caseEntry.id(), Integer.MAX_VALUE);
        }
        send(player, "", true);
        return total;
    }

    public static void send(ServerPlayer player, String message, boolean ok) {
        // One entry per catalog case, keeping vault and inventory counts apart. An empty message
        // with ok true is used as a plain refresh, and error keys are sent with ok false.
        List<CasesDataPacket.Entry> list = new ArrayList<>();
        Inventory inv = player.m_150109_();
        for (CsCaseCatalog.Case caseEntry : CsCaseCatalog.CASES) {
            Item caseItem = item(caseEntry.id(), "_case");
            Item keyItem = item(caseEntry.id(), "_key");
            list.add(new CasesDataPacket.Entry(caseEntry.id(),
                    vault(player, CASES_TAG, caseEntry.id()), vault(player, KEYS_TAG, caseEntry.id()),
                    caseItem == null ? 0 : count(inv, caseItem), keyItem == null ? 0 : count(inv, keyItem)));
        }
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new CasesDataPacket(list, message, ok));
    }

    public static void open(ServerPlayer player, String caseId) {
        // Checks run in order: known case, registered items, no running session, a case available,
        // a key available, then room for a key.
        if (CsCaseCatalog.byId(caseId) == null) {
            send(player, "cases.err.unknown", false);
            return;
        }
        Item caseItem = item(caseId, "_case");
        Item keyItem = item(caseId, "_key");
        boolean keyless = CsCaseCatalog.keyless(caseId);
        if (caseItem == null || (keyItem == null && !keyless)) {
            send(player, "cases.err.item", false);
            return;
        }
        if (SESSIONS.containsKey(player.m_20148_())) {
            // A running session is left as is, and the client just gets fresh counts.
            send(player, "", true);
            return;
        }

        Inventory inv = player.m_150109_();
        int invCases = count(inv, caseItem);
        int invKeys = keyless ? 0 : count(inv, keyItem);
        int vaultCases = vault(player, CASES_TAG, caseId);
        int vaultKeys = vault(player, KEYS_TAG, caseId);

        if (invCases == 0 && vaultCases == 0) {
            send(player, "cases.err.none", false);
            return;
        }
        if (!keyless && invKeys == 0 && vaultKeys == 0) {
            send(player, "cases.err.nokey", false);
            return;
        }
        // The selected slot is about to receive the case, so if it is empty it is not counted as
        // free. Room is needed only when a key has to come from the vault; e.g. one empty slot
        // that is the selected one gives 0 and fails.
        boolean selFree = inv.m_8020_(inv.f_35977_).m_41619_();
        if (!keyless && invKeys == 0 && (freeSlots(inv) - (selFree ? 1 : 0)) < 1) {
            send(player, "cases.err.space", false);
            return;
        }

        // Inventory cases are used first, and the vault only when none are held. The first
        // matching stack is shrunk by one, and a new one-item stack is placed instead.
        boolean caseFromVault = invCases == 0;
        ItemStack caseStack = new ItemStack(caseItem);
        if (!caseFromVault) {
            for (int i = 0; i < INV_SLOTS; i++) {
                ItemStack stack = inv.m_8020_(i);
                if (stack.m_150930_(caseItem)) {
                    stack.m_41774_(1);
                    break;
                }
            }
        } else {
            setVault(player, CASES_TAG, caseId, vaultCases - 1);
        }
        int slot = inv.f_35977_;
        // Copied after the shrink above: a selected slot holding 3 cases becomes 2 in the copy,
        // and the slot itself then holds the single case.
        ItemStack original = inv.m_8020_(slot).m_41777_();
        inv.m_6836_(slot, caseStack);
        // A key is moved from vault to inventory only when none is held, and keyInjected lets end
        // move one back.
        boolean keyInjected = !keyless && invKeys == 0;
        if (keyInjected) {
            setVault(player, KEYS_TAG, caseId, vaultKeys - 1);
            inv.m_36054_(new ItemStack(keyItem));
        }

        Session s = new Session(player.m_20148_(), slot, original, caseId, caseFromVault, keyInjected);
        // Saving to player data lets onLogin find and end a session that is no longer in memory.
        SESSIONS.put(player.m_20148_(), s);
        saveSession(player, s);
        player.f_36096_.m_38946_();
        send(player, "", true);
    }

    public static void grant(ServerPlayer player, String caseId, int amount) {
        // Zero or negative amounts do nothing. Equal numbers of cases and keys are added, keys
        // skipped for keyless cases, with no client update.
        if (amount <= 0) return;
        setVault(player, CASES_TAG, caseId, vault(player, CASES_TAG, caseId) + amount);
        if (!CsCaseCatalog.keyless(caseId)) {
            setVault(player, KEYS_TAG, caseId, vault(player, KEYS_TAG, caseId) + amount);
        }
    }

    /**
     * In server ticks: a short delay before using the case, a window for a menu to appear, and a
     * hard cap on a session's whole life.
     */
    private static final int USE_DELAY_TICKS = 2;
    private static final int OPEN_WAIT_TICKS = 60;
    private static final int MAX_LIFE_TICKS = 18000;
    private static final String SESSION_TAG = "csCaseSession";

    /**
     * state 0 waits to use the held case, state 1 waits for a menu, and any higher state waits for
     * it to close. ticks counts down within a state, while life counts up over the whole session.
     */
    private static final class Session {

        final UUID player;
        final int slot;
        final ItemStack original;
        final String caseId;
        final boolean caseFromVault;
        final boolean keyInjected;
        int state;
        int ticks = USE_DELAY_TICKS;
        int life;

        Session(UUID player, int slot, ItemStack original, String caseId, boolean caseFromVault,
                boolean keyInjected) {
            this.player = player;
            this.slot = slot;
            this.original = original;
            this.caseId = caseId;
            this.caseFromVault = caseFromVault;
            this.keyInjected = keyInjected;
        }
    }

    /**
     * Keyed by player UUID, and read and changed from the tick handler and player events.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private static void saveSession(ServerPlayer player, Session s) {
        // state, ticks and life are not saved, since a restored session is ended at once. The
        // Forge copy is made so the two roots don't share one tag object.
        CompoundTag data = new CompoundTag();
        data.m_128405_("slot", s.slot);
        data.m_128365_("original", s.original.m_41739_(new CompoundTag()));
        data.m_128359_("caseId", s.caseId);
        data.m_128379_("caseFromVault", s.caseFromVault);
        data.m_128379_("keyInjected", s.keyInjected);
        CompoundTag main = CsPlayerData.mainRoot(player);
        main.m_128365_(SESSION_TAG, data);
        CompoundTag forge = player.getPersistentData();
        if (forge != main) {
            forge.m_128365_(SESSION_TAG, data.m_6426_());
        }
    }

    private static void clearSession(ServerPlayer player) {
        for (CompoundTag root : CsPlayerData.roots(player)) {
            root.m_128473_(SESSION_TAG);
        }
        // The Forge data is cleared directly as well as through each root.
        player.getPersistentData().m_128473_(SESSION_TAG);
    }

    private static void end(ServerPlayer player, Session s) {
        // Removed from the map first, so busy is already false while items are restored.
        SESSIONS.remove(s.player);
        Inventory inv = player.m_150109_();
        Item caseItem = item(s.caseId, "_case");
        Item keyItem = item(s.caseId, "_key");

        ItemStack cur = inv.m_8020_(s.slot);
        // The case is returned only if the slot still holds it, to the vault or to the inventory,
        // and is dropped when the inventory is full; a used-up case returns nothing.
        if (caseItem != null && cur.m_150930_(caseItem)) {
            inv.m_6836_(s.slot, ItemStack.f_41583_);
            if (s.caseFromVault) {
                setVault(player, CASES_TAG, s.caseId, vault(player, CASES_TAG, s.caseId) + 1);
            } else {
                ItemStack back = new ItemStack(caseItem);
                if (!inv.m_36054_(back)) {
                    player.m_36176_(back, false);
                }
            }
        }

        // One key in the first matching slot is moved back to the vault; if the key was used up,
        // none is found and nothing is credited.
        if (s.keyInjected && keyItem != null) {
            for (int i = 0; i < INV_SLOTS; i++) {
                ItemStack stack = inv.m_8020_(i);
                if (stack.m_150930_(keyItem)) {
                    stack.m_41774_(1);
                    setVault(player, KEYS_TAG, s.caseId, vault(player, KEYS_TAG, s.caseId) + 1);
                    break;
                }
            }
        }

        // The saved stack goes back into the slot, and whatever was there is moved to the
        // inventory or dropped.
        if (!s.original.m_41619_()) {
            ItemStack inSlot = inv.m_8020_(s.slot);
            inv.m_6836_(s.slot, s.original.m_41777_());
            if (!inSlot.m_41619_() && !inv.m_36054_(inSlot)) {
                player.m_36176_(inSlot, false);
            }
        }

        player.f_36095_.m_38946_();
        player.f_36096_.m_38946_();
        clearSession(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase; it iterates a copy because end removes entries from
        // SESSIONS.
        if (event.phase != TickEvent.Phase.END || SESSIONS.isEmpty()) return;
        for (Session s : new ArrayList<>(SESSIONS.values())) {
            ServerPlayer p = event.getServer().m_6846_().m_11259_(s.player);
            // An offline player is dropped from memory without end, leaving the saved session for
            // onLogin.
            if (p == null) {
                SESSIONS.remove(s.player);
                continue;
            }
            // life passes MAX_LIFE_TICKS on the 18001st tick, ending any session regardless of
            // state.
            if (++s.life > MAX_LIFE_TICKS) {
                end(p, s);
                continue;
            }
            switch (s.state) {
                case 0:
                    // ticks starts at 2: the first tick lowers it to 1 and waits, and the second
                    // reaches 0 and uses the item.
                    if (--s.ticks > 0) {
                        continue;
                    }
                    ItemStack held = p.m_21120_(InteractionHand.MAIN_HAND);
                    Item caseItem = item(s.caseId, "_case");
                    // The item is used only if the player still holds the case in the main hand;
                    // state moves on either way.
                    if (caseItem != null && held.m_150930_(caseItem)) {
                        held.m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
                    }
                    s.state = 1;
                    s.ticks = OPEN_WAIT_TICKS;
                    continue;
                case 1:
                    // Moves on once p.f_36096_ differs from p.f_36095_; if that doesn't happen
                    // within OPEN_WAIT_TICKS, the session ends.
                    if (p.f_36096_ != p.f_36095_) {
                        s.state = 2;
                    } else if (--s.ticks <= 0) {
                        end(p, s);
                    }
                    continue;
                default:
                    // Ends once the two menu fields are the same object again.
                    if (p.f_36096_ == p.f_36095_) {
                        end(p, s);
                    }
                    continue;
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Ending on logout returns items while the player is still loaded.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Session s = SESSIONS.get(p.m_20148_());
        if (s != null) {
            end(p, s);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        Session s = SESSIONS.get(p.m_20148_());
        if (s != null) {
            end(p, s);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // A session already in memory is left to the tick handler.
        if (SESSIONS.containsKey(p.m_20148_())) return;
        CompoundTag data = null;
        // The first root with a saved session wins, and the Forge data is checked only if no root
        // has one.
        for (CompoundTag root : CsPlayerData.roots(p)) {
            if (root.m_128425_(SESSION_TAG, Tag.TAG_COMPOUND)) {
                data = root.m_128469_(SESSION_TAG);
                break;
            }
        }
        if (data == null && p.getPersistentData().m_128425_(SESSION_TAG, Tag.TAG_COMPOUND)) {
            data = p.getPersistentData().m_128469_(SESSION_TAG);
        }
        if (data == null) return;
        // The slot is clamped to 0 through 8, so a saved 12 becomes 8 and a missing value reads 0.
        Session s = new Session(p.m_20148_(), Math.max(0, Math.min(8, data.m_128451_("slot"))),
                ItemStack.m_41712_(data.m_128469_("original")), data.m_128461_("caseId"),
                data.m_128471_("caseFromVault"), data.m_128471_("keyInjected"));
        SESSIONS.put(p.m_20148_(), s);
        // Restored sessions are ended straight away, putting back the original stack and returning
        // the case and key.
        end(p, s);
    }
}
