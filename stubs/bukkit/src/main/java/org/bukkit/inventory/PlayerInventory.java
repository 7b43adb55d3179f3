// Stand-in for Bukkit's PlayerInventory: 36 slots, slot 0 in the main hand. Not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36);
    }

    /** The held stack itself, or AIR when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR, 1);
    }
}
