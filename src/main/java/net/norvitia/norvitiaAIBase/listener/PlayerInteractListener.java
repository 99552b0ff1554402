/*
 * Fills a chest the first time any player right-clicks it. Every interaction is logged. Only a
 * right-click on a block whose state is a Chest goes further, and a chest already in the shared
 * static Utils.CHEST_CACHE is skipped, so each chest is filled once for all players.
 */
package net.norvitia.norvitiaAIBase.listener;

import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.util.Utils;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class PlayerInteractListener implements Listener {

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // This runs before any filtering, so left-clicks and clicks in the air are logged too.
        NorvitiaAIBase.getInstance().getLogger().info("PlayerInteractEvent triggered for player " + player.getName());

        if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (event.getClickedBlock() != null) {
                Block block = event.getClickedBlock();

                // Only chests are filled; other blocks are ignored
                if (!(block.getState() instanceof Chest)) {
                    return;
                }

                Chest chest = (Chest) block.getState();

                if (!Utils.CHEST_CACHE.contains(chest)) {
                    // The chest is filled, the clicker's inventory view is resynced, and only then
                    // is the chest added to the cache so later clicks skip it.
                    Utils.fillChest(chest);
                    player.updateInventory();
                    Utils.CHEST_CACHE.add(chest);
                }
            }
        }
    }
}
