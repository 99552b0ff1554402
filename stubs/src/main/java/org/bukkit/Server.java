// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    int broadcastMessage(String message);

    Logger getLogger();
}
