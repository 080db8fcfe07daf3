// Stand-in for Minecraft 1.20.1's BlockTags (the tags this project asks about), so this project runs here without the game.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockTags {
    public static final TagKey<Block> f_13035_ = new TagKey<>(new ResourceLocation("leaves"));

    public static boolean contains(TagKey<Block> tag, Block block) {
        return tag.equals(f_13035_) && Set.of(Blocks.OAK_LEAVES).contains(block);
    }
}
