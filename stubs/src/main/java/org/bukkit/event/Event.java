// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
