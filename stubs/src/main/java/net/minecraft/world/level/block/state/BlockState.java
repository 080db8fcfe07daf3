// Stand-in for Minecraft 1.20.1's BlockState (no properties here), so this project runs here without the game.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public boolean is(Block b) { return block == b; }

    public boolean m_204336_(TagKey<Block> tag) { return BlockTags.contains(tag, block); }

    /**
     * Only Blocks.AIR counts as air in this stub, while Minecraft's check is also true for its
     * cave air and void air blocks.
     */
    public boolean m_60795_() { return block == Blocks.AIR; }

    public boolean m_280555_() { return block.isSolid(); }

    public FluidState m_60819_() { return block.isFluid() ? FluidState.WATER : FluidState.EMPTY; }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) { return block.mapColor(); }

    public SoundType m_60827_() { return block.soundType(); }

    @Override
    public String toString() { return block.toString(); }
}
