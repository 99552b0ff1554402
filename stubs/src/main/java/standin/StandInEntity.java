// Stand-in for a Minecraft server's entities: where they are, whether they are still in the world, their
// velocity and the effects played on them. Dropped items and arrows are entities of their own.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    private volatile Location location;
    private volatile boolean valid = true;
    /**
     * The velocity is only stored; unlike a server, nothing moves the entity by it, and no gravity
     * or drag acts on it.
     */
    private Vector velocity = new Vector(0, 0, 0);
    public final List<EntityEffect> effects = new CopyOnWriteArrayList<>();

    public StandInEntity(Location location) {
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public void remove() {
        valid = false;
        ((StandInWorld) getWorld()).entities.remove(this);
    }

    @Override
    public void setVelocity(Vector velocity) {
        velocity.checkFinite();
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void playEffect(EntityEffect effect) {
        effects.add(effect);
    }

    public static class ItemEntity extends StandInEntity implements Item {
        private final ItemStack item;

        public ItemEntity(Location location, ItemStack item) {
            super(location);
            this.item = item;
        }

        @Override
        public ItemStack getItemStack() {
            return item;
        }
    }

    public static class ArrowEntity extends StandInEntity implements Arrow {
        private final ProjectileSource shooter;

        public ArrowEntity(Location location, ProjectileSource shooter) {
            super(location);
            this.shooter = shooter;
        }

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }
    }
}
