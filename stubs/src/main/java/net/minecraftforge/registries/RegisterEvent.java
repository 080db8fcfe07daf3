// Stand-in for Forge's RegisterEvent, fired on each mod bus at load, so this project runs here without the game.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    void register(DeferredRegister<?> reg) { reg.registerAll(); }
}
