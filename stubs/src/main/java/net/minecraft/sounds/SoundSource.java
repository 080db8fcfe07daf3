// Stand-in for Minecraft 1.20.1's SoundSource, so this project runs here without the game.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE;

    /**
     * Gives "records", "blocks" and "players" here; the game's names are singular.
     */
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
