// Stand-in for Forge's RegisterKeyMappingsEvent, so this project runs here without the game.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered;

    public RegisterKeyMappingsEvent(List<KeyMapping> registered) { this.registered = registered; }

    public void register(KeyMapping key) { registered.add(key); }
}
