// Stand-in for Minecraft 1.20.1's SoundType, so this project runs here without the game.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType GRASS = of("grass");
    public static final SoundType WOOD = of("wood");
    public static final SoundType SAND = of("sand");

    private final SoundEvent stepSound;

    /**
     * Only a step sound; the game's SoundType also holds volume, pitch and other sounds.
     */
    public SoundType(SoundEvent stepSound) { this.stepSound = stepSound; }

    private static SoundType of(String material) {
        return new SoundType(SoundEvent.m_262824_(new ResourceLocation("block." + material + ".step")));
    }

    public SoundEvent m_56776_() { return stepSound; }
}
