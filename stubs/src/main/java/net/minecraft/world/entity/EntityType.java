// Stand-in for Minecraft 1.20.1's EntityType, so this project runs here without the game.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = register("player", 0.6F, 1.8F, null);
    public static final EntityType<Entity> ITEM = register("item", 0.25F, 0.25F, null);
    public static final EntityType<Entity> FIREWORK_ROCKET = register("firework_rocket", 0.25F, 0.25F, null);
    public static final EntityType<Entity> ZOMBIE = register("zombie", 0.6F, 1.95F, null);

    private final float width, height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static EntityType<Entity> register(String name, float w, float h, BiFunction<EntityType<Entity>, Level, Entity> f) {
        EntityType<Entity> t = new EntityType<>(w, h, f);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(name), t);
        return t;
    }

    /**
     * A null factory gives null, so ITEM, FIREWORK_ROCKET and ZOMBIE create nothing here, unlike
     * the game, which builds those entities.
     */
    public T create(Level level) { return factory == null ? null : factory.apply(this, level); }

    public float width() { return width; }

    public float height() { return height; }

    public Component getDescription() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        // Keeps each '/' in the path, and an unregistered type gives "entity.unknown", where the
        // game turns '/' into '.' and uses "entity.unregistered_sadface".
        return Component.m_237115_(id == null ? "entity.unknown" : "entity." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public String toString() { return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this)); }
}
