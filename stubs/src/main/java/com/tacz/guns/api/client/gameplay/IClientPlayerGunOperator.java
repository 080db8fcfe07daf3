// Stand-in for TACZ's IClientPlayerGunOperator (what TACZ adds to the client's own player), so this project runs here without the mod.
package com.tacz.guns.api.client.gameplay;

public interface IClientPlayerGunOperator {
    boolean isAim();

    void aim(boolean isAim);
}
