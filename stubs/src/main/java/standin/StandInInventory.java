// Stand-in for a Minecraft server's inventories: slots of item stacks, of which the first ones hold what is
// added (a player's 36 storage slots, all 27 of a chest).
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final int storageSlots;

    public StandInInventory(int size, int storageSlots) {
        this.slots = new ItemStack[size];
        this.storageSlots = storageSlots;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            int amount = item.getAmount();
            int max = item.getType().getMaxStackSize();
            for (int slot = 0; slot < storageSlots && amount > 0; slot++) {
                ItemStack stack = slots[slot];
                // Stacks merge on material alone here; Bukkit merges only stacks for which
                // isSimilar holds, so items with differing names or enchantments stay apart there.
                if (stack != null && stack.getType() == item.getType() && stack.getAmount() < max) {
                    int moved = Math.min(amount, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < storageSlots && amount > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = new ItemStack(item.getType(), Math.min(amount, max));
                    amount -= slots[slot].getAmount();
                }
            }
            if (amount > 0) {
                leftOver.put(i, new ItemStack(item.getType(), amount));
            }
        }
        return leftOver;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftOver = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            for (int slot = 0; slot < storageSlots && amount > 0; slot++) {
                ItemStack stack = slots[slot];
                // Removal also matches on material alone; Bukkit takes only stacks similar to the
                // one asked for.
                if (stack != null && stack.getType() == items[i].getType()) {
                    int taken = Math.min(amount, stack.getAmount());
                    amount -= taken;
                    slots[slot] = taken == stack.getAmount() ? null : new ItemStack(stack.getType(), stack.getAmount() - taken);
                }
            }
            if (amount > 0) {
                leftOver.put(i, new ItemStack(items[i].getType(), amount));
            }
        }
        return leftOver;
    }

    @Override
    public void remove(ItemStack item) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (item.equals(slots[slot])) {
                slots[slot] = null;
            }
        }
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < storageSlots; slot++) {
            if (slots[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }
}
