// Stand-in for Minecraft 1.20.1's ProjectileUtil, so this project runs here without the game.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The nearest entity (within the search box, passing the filter) whose box the segment from..to enters. */
    @Nullable
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> hit = e.getBoundingBox().m_82400_(0.3).clip(from, to);
            if (hit.isPresent()) {
                double d = from.distanceToSqr(hit.get());
                if (d < best) {
                    best = d;
                    result = new EntityHitResult(e, hit.get());
                }
            }
        }
        return result;
    }
}
