package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Выдача ножа на время матча.
 *
 * <p>Пока идёт матч, у игрока в третьем слоте хотбара ({@link #SLOT}) лежит
 * {@code lrtactical:melee} с его ножом в NBT {@code MeleeWeaponId}. Id ножа
 * выбирается по стороне игрока и приводится к текущему, если сторона или выбор
 * сменились.</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsKnifeKit {
    /**
     * Failures here are logged as message only, without a stack trace.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Предмет ближнего боя из LrTactical; конкретный нож задаётся его NBT. */
    private static final ResourceLocation MELEE = new ResourceLocation("lrtactical:melee");

    /** Индекс слота хотбара, куда встаёт нож (третий слот). */
    private static final int SLOT = 2;

    /**
     * One shared counter, so every player is checked on the same tick, once every five server
     * ticks.
     */
    private static final int POLL_TICKS = 5; // 4 раза в секунду
    private static int counter;

    private CsKnifeKit() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Only the END phase counts, so each server tick advances the counter once.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        if (++counter % POLL_TICKS != 0) {
            return;
        }
        // Изоляция на каждого игрока: ошибка у одного не должна оборвать обход остальных.
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) {
            try {
                tryGive(p);
            } catch (Throwable t) {
                LOGGER.warn("[csmenu] выдача ножа: ошибка у {}: {}", p.m_36316_().getName(), t.toString());
            }
        }
    }

    /**
     * True for any lrtactical:melee stack, whatever its NBT. This is also used to avoid giving a
     * second knife when the player holds someone else's.
     */
    private static boolean isMelee(ItemStack s) {
        return !s.m_41619_() && MELEE.equals(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
    }

    /**
     * An id counts as ours if the catalog knows it or it starts with one of these namespaces; any
     * other knife is never touched.
     */
    private static boolean replaceable(String id) {
        if (CsKnifeCatalog.byId(id) != null) {
            return true;
        }
        return id.startsWith("cs2_wt:") || id.startsWith("delta_wt:")
                || id.startsWith("wtyj:") || id.startsWith("mcs2k:")
                || id.startsWith("e_ab_i_wt:");
    }

    /**
     * Сколько циклов подряд сторона игрока не определена.
     *
     * <p>Игроки, которых ещё не разложили по командам, иначе остались бы без ножа.
     * Терпим несколько циклов и, если сторона так и не определилась, выдаём нож CT
     * и пишем это в лог.</p>
     */
    private static final Map<UUID, Integer> UNKNOWN_SIDE = new HashMap<>();

    /** Сколько циклов ждать, пока сторона игрока определится. */
    private static final int UNKNOWN_SIDE_POLLS = 40; // ~10 с при POLL_TICKS=5

    /** Сторона игрока: 0 — не определена, 1 — CT, 2 — T. */
    private static int sideOrDefault(ServerPlayer p) {
        int side = CsTeamSide.of(p);
        if (side != 0) {
            UNKNOWN_SIDE.remove(p.m_20148_());
            return side;
        }
        // Counts consecutive unknown polls. The count is cleared when the side resolves or the
        // player leaves the match. Example: 40 polls × 5 ticks = 200 ticks, about 10 s at 20 ticks
        // per second.
        int polls = UNKNOWN_SIDE.merge(p.m_20148_(), 1, Integer::sum);
        // The equality test logs the warning once per streak, while the comparison below keeps
        // returning CT on every later poll.
        if (polls == UNKNOWN_SIDE_POLLS) {
            LOGGER.warn("[csmenu] сторона игрока {} не определена, выдаю нож CT (проверь имена команд FPSMatch: ct / t)", p.m_36316_().getName());
        }
        return polls >= UNKNOWN_SIDE_POLLS ? CsKnifeCatalog.SIDE_CT : 0;
    }

    /** Наш нож, выданный игроку (маркер — {@code MeleeWeaponId}); может лежать в любом слоте. */
    private static ItemStack findOurs(Inventory inv) {
        // Scans the whole inventory and returns the first match, so a moved knife is still found.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (isMelee(s) && s.m_41783_() != null
                    && replaceable(s.m_41783_().m_128461_("MeleeWeaponId"))) {
                return s;
            }
        }
        return null;
    }

    /** Привести нож игрока к его текущему ножу по стороне. */
    public static void refresh(ServerPlayer p) {
        try {
            int side = CsTeamSide.of(p);
            if (side == 0) {
                return;
            }
            ItemStack cur = findOurs(p.m_150109_());
            if (cur == null) {
                return;
            }
            String want = CsKnifeData.effectiveKnifeId(p, side);
            if (!want.equals(cur.m_41783_().m_128461_("MeleeWeaponId"))) {
                cur.m_41783_().m_128359_("MeleeWeaponId", want);
                p.f_36095_.m_38946_();
            }
        } catch (Throwable t) {
            LOGGER.warn("[csmenu] смена ножа: ошибка у {}: {}", p.m_36316_().getName(), t.toString());
        }
    }

    /**
     * Order matters: match check, then update of an existing knife, then free-slot and duplicate
     * checks, and only then the side fallback. The unknown-side counter therefore advances only
     * for players actually waiting for a knife.
     */
    private static void tryGive(ServerPlayer p) {
        if (!p.m_6084_() || p.m_5833_()) {
            return;
        }
        // Нож выдаётся только в активном матче.
        if (!CsMatchState.started(p)) {
            // Вышли из матча — следующий заход оценим заново.
            UNKNOWN_SIDE.remove(p.m_20148_());
            return;
        }
        Inventory inv = p.m_150109_();

        // Наш нож уже есть: приводим его к текущему ножу по стороне.
        ItemStack ours = findOurs(inv);
        if (ours != null) {
            // Uses the raw side rather than sideOrDefault, so an existing knife is never switched
            // to the CT default while the side is unknown.
            int side = CsTeamSide.of(p);
            if (side == 0) {
                return;
            }
            String want = CsKnifeData.effectiveKnifeId(p, side);
            if (!want.equals(ours.m_41783_().m_128461_("MeleeWeaponId"))) {
                ours.m_41783_().m_128359_("MeleeWeaponId", want);
                p.f_36095_.m_38946_(); // разослать изменения инвентаря клиенту
                LOGGER.info("[csmenu] нож игрока {} заменён на {} (сторона {})",
                        p.m_36316_().getName(), want, side == CsKnifeCatalog.SIDE_T ? "T" : "CT");
            }
            return;
        }

        // Слот занят — ничего не забираем и не перекладываем, чтобы не потерять
        // и не задублировать предмет.
        if (!inv.m_8020_(SLOT).m_41619_()) {
            return;
        }
        // В инвентаре уже есть нож — не дублируем, пусть лежит где лежит.
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (isMelee(inv.m_8020_(i))) {
                return;
            }
        }

        int side = sideOrDefault(p);
        if (side == 0) {
            return; // сторона еще не назначена — придем на следующем цикле
        }
        String id = CsKnifeData.effectiveKnifeId(p, side);
        // An empty id means there is nothing to give; the next cycle tries again.
        if (id.isEmpty()) {
            return;
        }

        Item item = ForgeRegistries.ITEMS.getValue(MELEE);
        if (item == null || item == Items.f_41852_) {
            // Мод LrTactical не загружен.
            return;
        }

        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_("MeleeWeaponId", id);
        // The slot was checked empty above, so nothing is overwritten. The log's "slot 3" is SLOT
        // + 1.
        inv.m_6836_(SLOT, stack);
        p.f_36095_.m_38946_();
        LOGGER.info("[csmenu] выдан нож {} игроку {} в слот 3 (сторона {})",
                id, p.m_36316_().getName(), side == CsKnifeCatalog.SIDE_T ? "T" : "CT");
    }
}
