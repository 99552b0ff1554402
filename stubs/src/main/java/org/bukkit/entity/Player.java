// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public interface Player extends LivingEntity, CommandSender {
    /** 41 slots: 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand. */
    PlayerInventory getInventory();

    void updateInventory();

    int getFoodLevel();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean isOnline();

    void setSprinting(boolean sprinting);

    boolean isSprinting();

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);
}
