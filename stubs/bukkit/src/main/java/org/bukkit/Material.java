// Stand-in for Bukkit's Material: a handful of item types. Not the real API.
package org.bukkit;

public enum Material {
    AIR, NETHER_STAR, DIAMOND, STONE, WRITABLE_BOOK
}
