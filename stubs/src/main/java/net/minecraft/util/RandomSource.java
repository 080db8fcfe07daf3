// Stand-in for Minecraft 1.20.1's RandomSource, so this project runs here without the game.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource m_216327_() { return new RandomSource(new Random()); }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public double m_188500_() { return random.nextDouble(); }

    public float m_188501_() { return random.nextFloat(); }

    public double m_188583_() { return random.nextGaussian(); }

    public int m_188503_(int bound) { return random.nextInt(bound); }

    public long nextLong() { return random.nextLong(); }

    public boolean nextBoolean() { return random.nextBoolean(); }
}
