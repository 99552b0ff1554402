// Stand-in for the Citizens plug-in: its NPC registry, and the tick on which it walks each navigating NPC.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Lists created NPCs, finds one by its entity, and steps each NPC's navigator on tick.
 */
public class StandInCitizens implements NPCRegistry {
    final List<StandInNPC> npcs = new CopyOnWriteArrayList<>();
    private int nextId;

    @Override
    public NPC createNPC(EntityType type, String name) {
        StandInNPC npc = new StandInNPC(this, nextId++, name, type);
        npcs.add(npc);
        return npc;
    }

    @Override
    public NPC getNPC(Entity entity) {
        return npcs.stream().filter(npc -> entity != null && npc.getEntity() == entity).findFirst().orElse(null);
    }

    @Override
    public boolean isNPC(Entity entity) {
        return getNPC(entity) != null;
    }

    void tick() {
        npcs.forEach(npc -> npc.navigator.tick());
    }
}
