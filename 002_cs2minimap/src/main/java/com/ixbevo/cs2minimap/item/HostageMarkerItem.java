/*
 * Places and removes hostage site markers. A normal use on a block adds a hostage marker at the
 * clicked position in the current dimension. A sneaking use removes the nearest hostage marker
 * within 8 blocks. Either change is written through SiteData and then broadcast to clients.
 * Permission reuses the site marker's check, and the client side returns early so the work runs
 * once, on the server.
 */
package com.ixbevo.cs2minimap.item;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.server.ServerEvents;
import com.ixbevo.cs2minimap.server.SiteData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Use to add a hostage site, sneak-use to remove the nearest one within 8 blocks.
 * Permission: op level 2+, like the site marker.
 */
public class HostageMarkerItem extends Item {
    /** Fixed letter shown for hostage sites. */
    private static final String LETTER = "H";

    public HostageMarkerItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        // The client reports success without touching any data; the server handles the same use
        // and does the real work.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A use that does not come from a server player, or from one who fails the shared
        // site-marker permission check, fails with a no-permission message; a null player gets no
        // message.
        if (!(player instanceof ServerPlayer sp) || !SiteMarkerItem.allowed(sp)) {
            if (player != null) {
                player.m_5661_(Component.m_237115_("cs2minimap.msg.no_permission"), true);
            }
            return InteractionResult.FAIL;
        }
        MinecraftServer server = sp.m_20194_();
        if (server == null) return InteractionResult.FAIL;
        BlockPos pos = ctx.m_8083_();
        // The dimension is keyed by its resource-location string, and both the search and the add
        // use that key.
        String dim = level.m_46472_().m_135782_().toString();
        SiteData data = SiteData.get(server);

        if (sp.m_6144_()) {
            // The search only matches hostage-kind markers in the same dimension within 8.0 blocks
            // of the clicked block.
            SiteMarker near = data.nearestOfKind(SiteMarker.KIND_HOSTAGE, dim, pos, 8.0);
            if (near == null) {
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.hostage_missing", LETTER), true);
            } else {
                data.remove(near.id());
                // The full site list is re-sent after each change so clients drop the removed
                // marker.
                ServerEvents.broadcastSites(server);
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.hostage_removed",
                        "#" + near.id() + " " + LETTER), true);
            }
            return InteractionResult.SUCCESS;
        }

        // The id in the confirmation comes from the marker that add returns.
        SiteMarker m = data.add(SiteMarker.KIND_HOSTAGE, dim, LETTER, pos);
        ServerEvents.broadcastSites(server);
        sp.m_5661_(Component.m_237110_("cs2minimap.msg.hostage_set",
                "#" + m.id() + " " + LETTER,
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The first tooltip line shows the fixed letter in dark green, above two gray hint lines.
        tooltip.add(Component.m_237113_(LETTER).m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237115_("item.cs2minimap.hostage_marker.tip1").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.cs2minimap.hostage_marker.tip2").m_130940_(ChatFormatting.GRAY));
    }
}
