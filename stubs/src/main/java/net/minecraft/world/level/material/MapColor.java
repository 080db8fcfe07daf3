// Stand-in for Minecraft 1.20.1's MapColor, so this project runs here without the game.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor SAND = new MapColor(0xF7E9A3);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor STONE = new MapColor(0x707070);

    public final int f_283871_;

    public MapColor(int col) { f_283871_ = col; }
}
