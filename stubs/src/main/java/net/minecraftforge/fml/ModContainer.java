// Stand-in for Forge's ModContainer, so this project runs here without the game.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.EventBus;

public class ModContainer {
    private final String modId;
    private final EventBus bus;
    private Object mod;

    public ModContainer(String modId) {
        this.modId = modId;
        this.bus = new EventBus(modId);
    }

    public String getModId() { return modId; }

    public EventBus getEventBus() { return bus; }

    public void setMod(Object mod) { this.mod = mod; }
}
