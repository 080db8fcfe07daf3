// Stand-in for Forge's FMLEnvironment, so this project runs here without the game.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** Like single-player: the client distribution, with its integrated server. */
    public static final Dist dist = Dist.CLIENT;
    public static final boolean production = false;
}
