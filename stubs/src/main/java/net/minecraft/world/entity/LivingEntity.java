// Stand-in for Minecraft 1.20.1's LivingEntity (health and the items in hand), so this project runs here without the game.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    private ItemStack offhand = ItemStack.f_41583_;

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public float getHealth() { return health; }

    public void setHealth(float v) { health = Math.max(0, Math.min(getMaxHealth(), v)); }

    /**
     * Always 20 here; the game reads the max-health attribute.
     */
    public float getMaxHealth() { return 20.0F; }

    @Override
    public boolean m_6084_() { return !isRemoved() && health > 0; }

    @Override
    public boolean m_6087_() { return !isRemoved(); }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return m_21120_(InteractionHand.OFF_HAND); }

    /**
     * The main hand is always empty here unless a subclass overrides this, as Player does; the
     * game returns whatever is equipped in that hand.
     */
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.OFF_HAND ? offhand : ItemStack.f_41583_; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.OFF_HAND) offhand = stack; }

    /** Takes damage; at no health left it dies: LivingDeathEvent, unless a listener cancels it. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (health <= 0) return false;
        health = Math.max(0, health - amount);
        if (health <= 0) die(source);
        return true;
    }

    public void die(net.minecraft.world.damagesource.DamageSource source) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDeathEvent(this, source))) {
            health = Math.max(health, 1);
            return;
        }
        health = 0;
    }

    public boolean m_21255_() { return false; }

    public boolean m_6147_() { return false; }
}
