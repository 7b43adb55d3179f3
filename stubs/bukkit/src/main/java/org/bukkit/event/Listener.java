// Stand-in for Bukkit's Listener. Not the real API.
package org.bukkit.event;

public interface Listener {
}
