package com.dalvemex.modules;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.HeartService;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * DuplicateDetectionModule
 * Detects the same valid heart serial appearing more than once, or a valid
 * heart found in a stack. The first occurrence of a given serial is left
 * alone; every later copy is flagged through GuardManager, like every other
 * module's findings, and removed when it decides to block. Runs on a periodic
 * interval plus an optional InventoryOpenEvent check.
 */
public final class DuplicateDetectionModule implements Listener {

    private final DalveMexPlugin plugin;
    private final GuardManager guard;
    private BukkitTask task;

    public DuplicateDetectionModule(DalveMexPlugin plugin, GuardManager guard) {
        this.plugin = plugin;
        this.guard = guard;
    }

    public void start() {
        if (!plugin.guardConfig().isDuplicateEnabled()) return;
        // Configured seconds are floored at 1 and converted to ticks at 20 per second: 5 gives 100
        // ticks, 0 gives 20.
        long period = Math.max(1, plugin.guardConfig().duplicateScanSeconds()) * 20L;
        // The first scan runs one period after start, then every period on the server thread.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::scan, period, period);
        // The open listener is registered only when container scanning is on. The handler checks
        // the setting again.
        if (plugin.guardConfig().scanContainers()) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
        }
        plugin.getLogger().info("Module enabled: DuplicateDetectionModule (every "
                + plugin.guardConfig().duplicateScanSeconds() + "s, containers-on-open="
                + plugin.guardConfig().scanContainers() + ")");
    }

    public void stop() {
        if (task != null) { task.cancel(); task = null; }
    }

    // ------------------------------------------------------------------
    // Periodic scan across all online players
    // ------------------------------------------------------------------

    private void scan() {
        // One map spans all online players and both of their inventories. The first copy met in
        // iteration order (player inventory before ender chest) is kept, and copies held by anyone
        // else are flagged.
        Map<String, Boolean> seen = new HashMap<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            String world = p.getWorld() != null ? p.getWorld().getName() : null;
            evaluate(p.getInventory(), p, world, seen);
            evaluate(p.getEnderChest(), p, world, seen);
        }
    }

    // ------------------------------------------------------------------
    // Optional: scan the targeted container when a player opens it
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent e) {
        if (!plugin.guardConfig().scanContainers()) return;
        if (!(e.getPlayer() instanceof Player p)) return;
        Inventory top = e.getInventory();
        if (top == null) return;
        String world = p.getWorld() != null ? p.getWorld().getName() : null;
        // A fresh map is used for each open. Only this player's own inventory counts as prior
        // occurrences, not the last periodic scan.
        Map<String, Boolean> seen = new HashMap<>();
        // Record serials already held by the player so a copy in the container
        // is recognized as a duplicate (not the "first" occurrence).
        recordSerials(p.getInventory(), seen);
        evaluate(top, p, world, seen);
    }

    // ------------------------------------------------------------------
    // Core evaluation
    // ------------------------------------------------------------------

    /**
     * Scans {@code inv}, applying a duplicate decision to every valid heart
     * slot. With a player, the finding goes through the player-based check; when
     * the player is null, a location-based check is used instead. A flagged item is
     * removed when the guard decides to block (the first copy of each serial is
     * preserved).
     */
    private void evaluate(Inventory inv, Player owner, String worldName, Map<String, Boolean> seen) {
        if (inv == null) return;
        HeartService hs = plugin.heartService();
        ItemStack[] contents = inv.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack it = contents[slot];
            if (!hs.isRecognizedHeart(it)) continue;

            // A valid heart found in a stack is itself a sign of duplication or
            // stacking, so it is flagged regardless of whether its serial was
            // seen before.
            if (it.getAmount() > 1) {
                String serial = hs.serialOf(it);
                if (flag(owner, worldName, "serial=" + (serial == null ? "?" : serial)
                        + " amount=" + it.getAmount())) {
                    inv.setItem(slot, null);
                }
                continue;
            }

            String serial = hs.serialOf(it);
            if (serial == null) {
                // Valid heart with no serial yet: stamp it in place so it can be tracked.
                hs.stampIfNeeded(it);
                // The stamped item is set back into its slot and its new serial recorded, so a
                // later copy in this pass is flagged.
                inv.setItem(slot, it);
                serial = hs.serialOf(it);
                if (serial != null) seen.put(serial, Boolean.TRUE);
                continue;
            }
            // Only key presence matters. The Boolean value is never read.
            if (!seen.containsKey(serial)) {
                seen.put(serial, Boolean.TRUE); // first occurrence of this serial
                continue;
            }
            // Duplicate copy: flag and remove when blocked.
            if (flag(owner, worldName, "serial=" + serial + " amount=1")) {
                inv.setItem(slot, null);
            }
        }
    }

    private void recordSerials(Inventory inv, Map<String, Boolean> seen) {
        if (inv == null) return;
        HeartService hs = plugin.heartService();
        for (ItemStack it : inv.getContents()) {
            if (!hs.isRecognizedHeart(it)) continue;
            String s = hs.serialOf(it);
            if (s != null) seen.put(s, Boolean.TRUE);
        }
    }

    private boolean flag(Player owner, String worldName, String evidence) {
        // With no owner, the decision falls back to a world-based check. worldName may be null.
        if (owner != null) {
            return guard.shouldBlock(owner, "heart-duplicate",
                    "duplicate heart (copied or stacked)", null, evidence, GuardManager.WhitelistType.NONE);
        }
        return guard.shouldBlockAt(worldName, "heart-duplicate",
                "duplicate heart in container (copied or stacked)", evidence);
    }
}
