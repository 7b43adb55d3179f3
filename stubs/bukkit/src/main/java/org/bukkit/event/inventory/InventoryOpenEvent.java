// Stand-in for Bukkit's InventoryOpenEvent. Not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public final class InventoryOpenEvent extends Event implements Cancellable {

    private final HumanEntity player;
    private final Inventory inventory;

    /**
     * Bukkit's event takes an InventoryView; this stub takes the player and the inventory.
     */
    public InventoryOpenEvent(HumanEntity player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
