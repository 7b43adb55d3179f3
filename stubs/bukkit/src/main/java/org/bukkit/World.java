// Stand-in for Bukkit's World: only its name. Not the real API.
package org.bukkit;

public final class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
