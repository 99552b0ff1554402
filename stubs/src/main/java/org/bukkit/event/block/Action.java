// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
