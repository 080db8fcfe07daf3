// Stand-in for Minecraft 1.20.1's AbstractSoundInstance, so this project runs here without the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.m_11660_(), source, random); }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() { return location; }

    /**
     * Only looks the event up; the game also picks one of its sounds with the random source here.
     */
    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) { return manager.m_120384_(location); }

    @Override
    public SoundSource m_8070_() { return source; }

    @Override
    public boolean m_7775_() { return f_119578_; }

    @Override
    public boolean m_7796_() { return f_119582_; }

    @Override
    public int m_7766_() { return f_119579_; }

    /**
     * The field alone; the game scales it by the chosen sound's own volume.
     */
    @Override
    public float m_7769_() { return f_119573_; }

    @Override
    public float m_7783_() { return pitch; }

    @Override
    public double m_7772_() { return x; }

    @Override
    public double m_7780_() { return y; }

    @Override
    public double m_7778_() { return z; }

    @Override
    public SoundInstance.Attenuation m_7438_() { return f_119580_; }

    @Override
    public String toString() { return "SoundInstance[" + location + "]"; }
}
