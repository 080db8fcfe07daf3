// Stand-in for Minecraft 1.20.1's UseOnContext, so this project runs here without the game.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike Minecraft's UseOnContext, this stub keeps the hit only for its block position and offers
 * no clicked face or click location.
 */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;
    private final Level level;
    private final ItemStack stack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
        this.level = player.m_9236_();
        this.stack = player.m_21120_(hand);
    }

    public BlockPos m_8083_() { return hit.getBlockPos(); }

    public ItemStack m_43722_() { return stack; }

    public Level m_43725_() { return level; }

    @Nullable
    public Player m_43723_() { return player; }

    public InteractionHand getHand() { return hand; }
}
