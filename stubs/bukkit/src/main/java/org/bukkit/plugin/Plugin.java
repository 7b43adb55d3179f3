// Stand-in for Bukkit's Plugin. Not the real API.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
