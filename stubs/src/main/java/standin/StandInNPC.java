// Stand-in for a Citizens NPC: spawning puts a stand-in player entity into the world, and its navigator
// walks that entity in a straight line toward the target on every tick.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.ai.NavigatorParameters;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class StandInNPC implements NPC {
    /** Blocks a tick at a speed modifier of 1. */
    public static final double BASE_SPEED = 0.2;

    private final StandInCitizens registry;
    private final int id;
    private final String name;
    private EntityType type;
    private volatile StandInPlayer entity;
    private Location storedLocation;
    private final Map<Class<?>, Trait> traits = new ConcurrentHashMap<>();
    public final StandInNavigator navigator = new StandInNavigator();

    StandInNPC(StandInCitizens registry, int id, String name, EntityType type) {
        this.registry = registry;
        this.id = id;
        this.name = name;
        this.type = type;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean spawn(Location location) {
        if (entity != null) {
            return false;
        }
        entity = new StandInPlayer(name, location, false, false);
        ((StandInWorld) location.getWorld()).add(entity);
        if (type == EntityType.PLAYER) {
            getOrAddTrait(SkinTrait.class);
        }
        return true;
    }

    @Override
    public boolean isSpawned() {
        return entity != null;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    @Override
    public Location getStoredLocation() {
        StandInPlayer spawned = entity;
        return spawned != null ? spawned.getLocation() : storedLocation;
    }

    @Override
    public boolean despawn() {
        StandInPlayer spawned = entity;
        if (spawned == null) {
            return false;
        }
        storedLocation = spawned.getLocation();
        navigator.cancelNavigation();
        spawned.remove();
        entity = null;
        return true;
    }

    @Override
    public void destroy() {
        despawn();
        registry.npcs.remove(this);
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public <T extends Trait> T getTrait(Class<T> trait) {
        return trait.cast(traits.get(trait));
    }

    @Override
    public <T extends Trait> T getOrAddTrait(Class<T> trait) {
        return trait.cast(traits.computeIfAbsent(trait, key -> {
            try {
                return trait.getConstructor().newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException(exception);
            }
        }));
    }

    @Override
    public void setBukkitEntityType(EntityType type) {
        this.type = type;
    }

    /** Citizens shows a name through a hologram; the stand-in draws nothing. */
    @Override
    public void setAlwaysUseNameHologram(boolean use) {
    }

    public class StandInNavigator implements Navigator {
        private final NavigatorParameters parameters = new NavigatorParameters();
        private volatile Location targetLocation;
        private volatile Entity targetEntity;
        /**
         * The flag is only kept; unlike Citizens, reaching an aggressive target makes the NPC
         * attack nothing.
         */
        private volatile boolean aggressive;

        @Override
        public void setTarget(Location target) {
            targetEntity = null;
            targetLocation = target.clone();
        }

        @Override
        public void setTarget(Entity target, boolean aggressive) {
            targetLocation = null;
            this.aggressive = aggressive;
            targetEntity = target;
        }

        @Override
        public void cancelNavigation() {
            targetLocation = null;
            targetEntity = null;
        }

        @Override
        public boolean isNavigating() {
            return targetLocation != null || targetEntity != null;
        }

        @Override
        public boolean canNavigateTo(Location location) {
            StandInPlayer spawned = entity;
            return spawned != null && location.getWorld() == spawned.getWorld();
        }

        @Override
        public NavigatorParameters getLocalParameters() {
            return parameters;
        }

        public Location getTargetLocation() {
            Entity followed = targetEntity;
            return followed != null ? followed.getLocation() : targetLocation;
        }

        public Entity getTargetEntity() {
            return targetEntity;
        }

        public boolean isAggressive() {
            return aggressive;
        }

        /** One step toward the target; a location target ends within a block of it, an entity is followed while valid. */
        void tick() {
            StandInPlayer spawned = entity;
            Entity followed = targetEntity;
            if (followed != null && !followed.isValid()) {
                cancelNavigation();
                return;
            }
            Location target = followed != null ? followed.getLocation() : targetLocation;
            if (spawned == null || target == null) {
                return;
            }
            Location at = spawned.getLocation();
            double distance = at.distance(target);
            if (distance <= 1) {
                if (followed == null) {
                    cancelNavigation();
                }
                return;
            }
            // The step is a straight line through any blocks; canNavigateTo likewise checks only
            // the world, where Citizens checks for a path.
            double step = Math.min(BASE_SPEED * parameters.speedModifier(), distance - 0.5);
            spawned.teleport(at.add(target.toVector().subtract(at.toVector()).multiply(step / distance)));
        }
    }
}
