package com.dalvemex.core;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.config.GuardConfig;

import java.util.logging.Logger;

import org.bukkit.entity.Player;

/**
 * Central decision point for modules. Given a would-be violation it decides
 * whether to actually block based on whitelist / world / bypass permission /
 * and the global dry-run switch, then records the outcome via AuditLogger.
 *
 * Modules must NEVER cancel events themselves — they ask the manager.
 */
public final class GuardManager {

    private final Logger logger;
    private final GuardConfig config;
    private final AuditLogger audit;

    /** What kind of whitelist a check should consult. */
    public enum WhitelistType {
        NONE, ITEM, ENTITY
    }

    public GuardManager(DalveMexPlugin plugin, GuardConfig config) {
        this.logger = plugin.getLogger();
        this.config = config;
        this.audit = new AuditLogger(plugin);
    }

    /**
     * Returns true if the caller should perform an actual cancellation.
     * When dry-run is on, always returns false (caller must not cancel).
     */
    public boolean shouldBlock(Player player, String module, String rule, String whitelistKey,
            String detail, WhitelistType whitelistType) {

        // Without a player nothing is blocked, logged or audited.
        if (player == null) {
            return false;
        }
        String worldName = player.getWorld() != null ? player.getWorld().getName() : null;

        // Exemptions are checked first, and exempt actions return before a Violation exists, so
        // they leave no log or audit entry.
        if (config.isWorldDisabled(worldName)) {
            return false;
        }
        if (player.hasPermission(config.bypassPermission())) {
            return false;
        }
        if (isWhitelisted(whitelistKey, whitelistType)) {
            return false;
        }

        Violation v = new Violation(module, rule, player.getName(), player.getUniqueId(), worldName, detail);

        // Read on every call, so /dalvemex dryrun takes effect immediately.
        if (config.isDryRun()) {
            logger.warning("[DRY-RUN] would block: " + v);
            audit.record("DRY-RUN", v);
            return false;
        }

        logger.warning("[BLOCKED] " + v);
        audit.record("BLOCKED", v);
        return true;
    }

    /** Variant for events that have a location but no acting player. */
    public boolean shouldBlockAt(String worldName, String module, String rule, String detail) {
        if (config.isWorldDisabled(worldName)) {
            return false;
        }
        Violation v = new Violation(module, rule, "(container)", null, worldName, detail);

        if (config.isDryRun()) {
            logger.warning("[DRY-RUN] would block: " + v);
            audit.record("DRY-RUN", v);
            return false;
        }

        logger.warning("[BLOCKED] " + v);
        audit.record("BLOCKED", v);
        return true;
    }

    private boolean isWhitelisted(String key, WhitelistType type) {
        // A null key, a null type or NONE means not whitelisted.
        if (key == null || type == null) {
            return false;
        }
        switch (type) {
            case ITEM:
                return config.isItemWhitelisted(key);
            case ENTITY:
                return config.isEntityWhitelisted(key);
            default:
                return false;
        }
    }
}
