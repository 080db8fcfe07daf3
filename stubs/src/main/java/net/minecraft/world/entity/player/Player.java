// Stand-in for Minecraft 1.20.1's Player (profile, inventory, abilities, menus), so this project runs here without the game.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        this.f_36095_ = new InventoryMenu(this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return gameProfile; }

    public Inventory m_150109_() { return inventory; }

    public Abilities m_150110_() { return abilities; }

    @Override
    public Component getName() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public Component m_5446_() {
        var team = m_5647_();
        return team == null ? getName() : team.getFormattedName(getName());
    }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.m_21120_(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.m_6836_(inventory.f_35977_, stack);
        else super.setItemInHand(hand, stack);
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    public void sendSystemMessage(Component message) { m_5661_(message, false); }

    @Override
    public abstract boolean m_5833_();

    public abstract boolean isCreative();

    /**
     * Always true here; the game reads the player's enabled skin parts from synced entity data.
     */
    public boolean m_36170_(PlayerModelPart part) { return true; }

    /** Drops the stack in front of the player as an item entity. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
        if (includeThrowerName) e.setThrower(m_20148_());
        m_9236_().m_7967_(e);
        return e;
    }

    public void closeContainer() { f_36096_ = f_36095_; }
}
