// Stand-in for Minecraft 1.20.1's MusicManager (the game's own background music), so this project runs here without the game.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class MusicManager {
    @Nullable private SoundInstance current;
    private int pause = 100;

    /** Starts the vanilla track for where the player is (the title or the game), as the game does. */
    public void startPlaying(boolean inGame) {
        current = SimpleSoundInstance.forMusic(SoundEvent.m_262824_(new ResourceLocation(inGame ? "music.game" : "music.menu")));
        Minecraft.m_91087_().m_91106_().m_120367_(current);
    }

    /** One client tick: when no track plays, the next one starts after a pause of 100 ticks. */
    public void tick(boolean inGame) {
        if (current != null && !Minecraft.m_91087_().m_91106_().m_120403_(current)) current = null;
        if (current == null && --pause <= 0) {
            pause = 100;
            startPlaying(inGame);
        }
    }

    public void m_120186_() {
        if (current != null) Minecraft.m_91087_().m_91106_().m_120399_(current);
        current = null;
    }
}
