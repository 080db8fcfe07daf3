// Stand-in for Minecraft 1.20.1's SimpleSoundInstance, so this project runs here without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z) {
        this(sound.m_11660_(), source, volume, pitch, random, false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
    }

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random, boolean looping,
                               int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative) {
        super(location, source, random);
        this.f_119573_ = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        this.f_119578_ = looping;
        this.f_119579_ = delay;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.m_11660_(), SoundSource.MASTER, volume, pitch, SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return m_119755_(sound, pitch, 0.25F); }

    public static SimpleSoundInstance forMusic(SoundEvent sound) {
        return new SimpleSoundInstance(sound.m_11660_(), SoundSource.MUSIC, 1.0F, 1.0F, SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }
}
