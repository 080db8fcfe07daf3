// Stand-in for Custom Crosshair Mod's GlobalProperties (its global settings; here only mod_enabled), so this project runs here without the mod.
package com.wjbaker.ccm.config;

import com.wjbaker.ccm.crosshair.property.ICrosshairProperty;

public class GlobalProperties {
    private final ICrosshairProperty<Boolean> isModEnabled = new ICrosshairProperty<>() {
        private Boolean value = true;

        public Boolean get() { return value; }

        public void set(Boolean v) { value = v; }
    };

    public ICrosshairProperty<Boolean> getIsModEnabled() { return isModEnabled; }
}
