// Stand-in for Bukkit's EquipmentSlot: the two hands. Not the real API.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
