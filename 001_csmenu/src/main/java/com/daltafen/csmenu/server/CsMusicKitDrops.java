package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsMusicCatalog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Предметы-наборы музыки (с NBT-ключом {@value #TAG}) в инвентаре игрока переводятся
 * во владение музыкальными наборами csmenu.
 */
@Mod.EventBusSubscriber(modid = "csmenu")
public final class CsMusicKitDrops {

    /** NBT-ключ предмета, в котором лежит id музыкального набора. */
    public static final String TAG = "CscMusicKit";

    private CsMusicKitDrops() {
    }

    /**
     * Зачисляет игроку один набор из предмета. Возвращает true, только если id распознан
     * в каталоге: тогда вызывающий забирает ровно один предмет. Нераспознанный id — false,
     * предмет не трогается.
     */
    static boolean redeem(ServerPlayer sp, ItemStack st) {
        if (st.m_41619_() || !st.m_41782_() || !st.m_41783_().m_128441_(TAG)) return false;
        String id = st.m_41783_().m_128461_(TAG);
        CsMusicCatalog.Kit kit = CsMusicCatalog.byId(id);
        if (kit == null) return false; // битый id — не трогаем
        CsMusicKits.grantNew(sp, id);
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if ((sp.f_19797_ % 10) != 0) return; // проверка раз в 10 тиков
        Inventory inv = sp.m_150109_();
        boolean changed = false;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (st.m_41619_() || !st.m_41782_()) continue;
            CompoundTag tag = st.m_41783_();
            if (!tag.m_128441_(TAG)) continue;
            if (CsMusicCatalog.byId(tag.m_128461_(TAG)) == null) continue; // битый id — не снимаем
            for (int k = st.m_41613_(); k > 0; k--) {
                if (!redeem(sp, st)) break;
                st.m_41774_(1);
                changed = true;
            }
            if (st.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
        }
        if (changed) CsPlayerData.sendData(sp);
    }
}
