package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.InventoryDataPacket;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/** Контейнер шкурок игрока + выбранная шкурка + экипировка. */
public final class CsPlayerData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String UNLOCKED_KEY = "csUnlockedSkins";

    // Предмет пушки TaCZ.
    private static final String TACZ_GUN_ITEM = "tacz:modern_kinetic_gun";

    // «Просмотренные» шкурки и «подтверждённые» для кнопки инвентаря.
    private static final String SEEN_KEY = "csSeenSkins";
    private static final String BADGE_ACK_KEY = "csInvBadgeAck";

    // Корень kjs$getPersistentData() (KubeJS): если он есть, наш контейнер читаем/пишем в нём,
    // чтобы видеть те же данные, что и скрипты KubeJS.
    private static Method kjsGetter;
    private static boolean kjsResolved;

    private CsPlayerData() {
    }

    /** kjs$getPersistentData() через рефлексию (KubeJS soft-dep), иначе null. Резолв кэшируется. */
    private static CompoundTag kubeJsRoot(ServerPlayer p) {
        if (!kjsResolved) {
            kjsResolved = true;
            try {
                kjsGetter = p.getClass().getMethod("kjs$getPersistentData");
            } catch (Throwable ignored) {
                kjsGetter = null;
            }
        }
        if (kjsGetter != null) {
            try {
                Object o = kjsGetter.invoke(p);
                if (o instanceof CompoundTag tag) {
                    return tag;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /** Основной корень (туда пишем): kjs$-корень, иначе forge-persistent. */
    static CompoundTag mainRoot(ServerPlayer p) {
        CompoundTag kjs = kubeJsRoot(p);
        return kjs != null ? kjs : p.getPersistentData();
    }

    /** Все корни (основной + forge-persistent, если он отдельный): читаем ОБА, пишем в основной. */
    static java.util.List<CompoundTag> roots(ServerPlayer p) {
        java.util.List<CompoundTag> list = new java.util.ArrayList<>(2);
        CompoundTag main = mainRoot(p);
        list.add(main);
        CompoundTag forge = p.getPersistentData();
        if (forge != main) {
            list.add(forge);
        }
        return list;
    }

    /** Все разблокированные шкурки (объединение корней). */
    public static List<String> unlockedSkins(ServerPlayer p) {
        Set<String> result = new LinkedHashSet<>();
        for (CompoundTag root : roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)) {
                result.addAll(root.m_128469_(UNLOCKED_KEY).m_128431_());
            }
        }
        return new ArrayList<>(result);
    }

    /** Количество шкурки (не меньше 1, если разблокирована без счётчика). */
    public static int skinCount(ServerPlayer p, String skinId) {
        int best = 0;
        for (CompoundTag root : roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)) {
                CompoundTag set = root.m_128469_(UNLOCKED_KEY);
                if (set.m_128441_(skinId)) {
                    best = Math.max(best, Math.max(1, set.m_128451_(skinId)));
                }
            }
        }
        return best;
    }

    /** Все шкурки с количеством (skinId → count). */
    public static java.util.Map<String, Integer> skinCounts(ServerPlayer p) {
        java.util.Map<String, Integer> result = new LinkedHashMap<>();
        for (String id : unlockedSkins(p)) {
            result.put(id, skinCount(p, id));
        }
        return result;
    }

    /** Задать количество (0 = удалить). Пишет в основной корень и в те, где skinId уже есть. */
    private static void setSkinCount(ServerPlayer p, String skinId, int n) {
        CompoundTag main = mainRoot(p);
        for (CompoundTag root : roots(p)) {
            boolean has = root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                    && root.m_128469_(UNLOCKED_KEY).m_128441_(skinId);
            if (n <= 0) {
                if (has) {
                    root.m_128469_(UNLOCKED_KEY).m_128473_(skinId);
                }
                continue;
            }
            if (root != main && !has) {
                continue; // не держим skinId здесь — не растим чужой корень
            }
            CompoundTag set = root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                    ? root.m_128469_(UNLOCKED_KEY) : new CompoundTag();
            set.m_128405_(skinId, n);
            root.m_128365_(UNLOCKED_KEY, set);
        }
    }

    /** Снять все шкурки. Возвращает общее число снятых копий. */
    public static int clearSkins(ServerPlayer p) {
        int total = 0;
        for (String id : unlockedSkins(p)) {
            total += skinCount(p, id);
            setSkinCount(p, id, 0);
        }
        for (String gunId : new ArrayList<>(selectedSkins(p).keySet())) {
            equip(p, gunId, ""); // снять и выбор
        }
        sendData(p);
        return total;
    }

    /** Разблокирована ли (хоть одна копия хоть в одном корне). */
    public static boolean isUnlocked(ServerPlayer p, String skinId) {
        for (CompoundTag root : roots(p)) {
            if (root.m_128425_(UNLOCKED_KEY, Tag.TAG_COMPOUND)
                    && root.m_128469_(UNLOCKED_KEY).m_128441_(skinId)) {
                return true;
            }
        }
        return false;
    }

    /** Выбранные шкурки по gunId → skinId. */
    public static Map<String, String> selectedSkins(ServerPlayer p) {
        Map<String, String> result = new LinkedHashMap<>();
        for (CsSkinCatalog.Gun g : CsSkinCatalog.GUNS) {
            String key = CsSkinCatalog.selectedKey(g.gunId());
            for (CompoundTag root : roots(p)) {
                String v = root.m_128461_(key);
                if (!v.isEmpty()) {
                    result.put(g.gunId(), v);
                    break;
                }
            }
        }
        return result;
    }

    /** Множество ключей-строк из compound-тега key во всех корнях. */
    private static Set<String> keysOf(ServerPlayer p, String key) {
        Set<String> result = new LinkedHashSet<>();
        for (CompoundTag root : roots(p)) {
            if (root.m_128425_(key, Tag.TAG_COMPOUND)) {
                result.addAll(root.m_128469_(key).m_128431_());
            }
        }
        return result;
    }

    private static boolean hasKey(ServerPlayer p, String key) {
        for (CompoundTag root : roots(p)) {
            if (root.m_128425_(key, Tag.TAG_COMPOUND)) {
                return true;
            }
        }
        return false;
    }

    /** Добавить id в compound-множество key в основном корне. */
    private static void addToSet(ServerPlayer p, String key, Collection<String> ids) {
        CompoundTag root = mainRoot(p);
        CompoundTag set = root.m_128425_(key, Tag.TAG_COMPOUND)
                ? root.m_128469_(key) : new CompoundTag();
        for (String id : ids) {
            set.m_128379_(id, true);
        }
        root.m_128365_(key, set);
    }

    /**
     * Инициализация seen/ack: если тега ещё нет, помечаем ВСЕ текущие шкурки просмотренными —
     * иначе уже имеющиеся шкурки считались бы «новыми». Дальше новыми считаются только новые приобретения.
     */
    public static void ensureSeenInitialised(ServerPlayer p) {
        if (!hasKey(p, SEEN_KEY)) {
            addToSet(p, SEEN_KEY, unlockedSkins(p));
        }
        if (!hasKey(p, BADGE_ACK_KEY)) {
            addToSet(p, BADGE_ACK_KEY, unlockedSkins(p));
        }
    }

    /** Непросмотренные: owned − seen. */
    public static List<String> newSkins(ServerPlayer p) {
        ensureSeenInitialised(p);
        Set<String> seen = keysOf(p, SEEN_KEY);
        List<String> result = new ArrayList<>();
        for (String id : unlockedSkins(p)) {
            if (!seen.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /** Светится ли кнопка инвентаря: есть новые шкурки, не подтверждённые (new − acked). */
    private static boolean inventoryBadge(ServerPlayer p, List<String> newSkins) {
        Set<String> ack = keysOf(p, BADGE_ACK_KEY);
        for (String id : newSkins) {
            if (!ack.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Списать одну копию шкурки. Последняя копия → выбор для этой пушки сброшен, если шкурка была выбрана.
     */
    public static void revokeSkin(ServerPlayer p, String skinId) {
        int count = skinCount(p, skinId);
        if (count <= 0) {
            return;
        }
        setSkinCount(p, skinId, count - 1);
        if (count - 1 > 0) {
            return; // осталась копия — выбор не трогаем
        }
        // Последняя копия — снять экипировку.
        CsSkinCatalog.Gun gun = com.daltafen.csmenu.data.CsSkinLookup.gun(skinId);
        if (gun == null) {
            return;
        }
        String key = CsSkinCatalog.selectedKey(gun.gunId());
        boolean wasEquipped = false;
        for (CompoundTag root : roots(p)) {
            if (skinId.equals(root.m_128461_(key))) {
                wasEquipped = true;
            }
        }
        if (wasEquipped) {
            equip(p, gun.gunId(), "");
        }
    }

    /** Выдать одну копию шкурки. */
    public static void grantSkin(ServerPlayer p, String skinId) {
        setSkinCount(p, skinId, skinCount(p, skinId) + 1);
    }

    /** Пометить шкурку просмотренной. id="" — ack кнопки инвентаря для всех шкурок. */
    public static void markSeen(ServerPlayer p, String skinId) {
        ensureSeenInitialised(p);
        if (skinId.isEmpty()) {
            addToSet(p, BADGE_ACK_KEY, unlockedSkins(p));
        } else {
            addToSet(p, SEEN_KEY, java.util.List.of(skinId));
        }
    }

    /** Отправить данные контейнера игроку. */
    public static void sendData(ServerPlayer p) {
        List<String> unlocked = unlockedSkins(p);
        Map<String, String> selected = selectedSkins(p);
        List<String> fresh = newSkins(p);
        boolean badge = inventoryBadge(p, fresh);
        LOGGER.debug("[csmenu] sendData {}: unlocked={} selected={} | kubejsGetter={} sameTag={} forgeKeys={}",
                p.m_36316_().getName(), unlocked, selected,
                kubeJsRoot(p) != null, kubeJsRoot(p) == p.getPersistentData(),
                p.getPersistentData().m_128431_());
        CsNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new InventoryDataPacket(unlocked, selected, fresh, badge, skinCounts(p),
                        CsMusicKits.owned(p), CsMusicKits.selectedAll(p)));
    }

    /**
     * Выбрать шкурку для пушки (skinId="" — снять выбор): сохранить выбор в тег игрока, снять отображаемую
     * шкурку с пушек этой модели в инвентаре и, при выборе, применить через KubeJS. Требует владения шкуркой.
     */
    public static void equip(ServerPlayer p, String gunId, String skinId) {
        CsSkinCatalog.Gun gun = CsSkinCatalog.gun(gunId);
        if (gun == null) {
            return;
        }
        CompoundTag root = mainRoot(p);
        String key = CsSkinCatalog.selectedKey(gunId);
        if (skinId.isEmpty()) {
            root.m_128473_(key);
            if (p.getPersistentData() != root) {
                p.getPersistentData().m_128473_(key);
            }
        } else {
            if (CsSkinCatalog.skin(gun, skinId) == null) {
                return; // нет такой шкурки в каталоге
            }
            if (!isUnlocked(p, skinId)) {
                return; // не владеет
            }
            root.m_128359_(key, skinId);
            addToSet(p, SEEN_KEY, java.util.List.of(skinId)); // экипировал → «просмотрена»
        }
        stripSkin(p, gun);
        if (!skinId.isEmpty()) {
            applyViaKubeJs(p); // тег выбора уже установлен выше
        }
        sendData(p);
    }

    /**
     * Снять отображаемую шкурку (GunDisplayId + теги обвесов) с каждой пушки этой модели в инвентаре игрока.
     */
    private static void stripSkin(ServerPlayer p, CsSkinCatalog.Gun gun) {
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null || !TACZ_GUN_ITEM.equals(id.toString())) continue;
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !gun.gunId().equals(tag.m_128461_("GunId")) || !tag.m_128441_("GunDisplayId")) continue;
            tag.m_128473_("GunDisplayId");
            for (String att : gun.attachmentTypes()) {
                tag.m_128473_("Attachment" + att.toUpperCase(Locale.ROOT));
            }
        }
        p.f_36095_.m_38946_(); // синхронизировать меню инвентаря с клиентом
    }

    /** Применить выбранные шкурки командой {@code csskin apply <игрок>} от имени сервера. */
    private static void applyViaKubeJs(ServerPlayer p) {
        MinecraftServer server = p.m_20194_();
        if (server == null) {
            return;
        }
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), "csskin apply " + p.m_36316_().getName());
    }
}
