/*
 * Defines a stackable item that carries a music kit id. Its display name comes from looking that
 * id up in CsMusicCatalog. Using it on the server passes the stack to CsMusicKitDrops.redeem, then
 * takes one item and pushes player data through CsPlayerData.sendData when redeem reports success.
 */
package com.daltafen.csmenu.server;

import com.daltafen.csmenu.data.CsMusicCatalog;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Предмет Music Kit: ПКМ добавляет кит в инвентарь игрока. */
public class MusicKitItem extends Item {

    public MusicKitItem() {
        super(new Item.Properties().m_41487_(64));
    }

    /** id кита из NBT стака, или пустая строка */
    public static String kitId(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128461_("CscMusicKit") : "";
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        CsMusicCatalog.Kit kit = CsMusicCatalog.byId(kitId(stack));
        // An empty or unknown id falls back to the plain name "Music Kit" without a color.
        if (kit == null) return Component.m_237113_("Music Kit");
        // Only the kit with id bbnos_01 is colored DARK_PURPLE; every other catalog kit is BLUE.
        boolean epic = "bbnos_01".equals(kit.id());
        return Component.m_237113_("Music Kit | " + kit.name())
            .m_130940_(epic ? ChatFormatting.DARK_PURPLE : ChatFormatting.BLUE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("ПКМ - добавить в инвентарь")
            .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // One item is taken and data is resent only when redeem returns true, so a failed redeem
        // does not shrink the stack here.
        if (!level.f_46443_ && player instanceof ServerPlayer sp && CsMusicKitDrops.redeem(sp, stack)) {
            stack.m_41774_(1);
            CsPlayerData.sendData(sp);
        }
        // The same stack object is returned, one smaller after a successful redeem.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
