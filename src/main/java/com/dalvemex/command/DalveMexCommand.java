/*
 * Handles the admin command: after a permission check it dispatches on the first argument to
 * reload the config, report or toggle dry-run for the session, or sign the held item as a heart.
 * It shares the plugin's GuardConfig, so a dryrun toggle here is seen by GuardManager on its next
 * check. Signing writes a fresh serial and its HeartService signature under the plugin's two item
 * keys.
 */
package com.dalvemex.command;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.config.GuardConfig;
import com.dalvemex.core.GuardManager;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class DalveMexCommand implements CommandExecutor {

    private final DalveMexPlugin plugin;
    private final GuardConfig config;
    private final GuardManager guard;

    public DalveMexCommand(DalveMexPlugin plugin, GuardConfig config, GuardManager guard) {
        this.plugin = plugin;
        this.config = config;
        this.guard = guard;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before any argument parsing, so every subcommand, status included, needs
        // dalvemex.admin.
        if (!sender.hasPermission("dalvemex.admin")) {
            sender.sendMessage(config.alertPrefix() + "You lack permission.");
            // Returning true on every path keeps Bukkit from also sending the usage text from
            // plugin.yml.
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(config.alertPrefix() + "Usage: /" + label + " <reload|dryrun on|dryrun off|status|sign>");
            return true;
        }

        // Lowercased so subcommands match in any case, e.g. RELOAD acts as reload.
        String sub = args[0].toLowerCase();
        if (sub.equals("sign")) {
            return handleSign(sender);
        }

        if (sub.equals("reload")) {
            plugin.reloadGuard();
            sender.sendMessage(config.alertPrefix() + "Reloaded. dry-run=" + config.isDryRun());
            return true;
        }
        if (sub.equals("status")) {
            sender.sendMessage(config.alertPrefix() + "dry-run=" + config.isDryRun());
            return true;
        }
        // Without a second argument dryrun falls through to the unknown-subcommand reply. Any
        // value other than on, in any case, turns dry-run off, e.g. dryrun yes sets false.
        if (sub.equals("dryrun") && args.length >= 2) {
            boolean on = args[1].equalsIgnoreCase("on");
            config.setDryRun(on);
            sender.sendMessage(config.alertPrefix() + "dry-run set to " + on
                    + " (session only; edit config.yml to persist)");
            return true;
        }

        sender.sendMessage(config.alertPrefix() + "Unknown subcommand.");
        return true;
    }

    /**
     * Mark the item in the player's main hand as a legitimate heart by giving it
     * the plugin signature and a unique serial. Requires a player.
     */
    private boolean handleSign(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(config.alertPrefix() + "Run this in-game while holding an item.");
            return true;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Compares the material name, so an empty hand reported as AIR is rejected before its meta
        // is read.
        if (hand == null || hand.getType().name().equals("AIR")) {
            sender.sendMessage(config.alertPrefix() + "Hold the heart item in your main hand first.");
            return true;
        }
        ItemMeta meta = hand.getItemMeta();
        if (meta == null) {
            sender.sendMessage(config.alertPrefix() + "That item cannot be signed.");
            return true;
        }
        // Unlike HeartService.stampIfNeeded, this always writes a new serial and signature,
        // replacing any the item already carried, and it does so whatever the item's material.
        String serial = UUID.randomUUID().toString();
        meta.getPersistentDataContainer().set(plugin.heartSignatureKey(),
                PersistentDataType.STRING, plugin.heartService().signatureFor(serial));
        meta.getPersistentDataContainer().set(plugin.heartSerialKey(),
                PersistentDataType.STRING, serial);
        // The edits were made on an ItemMeta object; they reach the stack only when set back here.
        hand.setItemMeta(meta);
        sender.sendMessage(config.alertPrefix()
                + "Signed the held item as a legitimate heart (with a unique serial).");
        return true;
    }
}
