// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();

    /** One entry a slot, null where the slot is empty. */
    ItemStack[] getContents();

    /** The stack in the slot itself, so changing it changes the slot; null where empty. */
    ItemStack getItem(int index);

    /** Puts a copy of the stack in the slot; null or AIR empties it. */
    void setItem(int index, ItemStack item);

    /** Fills matching stacks, then the first empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes the stacks' amounts from matching stacks in the first slots that hold them; returns what was not found, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /** Empties every slot holding a stack equal to this one. */
    void remove(ItemStack item);

    /** The first empty slot, or -1. */
    int firstEmpty();

    void clear();
}
