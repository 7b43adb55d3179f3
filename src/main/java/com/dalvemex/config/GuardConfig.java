/*
 * Holds typed copies of every config.yml setting the guard reads, filled by reload from the
 * plugin's loaded configuration with a code default for each missing key. The constructor runs
 * reload, so getters return loaded values from the start, and each later reload reassigns every
 * field. World and whitelist names are stored lowercased so isWorldDisabled, isItemWhitelisted and
 * isEntityWhitelisted match in any case. dryRun is the one field also changed from outside,
 * through setDryRun, and a reload sets it back to the file's value.
 */
package com.dalvemex.config;

import com.dalvemex.DalveMexPlugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed accessor around config.yml with sane defaults so the plugin is safe
 * (log-only) even if the file is missing keys.
 */
public final class GuardConfig {

    private final DalveMexPlugin plugin;

    private boolean dryRun;
    private boolean auditEnabled;
    private String alertPrefix;
    private String bypassPermission;
    /**
     * Starts empty and is swapped for a new lowercased set on each reload.
     */
    private Set<String> disabledWorlds = new HashSet<>();

    // Modules
    private boolean heartEnabled;
    private boolean duplicateEnabled;
    private int duplicateScanSeconds;
    private boolean scanContainers;

    private boolean containerEnabled;
    private boolean entityEnabled;
    private boolean crashEnabled;

    private String heartMaterial;
    private String heartSignatureSecret;
    /**
     * HeartService reads this in upper case: NAME_CONTAINS, CUSTOM_MODEL_DATA or PDC_KEY pick a
     * fallback check, while SIGNATURE or any other value means only a valid signature counts.
     */
    private String recognitionMode;
    /**
     * Used per mode: as a display-name substring, as the custom model data number compared after
     * trimming, or compared case-insensitively with the string stored under recognitionPdcKey.
     */
    private String recognitionValue;
    /**
     * Expected in namespace:key form; HeartService parses it with NamespacedKey.fromString and
     * treats an unparsable value as no match.
     */
    private String recognitionPdcKey;

    private int containerMaxClicksPerSecond;
    private int bookMaxPages;
    private int bookMaxCharsPerPage;

    private Set<String> whitelistedItems = new HashSet<>();
    private Set<String> whitelistedEntities = new HashSet<>();

    public GuardConfig(DalveMexPlugin plugin) {
        this.plugin = plugin;
        // Loading here means no getter can return a field that was never set.
        reload();
    }

    public void reload() {
        // getConfig returns the plugin's loaded copy, so this sees the file as last read at
        // startup or by reloadConfig.
        FileConfiguration c = plugin.getConfig();

        // Defaults to true, so a config lacking this key only logs would-be blocks instead of
        // enforcing them.
        dryRun = c.getBoolean("dry-run", true);
        auditEnabled = c.getBoolean("audit-log.enabled", true);
        alertPrefix = c.getString("alert-prefix", "[DalveMex] ");
        bypassPermission = c.getString("bypass-permission", "dalvemex.bypass");
        // getStringList gives an empty list for a missing key, leaving no world disabled.
        disabledWorlds = toLowerSet(c.getStringList("disabled-worlds"));

        heartEnabled = c.getBoolean("modules.heart-integrity.enabled", true);
        duplicateEnabled = c.getBoolean("modules.heart-duplicate.enabled", true);
        duplicateScanSeconds = c.getInt("modules.heart-duplicate.scan-interval-seconds", 10);
        scanContainers = c.getBoolean("modules.heart-duplicate.scan-containers", true);

        containerEnabled = c.getBoolean("modules.container-rate-limit.enabled", true);
        entityEnabled = c.getBoolean("modules.entity-dupe.enabled", true);
        crashEnabled = c.getBoolean("modules.crash-defense.enabled", true);

        heartMaterial = c.getString("modules.heart-integrity.heart-material", "NETHER_STAR");
        // Signed items carry an HMAC of their serial keyed with this string, never the string
        // itself. Changing it makes hasValidSignature fail for every item signed before.
        heartSignatureSecret = c.getString("modules.heart-integrity.signature-secret", "CHANGE-THIS-SECRET");
        recognitionMode = c.getString("modules.heart-integrity.recognition-mode", "SIGNATURE");
        recognitionValue = c.getString("modules.heart-integrity.recognition-value", "heart");
        recognitionPdcKey = c.getString("modules.heart-integrity.recognition-pdc-key", "lifestealz:customitemtype");

        containerMaxClicksPerSecond = c.getInt("modules.container-rate-limit.max-clicks-per-second", 20);
        bookMaxPages = c.getInt("modules.crash-defense.book-max-pages", 50);
        bookMaxCharsPerPage = c.getInt("modules.crash-defense.book-max-chars-per-page", 1024);

        whitelistedItems = toLowerSet(c.getStringList("whitelist.items"));
        whitelistedEntities = toLowerSet(c.getStringList("whitelist.entities"));
    }

    /**
     * Skips a null list and null entries; e.g. [World_Nether, null] becomes {world_nether}.
     */
    private Set<String> toLowerSet(List<String> list) {
        Set<String> set = new HashSet<>();
        if (list != null) {
            for (String s : list) {
                if (s != null) {
                    set.add(s.toLowerCase());
                }
            }
        }
        return set;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    /**
     * Changes only this in-memory value; the next reload restores whatever config.yml holds.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public String alertPrefix() {
        return alertPrefix;
    }

    public String bypassPermission() {
        return bypassPermission;
    }

    public boolean isWorldDisabled(String worldName) {
        // A null name, as GuardManager passes when a player has no world, is never disabled.
        return worldName != null && disabledWorlds.contains(worldName.toLowerCase());
    }

    public boolean isHeartEnabled() {
        return heartEnabled;
    }

    public boolean isDuplicateEnabled() {
        return duplicateEnabled;
    }

    public int duplicateScanSeconds() {
        return duplicateScanSeconds;
    }

    public boolean scanContainers() {
        return scanContainers;
    }

    public boolean isContainerEnabled() {
        return containerEnabled;
    }

    public boolean isEntityEnabled() {
        return entityEnabled;
    }

    public boolean isCrashEnabled() {
        return crashEnabled;
    }

    public String heartMaterial() {
        return heartMaterial;
    }

    public String heartSignatureSecret() {
        return heartSignatureSecret;
    }

    public String recognitionMode() {
        return recognitionMode;
    }

    public String recognitionValue() {
        return recognitionValue;
    }

    public String recognitionPdcKey() {
        return recognitionPdcKey;
    }

    public int containerMaxClicksPerSecond() {
        return containerMaxClicksPerSecond;
    }

    public int bookMaxPages() {
        return bookMaxPages;
    }

    public int bookMaxCharsPerPage() {
        return bookMaxCharsPerPage;
    }

    public boolean isItemWhitelisted(String materialName) {
        // Lowercases the query to match the stored set, e.g. DIAMOND matches a whitelist entry
        // diamond; a null name is never whitelisted.
        return materialName != null && whitelistedItems.contains(materialName.toLowerCase());
    }

    public boolean isEntityWhitelisted(String entityType) {
        return entityType != null && whitelistedEntities.contains(entityType.toLowerCase());
    }
}
