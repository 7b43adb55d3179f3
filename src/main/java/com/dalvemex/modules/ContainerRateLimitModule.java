/*
 * Limits how fast each player can click in inventories, using a one-second window per player keyed
 * by UUID. Each click reuses or replaces that window and adds to its count. Only clicks beyond the
 * configured maximum go to the guard, and its answer decides whether the click is cancelled.
 */
package com.dalvemex.modules;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.GuardModule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * ContainerRateLimitModule
 * Limits inventory-click actions per second (per player). Clicks beyond the
 * configured maximum within a one-second window are routed through
 * {@link GuardManager#shouldBlock} and cancelled only when that returns true.
 */
public final class ContainerRateLimitModule extends GuardModule {

    /**
     * Start time and running click count of one player's current window.
     */
    private static final class Window {
        long startMs;
        int count;
    }

    private final Map<UUID, Window> windows = new HashMap<>();

    public ContainerRateLimitModule(DalveMexPlugin plugin, GuardManager guard) {
        super(plugin, guard);
    }

    @Override
    protected boolean isEnabled() {
        return plugin.guardConfig().isContainerEnabled();
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        int max = plugin.guardConfig().containerMaxClicksPerSecond();
        // A maximum of zero or less switches the limit off.
        if (max <= 0) return;

        long now = System.currentTimeMillis();
        Window w = windows.get(p.getUniqueId());
        // A new window starts at the first click that comes 1000 ms or more after the old window
        // began. With max 3, clicks at 0, 300, 600 and 900 ms count 1 to 4, and only the 900 ms
        // click reaches the guard; a click at 1000 ms resets the count to 1.
        if (w == null || now - w.startMs >= 1000) {
            w = new Window();
            w.startMs = now;
            windows.put(p.getUniqueId(), w);
        }
        w.count++;
        if (w.count <= max) return;

        boolean block = guard.shouldBlock(p, "container-rate-limit",
                "inventory clicks over " + max + "/s", null,
                "count=" + w.count, GuardManager.WhitelistType.NONE);
        if (block) e.setCancelled(true);
    }
}
