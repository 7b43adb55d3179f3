package com.dalvemex.core;

import com.dalvemex.DalveMexPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

/**
 * Appends every DRY-RUN / BLOCKED outcome to audit.log in the plugin's data
 * folder, one line each, while audit-log.enabled is on.
 */
public final class AuditLogger {

    private final DalveMexPlugin plugin;

    public AuditLogger(DalveMexPlugin plugin) {
        this.plugin = plugin;
    }

    public void record(String outcome, Violation v) {
        // Read on every call, so /dalvemex reload switches auditing on or off.
        if (!plugin.guardConfig().isAuditEnabled()) {
            return;
        }
        // Unlike Violation.toString, the line holds the player id ("null" for location-only
        // violations).
        String line = Instant.now() + " " + outcome
                + " module=" + v.module()
                + " rule=\"" + v.rule() + "\""
                + " player=" + v.playerName()
                + " uuid=" + v.playerId()
                + " world=" + v.worldName()
                + " detail=" + v.detail()
                + System.lineSeparator();
        File file = new File(plugin.getDataFolder(), "audit.log");
        try {
            Files.writeString(file.toPath(), line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // The guard's decision stands even when the audit line is lost.
            plugin.getLogger().warning("Could not write audit.log: " + e.getMessage());
        }
    }
}
