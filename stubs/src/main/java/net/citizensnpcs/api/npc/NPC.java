// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.npc;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface NPC {
    int getId();

    /** Puts the NPC's entity into the world; a player NPC gets a SkinTrait. False if already spawned. */
    boolean spawn(Location location);

    boolean isSpawned();

    /** The spawned entity, or null. */
    Entity getEntity();

    /** The entity's location while spawned, else where it was last. */
    Location getStoredLocation();

    boolean despawn();

    /** Despawns the NPC and removes it from the registry. */
    void destroy();

    Navigator getNavigator();

    /** The trait of that class, or null. */
    <T extends Trait> T getTrait(Class<T> trait);

    <T extends Trait> T getOrAddTrait(Class<T> trait);

    void setBukkitEntityType(EntityType type);

    void setAlwaysUseNameHologram(boolean use);
}
