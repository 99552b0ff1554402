/*
 * Fills chest inventories with random items drawn from a fixed loot table of armour, swords, a
 * bow, arrows, bread and a golden apple. fillChest does this for a single chest.
 * fillAllChestsWithRandomLoot walks every block of a world's loaded chunks, applies the same
 * per-slot roll to each chest it finds and then broadcasts a prefixed message. Each call builds
 * its own table and Random.
 */
package net.norvitia.norvitiaAIBase.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Utils {

    /**
     * Colour codes marked by section signs; this is put before the broadcast text so the message
     * carries the plugin's tag.
     */
    public static final String PREFIX = "§8[§e§lAIBase§8] ";
    public static final ArrayList<Chest> CHEST_CACHE = new ArrayList<>();

    /**
     * Whatever the chest held is lost, because the inventory is cleared before any slot is rolled.
     */
    public static void fillChest(Chest chest) {
        List<ItemStack> lootTable = new ArrayList<>();
        lootTable.add(new ItemStack(Material.LEATHER_HELMET));
        lootTable.add(new ItemStack(Material.LEATHER_CHESTPLATE));
        lootTable.add(new ItemStack(Material.LEATHER_LEGGINGS));
        lootTable.add(new ItemStack(Material.LEATHER_BOOTS));
        lootTable.add(new ItemStack(Material.IRON_HELMET));
        lootTable.add(new ItemStack(Material.IRON_CHESTPLATE));
        lootTable.add(new ItemStack(Material.IRON_LEGGINGS));
        lootTable.add(new ItemStack(Material.IRON_BOOTS));
        lootTable.add(new ItemStack(Material.WOODEN_SWORD));
        lootTable.add(new ItemStack(Material.IRON_SWORD));
        lootTable.add(new ItemStack(Material.GOLDEN_APPLE));
        lootTable.add(new ItemStack(Material.BREAD, 3));
        lootTable.add(new ItemStack(Material.ARROW, 16));
        lootTable.add(new ItemStack(Material.BOW));

        Random random = new Random();

        Inventory inventory = chest.getInventory();
        inventory.clear();
        for (int slot = 0; slot < inventory.getSize(); slot++) {

            // nextInt(100) yields 0 to 99, and thirty of those values are below 30, so each slot
            // is filled with 30% probability; a 27-slot inventory gets about 8 items on average.
            if (random.nextInt(100) < 30) {
                // Each of the 14 entries is equally likely, and the same entry can land in several
                // slots; stack sizes come from the table (3 bread, 16 arrows).
                ItemStack randomItem = lootTable.get(random.nextInt(lootTable.size()));
                inventory.setItem(slot, randomItem);
            }
        }
    }

    public static void fillAllChestsWithRandomLoot(World world) {
        // On a null world the method logs and returns, so nothing is broadcast.
        if (world == null) {
            Bukkit.getLogger().info("Welt ist null! Bitte sicherstellen, dass die Methode mit einer gültigen Welt aufgerufen wird.");
            return;
        }
        List<ItemStack> lootTable = new ArrayList<>();
        lootTable.add(new ItemStack(Material.LEATHER_HELMET));
        lootTable.add(new ItemStack(Material.LEATHER_CHESTPLATE));
        lootTable.add(new ItemStack(Material.LEATHER_LEGGINGS));
        lootTable.add(new ItemStack(Material.LEATHER_BOOTS));
        lootTable.add(new ItemStack(Material.IRON_HELMET));
        lootTable.add(new ItemStack(Material.IRON_CHESTPLATE));
        lootTable.add(new ItemStack(Material.IRON_LEGGINGS));
        lootTable.add(new ItemStack(Material.IRON_BOOTS));
        lootTable.add(new ItemStack(Material.WOODEN_SWORD));
        lootTable.add(new ItemStack(Material.IRON_SWORD));
        lootTable.add(new ItemStack(Material.GOLDEN_APPLE));
        lootTable.add(new ItemStack(Material.BREAD, 3));
        lootTable.add(new ItemStack(Material.ARROW, 16));
        lootTable.add(new ItemStack(Material.BOW));

        Random random = new Random();

        // Only chunks loaded at call time are scanned, so chests in unloaded chunks keep their
        // contents. x and z are chunk-relative from 0 to 15, and y runs from 0 up to, but not
        // including, the world's max height.
        for (Chunk chunk : world.getLoadedChunks()) {
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < world.getMaxHeight(); y++) {
                    for (int z = 0; z < 16; z++) {
                        Block block = chunk.getBlock(x, y, z);

                        if (block.getType() == Material.CHEST) {
                            // This line is reached only for blocks of type CHEST, so the block
                            // state is read as a Chest.
                            Chest chest = (Chest) block.getState();
                            Inventory inventory = chest.getInventory();

                            inventory.clear();

                            for (int slot = 0; slot < inventory.getSize(); slot++) {
                                // This uses the same 30% per-slot roll and uniform table pick as
                                // fillChest.
                                if (random.nextInt(100) < 30) {
                                    ItemStack randomItem = lootTable.get(random.nextInt(lootTable.size()));
                                    inventory.setItem(slot, randomItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message goes to every online player after all loaded chunks are scanned, even if no
        // chest was found.
        Bukkit.broadcastMessage(PREFIX + "§7Alle Kisten in der Welt §a" + world.getName() + " §7wurden mit zufälligem Loot gefüllt!");
    }

}
