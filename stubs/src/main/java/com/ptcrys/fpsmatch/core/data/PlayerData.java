// Stand-in for FPSMatch's PlayerData: one player's state and tallies in a match, so this project runs here without the mod.
package com.ptcrys.fpsmatch.core.data;

import java.util.UUID;

public class PlayerData {
    private final UUID owner;
    public final String name;
    public boolean living = true;
    public int kills, deaths, assists, scores;
    public float damage;

    public PlayerData(UUID owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public UUID getOwner() { return owner; }

    public boolean isLiving() { return living; }

    public int getKills() { return kills; }

    public int getAssists() { return assists; }

    public float getDamage() { return damage; }

    public int getScores() { return scores; }

    public float getKD() { return kills / (float) Math.max(1, deaths); }
}
