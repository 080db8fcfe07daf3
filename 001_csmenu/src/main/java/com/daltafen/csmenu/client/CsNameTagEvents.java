package com.daltafen.csmenu.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Клановый тег над головой игрока. Добавляется в содержимое нативного
 * рендера имени, поэтому отображается так же, как обычный ник.
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsNameTagEvents {

    private CsNameTagEvents() {}

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer p)) return;
        String tag = CsClientData.clanTags.get(p.m_20148_());
        if (tag == null || tag.isEmpty()) return;
        // Тег серым перед ником.
        event.setContent(Component.m_237113_("")
                .m_7220_(Component.m_237113_("[" + tag + "] ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(event.getContent()));
    }
}
