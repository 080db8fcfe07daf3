// Stand-in for Minecraft 1.20.1's Blocks (the few blocks of the flat test world), so this project runs here without the game.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft's Blocks, this stub defines only these seven blocks.
 */
public class Blocks {
    public static final Block AIR = register("air", new Block(false, MapColor.NONE, SoundType.STONE, false));
    public static final Block STONE = register("stone", new Block(true, MapColor.STONE, SoundType.STONE, false));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(true, MapColor.GRASS, SoundType.GRASS, false));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(true, MapColor.WOOD, SoundType.WOOD, false));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(true, MapColor.PLANT, SoundType.GRASS, false));
    public static final Block SAND = register("sand", new Block(true, MapColor.SAND, SoundType.SAND, false));
    public static final Block WATER = register("water", new Block(false, MapColor.WATER, SoundType.STONE, true));

    private static Block register(String name, Block b) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), b);
        return b;
    }
}
