// Stand-in for Bukkit's EntityType: a few mobs and the player. Not the real API.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, VILLAGER, COW, HORSE, ZOMBIE
}
