// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageEvent;

/** Fired by Citizens when an NPC's entity takes damage. */
public class NPCDamageEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final NPC npc;
    private final EntityDamageEvent event;

    public NPCDamageEvent(NPC npc, EntityDamageEvent event) {
        this.npc = npc;
        this.event = event;
    }

    public NPC getNPC() {
        return npc;
    }

    public double getDamage() {
        return event.getDamage();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
