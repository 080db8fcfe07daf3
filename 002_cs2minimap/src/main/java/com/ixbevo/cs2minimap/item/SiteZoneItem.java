package com.ixbevo.cs2minimap.item;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.api.SiteZone;
import com.ixbevo.cs2minimap.server.ServerEvents;
import com.ixbevo.cs2minimap.server.SiteData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Paints map zones onto a site - one item per letter, like {@link SiteMarkerItem}.
 * Sneak-use in the air cycles the tool: paint, erase, fill, rect-add, rect-remove, clear.
 * Sneak-use on a block steps the brush size 1x1 -> 3x3 -> 5x5 -> 7x7 -> 9x9.
 * Rect tools are two-step: first use stores corner A on the item, second use
 * applies the rectangle A -> B to the nearest same-letter site's zone.
 * Permission: op level 2+, like the site marker.
 */
public class SiteZoneItem extends Item {
    /** Largest brush radius; 4 gives a 9x9 brush. */
    private static final int MAX_SIZE = 4;

    /** Flood-fill cell budget per click. */
    private static final int FILL_LIMIT = 6000;

    /** A fresh click only continues a previous stroke within this many ticks (~0.6 s). */
    private static final long STROKE_TICKS = 12L;

    /** Max distance from a click to the site marker it edits. */
    private static final double ATTACH_DISTANCE = 150.0;

    /**
     * TOOLS order must match the index constants below. Each name also forms the zone_mode
     * translation key.
     */
    private static final String[] TOOLS = {"paint", "erase", "fill", "rect_add", "rect_remove", "clear"};
    private static final int PAINT = 0, ERASE = 1, FILL = 2, RECT_ADD = 3, RECT_REMOVE = 4, CLEAR = 5;

    private final String letter;

    public SiteZoneItem(String letter, Properties props) {
        super(props);
        this.letter = letter;
    }

    /**
     * A missing tag or out-of-range mode falls back to paint (0).
     */
    private static int tool(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        int m = tag == null ? 0 : tag.m_128451_("mode");
        return m < 0 || m >= TOOLS.length ? 0 : m;
    }

    /**
     * A missing "size" means radius 1 (3x3), not 0. Any stored value is clamped to 0..MAX_SIZE.
     */
    private static int size(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        int s = tag == null ? 1 : tag.m_128441_("size") ? tag.m_128451_("size") : 1;
        return Math.max(0, Math.min(MAX_SIZE, s));
    }

    private static Component toolName(int tool) {
        return Component.m_237115_("cs2minimap.zone_mode." + TOOLS[tool]);
    }

    /** Forget a pending corner and stroke when the tool or size changes. */
    private static void resetTemp(CompoundTag tag) {
        tag.m_128473_("corner");
        tag.m_128473_("dim");
        tag.m_128473_("last");
        tag.m_128473_("lastTick");
    }

    private void cycleTool(ItemStack stack, Player player) {
        // Wraps from clear back to paint. Dropping the temp keys stops a rect corner from one tool
        // finishing under another.
        int next = (tool(stack) + 1) % TOOLS.length;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("mode", next);
        resetTemp(tag);
        player.m_5661_(Component.m_237110_("cs2minimap.msg.zone_mode", toolName(next)), true);
    }

    /** Step 1 -> 3 -> 5 -> 7 -> 9 (brush radius 0..4) and announce the size. */
    private void cycleSize(ItemStack stack, Player player) {
        // Wraps at MAX_SIZE + 1, so radius 4 (9x9) steps back to 0 (1x1). Radius 2 gives w = 5,
        // shown as 5x5.
        int next = (size(stack) + 1) % (MAX_SIZE + 1);
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("size", next);
        resetTemp(tag);
        int w = next * 2 + 1;
        player.m_5661_(Component.m_237110_("cs2minimap.msg.zone_size", w, w), true);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        Player player = ctx.m_43723_();
        if (level.f_46443_) return InteractionResult.SUCCESS;// real work serverside
        if (!(player instanceof ServerPlayer sp) || !SiteMarkerItem.allowed(sp)) {
            if (player != null) {
                player.m_5661_(Component.m_237115_("cs2minimap.msg.no_permission"), true);
            }
            return InteractionResult.FAIL;
        }
        MinecraftServer server = sp.m_20194_();
        if (server == null) return InteractionResult.FAIL;
        ItemStack stack = ctx.m_43722_();

        // Sneaking on a block only changes the size. The tool can only be cycled in the air.
        if (sp.m_6144_()) {
            cycleSize(stack, sp);// Sneak-use on a block: brush size
            return InteractionResult.SUCCESS;
        }

        BlockPos pos = ctx.m_8083_();
        String dim = level.m_46472_().m_135782_().toString();
        SiteData data = SiteData.get(server);
        int tool = tool(stack);

        if (tool == PAINT || tool == ERASE) {
            // A fast right-drag re-clicks the same column several times; stamp once.
            CompoundTag tag = stack.m_41784_();
            // Game time in ticks. Stroke continuity is measured against the stored lastTick.
            long now = level.m_46467_();
            // A stored click older than STROKE_TICKS is ignored, so the next click starts a fresh
            // stroke.
            boolean hasLast = tag.m_128441_("last")
                    && now - tag.m_128454_("lastTick") <= STROKE_TICKS;
            BlockPos last = hasLast ? BlockPos.m_122022_(tag.m_128454_("last")) : null;
            // Only x and z are compared. A repeat on the same column at another height changes
            // nothing but still refreshes the timer.
            if (last != null && last.m_123341_() == pos.m_123341_() && last.m_123343_() == pos.m_123343_()) {
                tag.m_128356_("lastTick", now);// Hold the stroke open
                return InteractionResult.SUCCESS;
            }

            // This lookup runs before "last" is stored. A click with no site in range leaves the
            // previous stroke point untouched.
            SiteMarker site = data.nearest(dim, letter, pos, ATTACH_DISTANCE);
            if (site == null) {// Need an anchor that already exists
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_need_marker", letter), true);
                return InteractionResult.FAIL;// No swing
            }
            // Connect this click back to the previous one so a fast drag leaves
            // no gaps, unless the two are more than 40 blocks apart.
            if (last != null && Math.hypot(last.m_123341_() - pos.m_123341_(), last.m_123343_() - pos.m_123343_()) > 40.0) {
                last = null;
            }
            // With no previous point, start and end are the same column, giving a single brush
            // stamp of radius size(stack).
            long[] cells = SiteZone.strokeCells(last == null ? pos.m_123341_() : last.m_123341_(),
                    last == null ? pos.m_123343_() : last.m_123343_(), pos.m_123341_(), pos.m_123343_(), size(stack));
            // Stored after the cells are computed, so this click becomes the start of the next
            // segment.
            tag.m_128356_("last", pos.m_121878_());
            tag.m_128356_("lastTick", now);
            // A site without a zone is edited as an empty zone.
            SiteZone old = site.zone() == null ? SiteZone.empty() : site.zone();
            // Paint spans the height between the previous and the current click.
            int y0 = last == null ? pos.m_123342_() : Math.min(last.m_123342_(), pos.m_123342_());
            int y1 = last == null ? pos.m_123342_() : Math.max(last.m_123342_(), pos.m_123342_());
            // The code treats an unchanged zone as the same instance being returned, and checks
            // for it by reference.
            SiteZone nz = tool == PAINT ? old.withCells(cells, y0, y1) : old.withoutCells(cells);
            // Erasing where nothing is painted returns quietly, without a message.
            if (nz == old) {
                // Only a zone at its cell cap is worth reporting.
                if (tool == PAINT && old.size() >= SiteZone.MAX_CELLS) {
                    sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_too_big", SiteZone.MAX_CELLS), true);
                }
                return InteractionResult.SUCCESS;
            }
            apply(server, data, site, nz, sp);
            return InteractionResult.SUCCESS;
        }

        if (tool == FILL) {
            SiteMarker site = data.nearest(dim, letter, pos, ATTACH_DISTANCE);
            if (site == null) {
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_need_marker", letter), true);
                return InteractionResult.FAIL;
            }
            SiteZone old = site.zone() == null ? SiteZone.empty() : site.zone();
            // Flood outward from the clicked column; null means it ran past the budget.
            long[] cells = old.floodFill(pos.m_123341_(), pos.m_123343_(), FILL_LIMIT);
            if (cells == null) {
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_fill_leak", FILL_LIMIT), true);
                return InteractionResult.FAIL;
            }
            // An empty fill changes nothing and is reported, not treated as an error.
            if (cells.length == 0) {
                sp.m_5661_(Component.m_237115_("cs2minimap.msg.zone_fill_inside"), true);
                return InteractionResult.SUCCESS;
            }
            // A fill takes the clicked block's height as both its lower and upper bound.
            SiteZone nz = old.withCells(cells, pos.m_123342_(), pos.m_123342_() );
            if (nz == old) {// Unchanged means the zone hit its cell cap
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_too_big", SiteZone.MAX_CELLS), true);
                return InteractionResult.SUCCESS;
            }
            apply(server, data, site, nz, sp);
            return InteractionResult.SUCCESS;
        }

        if (tool == CLEAR) {
            SiteMarker site = data.nearest(dim, letter, pos, ATTACH_DISTANCE);
            if (site == null || site.zone() == null) {
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_missing", letter), true);
            } else {
                data.replace(site.withZone(null));
                ServerEvents.broadcastSites(server);
                sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_removed",
                        "#" + site.id() + " " + letter), true);
            }
            return InteractionResult.SUCCESS;
        }

        // Rect tools: the first corner is stored on the item, the second corner
        // applies the rectangle to the nearest same-letter marker.
        CompoundTag tag = stack.m_41783_();
        // A corner stored in another dimension is not used. This click becomes a new first corner.
        if (tag == null || !tag.m_128441_("corner") || !dim.equals(tag.m_128461_("dim"))) {
            CompoundTag t = stack.m_41784_();
            t.m_128356_("corner", pos.m_121878_());
            t.m_128359_("dim", dim);
            sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_corner1",
                    pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()), true);
            return InteractionResult.SUCCESS;
        }

        // The pending corner is dropped before the site lookup. After a failed lookup, the next
        // click starts a new rectangle.
        BlockPos first = BlockPos.m_122022_(tag.m_128454_("corner"));
        stack.m_41749_("corner");
        stack.m_41749_("dim");

        // Look up the site from the rectangle's midpoint.
        BlockPos center = new BlockPos((first.m_123341_() + pos.m_123341_()) / 2,
                (first.m_123342_() + pos.m_123342_()) / 2, (first.m_123343_() + pos.m_123343_()) / 2);
        SiteMarker site = data.nearest(dim, letter, center, ATTACH_DISTANCE);
        if (site == null) {
            sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_need_marker", letter), true);
            return InteractionResult.FAIL;
        }
        SiteZone old = site.zone() == null ? SiteZone.empty() : site.zone();
        SiteZone nz = tool == RECT_ADD ? old.withRect(first, pos) : old.withoutRect(first, pos);
        // An unchanged add is reported as the cell cap. An unchanged removal means the rectangle
        // covered no zone cells.
        if (nz == old) {
            sp.m_5661_(Component.m_237110_(
                    tool == RECT_ADD ? "cs2minimap.msg.zone_too_big" : "cs2minimap.msg.zone_nothing",
                    SiteZone.MAX_CELLS), true);
            return InteractionResult.SUCCESS;
        }
        apply(server, data, site, nz, sp);
        return InteractionResult.SUCCESS;
    }

    private void apply(MinecraftServer server, SiteData data, SiteMarker site, SiteZone zone, ServerPlayer sp) {
        // An emptied zone is stored as null, so CLEAR and the null checks above treat it as having
        // no zone.
        data.replace(site.withZone(zone.isEmpty() ? null : zone));
        ServerEvents.broadcastSites(server);
        sp.m_5661_(Component.m_237110_("cs2minimap.msg.zone_set",
                "#" + site.id() + " " + letter, zone.size()), true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Sneak-use in the air cycles the tool and drops any pending corner.
        ItemStack stack = player.m_21120_(hand);
        // The tool changes only on the server. A non-sneak use passes through without touching the
        // stack.
        if (player.m_6144_()) {
            if (!level.f_46443_) {
                cycleTool(stack, player);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("corner");// Glint while a rect corner is pending
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Same width formula as cycleSize: radius 1 shows 3x3.
        int w = size(stack) * 2 + 1;
        tooltip.add(Component.m_237110_("cs2minimap.msg.zone_mode", toolName(tool(stack)))
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        tooltip.add(Component.m_237110_("cs2minimap.msg.zone_size", w, w)
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.cs2minimap.site_zone.tip1").m_130940_(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.cs2minimap.site_zone.tip2").m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
