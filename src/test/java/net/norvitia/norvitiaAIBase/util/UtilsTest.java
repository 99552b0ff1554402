/*
 * Fills chests through Utils.fillAllChestsWithRandomLoot. Chests near spawn and far from it must
 * both lose their marker stone, and the admin must get one message naming the world. A null world
 * must only log an error line.
 */
package net.norvitia.norvitiaAIBase.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.norvitia.norvitiaAIBase.PluginTest;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class UtilsTest extends PluginTest {

    /**
     * A stone in slot 0 serves as a marker; stone is not among the loot, so its absence shows the
     * chest was refilled.
     */
    private Inventory chestWithStone(int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(Material.CHEST);
        Inventory inventory = ((Chest) block.getState()).getInventory();
        inventory.setItem(0, new ItemStack(Material.STONE));
        return inventory;
    }

    @Test
    void fillsEveryChestInLoadedChunksAndTellsEveryone() {
        Inventory near = chestWithStone(2, 65, 2);
        // The point (-40, 90) lies several chunks from spawn, so the fill must reach past the
        // spawn chunk.
        Inventory far = chestWithStone(-40, 70, 90);

        Utils.fillAllChestsWithRandomLoot(world);
        for (Inventory inventory : List.of(near, far)) {
            assertFalse(items(inventory).contains(new ItemStack(Material.STONE)));
        }
        assertEquals(List.of(Utils.PREFIX + "§7Alle Kisten in der Welt §aworld §7wurden mit zufälligem Loot gefüllt!"), admin.messages);

        // A null world sends no message and writes to the server log instead.
        Utils.fillAllChestsWithRandomLoot(null);
        assertEquals(1, admin.messages.size());
        assertTrue(server.log.contains("[INFO] [Server] Welt ist null! Bitte sicherstellen, dass die Methode mit einer gültigen Welt aufgerufen wird."));
    }
}
