// Stand-in for Minecraft 1.20.1's Entity (position, rotation, motion, level, persistent data), so this project runs here without the game.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x, y, z;
    public double f_19854_, yo, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected boolean onGround = true;
    private boolean shiftKeyDown;
    private boolean removed;
    public int f_19797_;
    public float fallDistance;
    private CompoundTag persistentData;
    protected final RandomSource random = RandomSource.m_216327_();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int m_19879_() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID m_20148_() { return uuid; }

    public EntityType<?> m_6095_() { return type; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.getServer() : null; }

    public final double m_20185_() { return x; }

    public final double m_20186_() { return y; }

    public final double m_20189_() { return z; }

    public final Vec3 m_20182_() { return new Vec3(x, y, z); }

    public Vec3 m_20318_(float partialTick) {
        return new Vec3(f_19854_ + (x - f_19854_) * partialTick, yo + (y - yo) * partialTick, f_19856_ + (z - f_19856_) * partialTick);
    }

    public BlockPos m_20097_() { return BlockPos.m_274446_(new Vec3(x, y - 0.2, z)); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        f_19854_ = x; yo = y; f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }

    public float getXRot() { return xRot; }

    public void m_146922_(float v) { yRot = v; }

    /**
     * Clamps pitch to -90..90 here, whereas the game's setXRot stores any finite value as given
     * and clamps only when the entity is turned.
     */
    public void m_146926_(float v) { xRot = Math.max(-90, Math.min(90, v)); }

    public float m_5686_(float partialTick) { return partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick; }

    public float m_5675_(float partialTick) { return partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick; }

    public Vec3 m_20154_() { return Vec3.directionFromRotation(xRot, yRot); }

    public Vec3 m_20252_(float partialTick) { return Vec3.directionFromRotation(m_5686_(partialTick), m_5675_(partialTick)); }

    public float m_20206_() { return type.height(); }

    public float getBbWidth() { return type.width(); }

    /**
     * Every entity, players included, gets 0.85 of its type height as eye height here; the game
     * overrides this per entity and puts a standing player's eyes at 1.62.
     */
    public final float m_20192_() { return type.height() * 0.85F; }

    public final Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 v) { deltaMovement = v; }

    public boolean m_20096_() { return onGround; }

    public void setOnGround(boolean v) { onGround = v; }

    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }

    public boolean m_6047_() { return shiftKeyDown; }

    public boolean m_20069_() { return false; }

    public boolean m_20072_() { return false; }

    public boolean m_20159_() { return false; }

    public boolean m_6087_() { return false; }

    public boolean m_5833_() { return false; }

    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    public RandomSource m_217043_() { return random; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public void setPersistentData(CompoundTag tag) { persistentData = tag; }

    /** KubeJS adds this to entities: its own persistent tag, beside Forge's. */
    private CompoundTag kjsData = new CompoundTag();

    public CompoundTag kjs$getPersistentData() { return kjsData; }

    public void setKubeJsPersistentData(CompoundTag tag) { kjsData = tag; }

    public String getScoreboardName() { return uuid.toString(); }

    @Nullable
    public Team m_5647_() { return level == null ? null : level.m_6188_().getPlayersTeam(getScoreboardName()); }

    public Component getName() { return type.getDescription(); }

    public Component m_5446_() { return getName(); }

    public CommandSourceStack m_20203_() {
        MinecraftServer server = m_20194_();
        return new CommandSourceStack(server, this, m_20182_(), level instanceof ServerLevel sl ? sl : null,
                server == null ? 0 : server.getProfilePermissions(this), getName().getString(), m_5446_());
    }

    /** One game tick: remembers the previous position and rotation and moves by the motion. */
    public void tick() {
        // Only counts ticks and stores the previous position and rotation. The entity is not moved
        // by its motion here (Projectile does that itself), and none of the game's baseTick work
        // (fire, fluids, portals) runs.
        f_19797_++;
        f_19854_ = x; yo = y; f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
