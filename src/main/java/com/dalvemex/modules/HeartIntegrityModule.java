package com.dalvemex.modules;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.GuardModule;
import com.dalvemex.core.HeartService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * HeartIntegrityModule
 * Detects forged / illegitimate hearts -- items that look like a heart but
 * are not recognized as a valid one. A forged heart is routed through
 * {@link GuardManager#shouldBlock} and, only when that returns true, the click
 * is cancelled and the clicked item removed. Valid hearts without a serial are
 * stamped.
 */
public final class HeartIntegrityModule extends GuardModule {

    public HeartIntegrityModule(DalveMexPlugin plugin, GuardManager guard) {
        super(plugin, guard);
    }

    @Override
    protected boolean isEnabled() {
        return plugin.guardConfig().isHeartEnabled();
    }

    /**
     * HIGH priority with ignoreCancelled means clicks already cancelled at a lower priority, such
     * as by the rate limiter at LOW, are not inspected.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        HeartService hs = plugin.heartService();
        ItemStack item = e.getCurrentItem();
        if (!hs.looksLikeHeart(item)) return;          // not a heart at all
        if (hs.isRecognizedHeart(item)) {
            // Valid heart: stamp a serial if it has none yet.
            if (hs.serialOf(item) == null) {
                hs.stampIfNeeded(item);
                // The stamped item is set back as the current item so the clicked slot carries the
                // stamp.
                e.setCurrentItem(item);
            }
            return;
        }

        // Forged/unsigned: escalate via the shared pipeline first.
        boolean block = guard.shouldBlock(p, "heart-integrity",
                "heart item without valid signature (forged / illegitimate)",
                item.getType().name(), "material=" + item.getType().name(), GuardManager.WhitelistType.ITEM);
        if (block) {
            // Cancelling keeps the click from moving the item. setCurrentItem(null) then clears
            // only the clicked slot.
            e.setCancelled(true);
            e.setCurrentItem(null);   // remove the forged item only
        }
    }
}
