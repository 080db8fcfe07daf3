// Stand-in for Forge's IKeyConflictContext, so this project runs here without the game.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
