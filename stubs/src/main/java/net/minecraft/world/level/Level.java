// Stand-in for Minecraft 1.20.1's Level: a flat world (stone up to y=63, air above) with its entities, so this project runs here without the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements BlockGetter, LevelHeightAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public static final int GROUND_TOP = 63;

    /** What the client and the server level of one world share: the blocks, the clock and the scoreboard. */
    public static final class Shared {
        public final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();
        public long gameTime;
        public final Scoreboard scoreboard = new Scoreboard();
    }

    public final boolean f_46443_;
    protected final Shared shared;
    protected final List<Entity> entities = new ArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource(this);

    protected Level(boolean clientSide, Shared shared) {
        this.f_46443_ = clientSide;
        this.shared = shared;
    }

    public Shared shared() { return shared; }

    public boolean m_5776_() { return f_46443_; }

    public long m_46467_() { return shared.gameTime; }

    public ResourceKey<Level> m_46472_() { return OVERWORLD; }

    public Scoreboard m_6188_() { return shared.scoreboard; }

    public ChunkSource m_7726_() { return chunkSource; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = shared.blocks.get(pos.m_121878_());
        if (s != null) return s;
        // Stone runs from the lowest build height up to y 63 unless a block was set.
        return pos.m_123342_() <= GROUND_TOP && pos.m_123342_() >= m_141937_() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Always stores the state and returns true here, ignoring flags and bounds. The game returns
     * false outside the world or when nothing changes, and uses the flags to decide neighbor
     * updates and client sync.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        shared.blocks.put(pos.m_121878_(), state);
        return true;
    }

    public abstract List<? extends Player> players();

    public List<Entity> entities() { return entities; }

    /**
     * Adds with no check here, so an entity can be listed twice; the game's server level refuses
     * one whose UUID is already present.
     */
    public boolean m_7967_(Entity e) {
        entities.add(e);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity e : allEntities()) if (e.m_19879_() == id) return e;
        return null;
    }

    @Nullable
    public Entity getEntityByUUID(UUID id) {
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : players()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    protected List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(players());
        all.addAll(entities);
        return all;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    public abstract void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
}
