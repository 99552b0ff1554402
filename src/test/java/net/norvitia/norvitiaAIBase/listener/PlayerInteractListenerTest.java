/*
 * Right-clicks a chest as the admin through a PlayerInteractEvent. The first click must fill the
 * chest with random loot drawn only from LOOT. A later click on the same chest, even after it was
 * emptied, must add nothing.
 */
package net.norvitia.norvitiaAIBase.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.norvitia.norvitiaAIBase.PluginTest;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class PlayerInteractListenerTest extends PluginTest {
    /**
     * These are the materials the random loot may contain; the fill is random, so the test only
     * checks membership.
     */
    static final Set<Material> LOOT = Set.of(Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE, Material.LEATHER_LEGGINGS,
            Material.LEATHER_BOOTS, Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS,
            Material.WOODEN_SWORD, Material.IRON_SWORD, Material.GOLDEN_APPLE, Material.BREAD, Material.ARROW, Material.BOW);

    private void rightClick(Block block) {
        server.callEvent(new PlayerInteractEvent(admin, Action.RIGHT_CLICK_BLOCK, null, block, BlockFace.SELF));
    }

    @Test
    void theFirstRightClickFillsAChestAndLaterOnesDoNot() {
        Block block = world.getBlockAt(3, 65, 0);
        block.setType(Material.CHEST);
        Inventory inventory = ((Chest) block.getState()).getInventory();

        rightClick(block);
        assertFalse(items(inventory).isEmpty());
        assertTrue(items(inventory).stream().allMatch(item -> LOOT.contains(item.getType())), items(inventory).toString());

        // Clearing first shows that the second click adds nothing, rather than merely finding the
        // chest full.
        inventory.clear();
        rightClick(block);
        assertTrue(items(inventory).isEmpty());
    }
}
