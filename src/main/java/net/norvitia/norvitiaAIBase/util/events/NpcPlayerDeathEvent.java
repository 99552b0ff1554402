/*
 * A custom Bukkit event that reports an NPC's death. It holds the VeraNpc, the entity credited
 * with the kill and the damage cause, all fixed at construction and read through getters. The
 * static getHandlerList and getHandlers share one HandlerList.
 */
package net.norvitia.norvitiaAIBase.util.events;

import net.norvitia.norvitiaAIBase.npc.VeraNpc;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageEvent;

public class NpcPlayerDeathEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final VeraNpc veraNpc;
    private final Entity killer;
    private final EntityDamageEvent.DamageCause cause;

    public NpcPlayerDeathEvent(VeraNpc veraNpc, Entity killer, EntityDamageEvent.DamageCause cause) {
        this.veraNpc = veraNpc;
        this.killer = killer;
        this.cause = cause;
    }

    public VeraNpc getNpc() {
        return veraNpc;
    }

    public Entity getKiller() {
        return killer;
    }

    public EntityDamageEvent.DamageCause getCause() {
        return cause;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit's event system looks up registered listeners through this static method, so it must
     * return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
