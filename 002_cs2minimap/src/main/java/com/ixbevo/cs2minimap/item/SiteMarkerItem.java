/*
 * Handles using a per-letter site marker item on a block. A player who passes the level-2 check
 * either places a marker for this item's letter at the clicked position or, when m_6144_ is true,
 * removes the nearest matching marker. Both paths change the server's SiteData, then call
 * ServerEvents.broadcastSites, then send a status message naming the marker id and letter. A
 * player who fails the check gets a no_permission message and FAIL.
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
 * Letter-specific item - A, B, C ... Use to place that site's marker,
 * sneak-use to remove the nearest one. Permission: op level 2+.
 */
public class SiteMarkerItem extends Item {

    /**
     * Set once at construction; used as the marker key for place and nearest, and in every
     * message.
     */
    private final String letter;

    public SiteMarkerItem(String letter, Properties props) {
        super(props);
        this.letter = letter;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        // When f_46443_ is set, this returns before any permission check or data change.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A null player fails the instanceof test, so the null check below is needed before
        // messaging.
        if (!(player instanceof ServerPlayer sp) || !allowed(sp)) {
            if (player != null) {
                player.m_5661_(Component.m_237115_("cs2minimap.msg.no_permission"), true);
            }
            return InteractionResult.FAIL;
        }
        MinecraftServer server = sp.m_20194_();
        if (server == null) return InteractionResult.FAIL;
        BlockPos pos = ctx.m_8083_();
        // The level key as a string goes to nearest and place together with the letter.
        String dim = level.m_46472_().m_135782_().toString();
        SiteData data = SiteData.get(server);

        if (sp.m_6144_()) {
            // A null result means no marker matched within the 32.0 limit, so nothing is removed.
            SiteMarker near = data.nearest(dim, letter, pos, 32.0);
            if (near == null) {
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.site_missing", letter), true);
            } else {
                data.remove(near.id());
                // Broadcast only after the removal, so the sent list no longer holds the marker.
                ServerEvents.broadcastSites(server);
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.site_removed",
                        "#" + near.id() + " " + letter), true);
            }
            return InteractionResult.SUCCESS;
        }

        SiteMarker m = data.place(dim, letter, pos);
        ServerEvents.broadcastSites(server);
        sp.m_5661_(Component.m_237110_("cs2minimap.msg.site_set",
                "#" + m.id() + " " + letter,
                pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()), true);
        return InteractionResult.SUCCESS;
    }

    /** Site markers are admin setup - op level 2+. */
    static boolean allowed(ServerPlayer sp) {
        return sp.m_20203_().m_6761_(2);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.cs2minimap.site_marker.tip1").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.cs2minimap.site_marker.tip2").m_130940_(ChatFormatting.GRAY));
    }
}
