// Stand-in for Custom Crosshair Mod's ICrosshairProperty (one setting of the crosshair), so this project runs here without the mod.
package com.wjbaker.ccm.crosshair.property;

public interface ICrosshairProperty<T> {
    T get();

    void set(T value);
}
