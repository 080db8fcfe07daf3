// Stand-in for Minecraft 1.20.1's Abilities, so this project runs here without the game.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_;
    public boolean mayfly;
    public boolean instabuild;
    public boolean invulnerable;
}
