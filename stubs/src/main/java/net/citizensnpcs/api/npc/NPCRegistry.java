// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface NPCRegistry {
    /** A new, not yet spawned NPC; ids count up from 0. */
    NPC createNPC(EntityType type, String name);

    /** The NPC whose spawned entity this is, or null. */
    NPC getNPC(Entity entity);

    boolean isNPC(Entity entity);
}
