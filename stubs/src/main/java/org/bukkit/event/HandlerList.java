// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.event;

/** Each event type's list of handlers; the stand-in server finds handlers by their @EventHandler instead. */
public class HandlerList {
}
