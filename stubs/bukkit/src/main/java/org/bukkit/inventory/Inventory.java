// Stand-in for Bukkit's Inventory: numbered slots holding the stacks themselves, empty as null.
// Not the real API.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {

    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** The first empty slot, or -1 when full. */
    public int firstEmpty() {
        return Arrays.asList(slots).indexOf(null);
    }
}
