// Stand-in of the server: a mob. It has no AI: its target and path goal are only kept, and aim()
// stands for the moment the game would have it pick a target.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Pathfinder;
import org.bukkit.event.entity.EntityTargetEvent;

public class MobImpl extends LivingImpl implements Mob {
    /** Where the mob was told to walk; nothing walks it there. */
    public static final class Goal implements Pathfinder {
        private LivingEntity target;
        private double speed;

        @Override
        public void stopPathfinding() {
            target = null;
        }

        @Override
        public boolean moveTo(LivingEntity target, double speed) {
            this.target = target;
            this.speed = speed;
            return true;
        }

        public LivingEntity target() {
            return target;
        }

        public double speed() {
            return speed;
        }
    }

    private final Goal goal = new Goal();
    private LivingEntity target;

    MobImpl(WorldImpl world, Location location, String kind, double width, double height,
            double maxHealth, double attackDamage, double movementSpeed) {
        super(world, UUID.randomUUID(), location, kind, width, height, maxHealth, attackDamage, movementSpeed);
    }

    @Override
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public LivingEntity getTarget() {
        return target != null && target.isValid() ? target : null;
    }

    @Override
    public Goal getPathfinder() {
        return goal;
    }

    /** The mob picks this target, unless a listener calls it off. */
    public boolean aim(LivingEntity newTarget) {
        if (call(new EntityTargetEvent(this, newTarget)).isCancelled()) return false;
        target = newTarget;
        return true;
    }
}
