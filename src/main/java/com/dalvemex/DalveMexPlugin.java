/*
 * Bukkit entry point that wires the guard together: on enable it writes the default config,
 * creates the two item-data keys, builds GuardConfig, HeartService and GuardManager, offers the
 * manager to four listener modules, starts the duplicate-detection module and binds the dalvemex
 * command. Modules and the command reach shared objects through the accessors below, so those
 * fields must be set before the first module is built. On disable only the started duplicate
 * module is stopped.
 */
package com.dalvemex;

import com.dalvemex.command.DalveMexCommand;
import com.dalvemex.config.GuardConfig;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.HeartService;
import com.dalvemex.modules.ContainerRateLimitModule;
import com.dalvemex.modules.CrashDefenseModule;
import com.dalvemex.modules.DuplicateDetectionModule;
import com.dalvemex.modules.EntityDupeModule;
import com.dalvemex.modules.HeartIntegrityModule;

import org.bukkit.NamespacedKey;
import org.bukkit.plugin.java.JavaPlugin;

public final class DalveMexPlugin extends JavaPlugin {

    private GuardConfig guardConfig;
    private GuardManager guardManager;

    private NamespacedKey heartSignatureKey;
    private NamespacedKey heartSerialKey;
    private HeartService heartService;

    private DuplicateDetectionModule duplicateModule;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml to the data folder when it is absent, so GuardConfig below
        // reads the file's values and not only its code defaults.
        saveDefaultConfig();

        // HeartService and the sign command read and write item data under these keys, so they
        // must exist before any module or command runs.
        heartSignatureKey = new NamespacedKey(this, "heart_signature");
        heartSerialKey = new NamespacedKey(this, "heart_serial");

        guardConfig = new GuardConfig(this);
        heartService = new HeartService(this);
        // The manager keeps this same GuardConfig object, so a later reload or dryrun toggle on it
        // reaches every module without rebuilding anything.
        guardManager = new GuardManager(this, guardConfig);

        // Listener modules register themselves only when enabled in config
        new HeartIntegrityModule(this, guardManager).register();
        new ContainerRateLimitModule(this, guardManager).register();
        new EntityDupeModule(this, guardManager).register();
        new CrashDefenseModule(this, guardManager).register();

        // Kept in a field, unlike the listener modules, so onDisable can stop it.
        duplicateModule = new DuplicateDetectionModule(this, guardManager);
        duplicateModule.start();

        DalveMexCommand command = new DalveMexCommand(this, guardConfig, guardManager);
        // getCommand returns null when plugin.yml declares no such command; the plugin then runs
        // without it.
        if (getCommand("dalvemex") != null) {
            getCommand("dalvemex").setExecutor(command);
        }

        getLogger().info("DalveMex enabled (v" + getDescription().getVersion()
                + "), dry-run=" + guardConfig.isDryRun());
        if (guardConfig.isDryRun()) {
            getLogger().warning("DRY-RUN is ON: violations are logged but NOT blocked. "
                    + "Review the logs, then set dry-run: false in config.yml to enforce.");
        }
    }

    @Override
    public void onDisable() {
        // Still null if onEnable failed before the module was created.
        if (duplicateModule != null) {
            duplicateModule.stop();
        }
        getLogger().info("DalveMex disabled.");
    }

    // --- Accessors used by modules / command ---

    public GuardConfig guardConfig() {
        return guardConfig;
    }

    public GuardManager guardManager() {
        return guardManager;
    }

    public NamespacedKey heartSignatureKey() {
        return heartSignatureKey;
    }

    public NamespacedKey heartSerialKey() {
        return heartSerialKey;
    }

    public HeartService heartService() {
        return heartService;
    }

    /**
     * reloadConfig must run first: it rereads config.yml into getConfig, which guardConfig.reload
     * then copies into its fields, also replacing any session-only dryrun value.
     */
    public void reloadGuard() {
        reloadConfig();
        guardConfig.reload();
        getLogger().info("DalveMex config reloaded. dry-run=" + guardConfig.isDryRun());
    }
}
