// Stand-in for Forge's PlaySoundEvent, so this project runs here without the game.
package net.minecraftforge.client.event.sound;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager engine;
    /**
     * No getEngine or getOriginalSound here, unlike Forge.
     */
    private final SoundInstance original;
    @Nullable private SoundInstance sound;

    public PlaySoundEvent(SoundManager engine, SoundInstance sound) {
        this.engine = engine;
        this.original = sound;
        this.sound = sound;
    }

    public String getName() { return original.m_7904_().m_135815_(); }

    @Nullable
    public SoundInstance getSound() { return sound; }

    public void setSound(@Nullable SoundInstance s) { sound = s; }
}
