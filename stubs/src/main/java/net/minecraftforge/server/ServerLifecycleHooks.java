// Stand-in for Forge's ServerLifecycleHooks, so this project runs here without the game.
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer current;

    @Nullable
    public static MinecraftServer getCurrentServer() { return current; }

    public static void setCurrentServer(@Nullable MinecraftServer server) { current = server; }
}
