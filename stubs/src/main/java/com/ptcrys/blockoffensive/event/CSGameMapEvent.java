// Stand-in for BlockOffensive's CSGameMapEvent: events of a CS map on Forge's bus (the side switch), so this project runs here without the mod.
package com.ptcrys.blockoffensive.event;

import com.ptcrys.fpsmatch.core.map.BaseMap;

import net.minecraftforge.eventbus.api.Event;

public class CSGameMapEvent extends Event {
    private final BaseMap map;

    public CSGameMapEvent(BaseMap map) { this.map = map; }

    public BaseMap getMap() { return map; }

    /** The teams switched sides. */
    public static class TeamSwitchEvent extends CSGameMapEvent {
        public TeamSwitchEvent(BaseMap map) { super(map); }
    }
}
