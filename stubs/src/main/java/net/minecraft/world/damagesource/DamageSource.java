// Stand-in for Minecraft 1.20.1's DamageSource, so this project runs here without the game.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    @Nullable private final Entity causing;

    public DamageSource(String type, @Nullable Entity causing) {
        this.type = type;
        this.causing = causing;
    }

    @Nullable
    public Entity m_7639_() { return causing; }
}
