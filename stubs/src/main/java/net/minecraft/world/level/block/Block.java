// Stand-in for Minecraft 1.20.1's Block (one state per block here), so this project runs here without the game.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft's Block, which is built from Block.Properties, this stub takes its behaviour as
 * four fixed constructor flags.
 */
public class Block implements ItemLike {
    private final boolean solid;
    private final MapColor mapColor;
    private final SoundType soundType;
    private final boolean fluid;
    private final BlockState state = new BlockState(this);

    public Block(boolean solid, MapColor mapColor, SoundType soundType, boolean fluid) {
        this.solid = solid;
        this.mapColor = mapColor;
        this.soundType = soundType;
        this.fluid = fluid;
    }

    public BlockState defaultBlockState() { return state; }

    public boolean isSolid() { return solid; }

    public boolean isFluid() { return fluid; }

    public MapColor mapColor() { return mapColor; }

    public SoundType soundType() { return soundType; }

    @Override
    public Item asItem() {
        Item i = ForgeRegistries.ITEMS.getValue(ForgeRegistries.BLOCKS.getKey(this));
        return i == null ? net.minecraft.world.item.Items.f_41852_ : i;
    }

    @Override
    public String toString() { return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}"; }
}
