package com.dalvemex.core;

import com.dalvemex.DalveMexPlugin;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

/**
 * Base class for a self-contained anti-exploit module. Each concrete module is
 * a Listener that registers itself only when its config toggle is on.
 *
 * Modules ask the GuardManager whether to actually block; they must not decide
 * on their own. This keeps dry-run/whitelist behavior in exactly one place.
 */
public abstract class GuardModule implements Listener {

    protected final DalveMexPlugin plugin;
    protected final GuardManager guard;

    protected GuardModule(DalveMexPlugin plugin, GuardManager guard) {
        this.plugin = plugin;
        this.guard = guard;
    }

    /** Whether this module is enabled in config. */
    protected abstract boolean isEnabled();

    /** Registers listeners if enabled. Safe to call unconditionally. */
    public void register() {
        // The toggle is read only here, at registration. A module that is off at startup stays
        // unregistered even if a later reload turns it on.
        if (!isEnabled()) {
            return;
        }
        Bukkit.getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("Module enabled: " + getClass().getSimpleName());
    }
}
