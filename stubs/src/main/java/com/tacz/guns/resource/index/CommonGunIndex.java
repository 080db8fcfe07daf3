// Stand-in for TACZ's CommonGunIndex (a gun of a gun pack: its type and bullets per shot), so this project runs here without the mod.
package com.tacz.guns.resource.index;

public class CommonGunIndex {
    private final String type;
    private final int bulletAmount;

    public CommonGunIndex(String type, int bulletAmount) {
        this.type = type;
        this.bulletAmount = bulletAmount;
    }

    public String getType() { return type; }

    public int getBulletAmount() { return bulletAmount; }
}
