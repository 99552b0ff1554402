// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_HURT, BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE
}
