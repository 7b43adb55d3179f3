package com.dalvemex.modules;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.GuardModule;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * EntityDupeModule
 * Flags entity-interaction clicks that come faster than
 * {@code minIntervalMillis} apart for the same player. Such interactions are
 * routed through {@link GuardManager#shouldBlock} (with the entity type as the
 * whitelist key) and cancelled only when that returns true.
 */
public final class EntityDupeModule extends GuardModule {

    private final Map<UUID, Long> lastInteract = new HashMap<>();
    /**
     * Read once in the constructor, default 50. Later config changes are not picked up by this
     * instance.
     */
    private final long minIntervalMillis;

    public EntityDupeModule(DalveMexPlugin plugin, GuardManager guard) {
        super(plugin, guard);
        // Minimum allowed time between consecutive entity interactions.
        this.minIntervalMillis = plugin.getConfig()
                .getInt("modules.entity-dupe.min-interact-interval-millis", 50);
    }

    @Override
    protected boolean isEnabled() {
        return plugin.guardConfig().isEntityEnabled();
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent e) {
        Player p = e.getPlayer();
        Entity entity = e.getRightClicked();
        if (entity == null) return;
        // One right click can fire for the main hand and then the off hand in the same tick, so
        // only the main hand counts.
        if (e.getHand() != EquipmentSlot.HAND) return;

        String type = entity.getType().name();
        long now = System.currentTimeMillis();
        Long last = lastInteract.get(p.getUniqueId());
        // The timestamp updates on every interaction, including ones later cancelled. A steady 40
        // ms stream against a 50 ms minimum flags every click after the first.
        lastInteract.put(p.getUniqueId(), now);
        // A gap of exactly minIntervalMillis is allowed. Only strictly shorter gaps are checked.
        if (last == null || now - last >= minIntervalMillis) return;

        boolean block = guard.shouldBlock(p, "entity-dupe",
                "entity interaction faster than " + minIntervalMillis + "ms", type,
                "entity=" + type, GuardManager.WhitelistType.ENTITY);
        if (block) e.setCancelled(true);
    }
}
