package com.dalvemex.core;

import com.dalvemex.DalveMexPlugin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Single source of truth for recognizing and signing a "legit heart".
 *
 * Recognition is 3-layer:
 *   1. Required material (config heart-material, default NETHER_STAR).
 *   2. Plugin signature  -> PDC key equals the HMAC of the item's serial
 *      keyed with the configured secret (the secret itself is never stored).
 *   3. Fallback identity -> NAME_CONTAINS / CUSTOM_MODEL_DATA / PDC_KEY
 *      (SIGNATURE means no fallback). A matching name/label is only as
 *      trustworthy as that label's source.
 */
public final class HeartService {

    private final DalveMexPlugin plugin;

    public HeartService(DalveMexPlugin plugin) {
        this.plugin = plugin;
    }

    /** True if the item has the configured heart material. */
    public boolean looksLikeHeart(ItemStack item) {
        // A null item, or a null configured material, gives false.
        return item != null && item.getType().name().equalsIgnoreCase(plugin.guardConfig().heartMaterial());
    }

    /** True if the item passes heart-material + a valid recognition signal. */
    public boolean isRecognizedHeart(ItemStack item) {
        if (!looksLikeHeart(item)) {
            return false;
        }
        // A valid signature is accepted whatever the recognition mode.
        if (hasValidSignature(item)) {
            return true;
        }
        String mode = plugin.guardConfig().recognitionMode();
        String value = plugin.guardConfig().recognitionValue();
        if (mode == null) {
            return false;
        }
        // Unknown modes reach the default branch and fail.
        switch (mode.toUpperCase()) {
            case "NAME_CONTAINS":
                return nameContains(item, value);
            case "CUSTOM_MODEL_DATA":
                return customModelDataEquals(item, value);
            case "PDC_KEY":
                return pdcKeyMatches(item, plugin.guardConfig().recognitionPdcKey(), value);
            case "SIGNATURE":
            default:
                // no fallback configured; requires the plugin's own signature
                return false;
        }
    }

    /** True only if the item carries this plugin's signature. */
    public boolean hasValidSignature(ItemStack item) {
        ItemMeta meta = metaOf(item);
        if (meta == null) {
            return false;
        }
        String sig = meta.getPersistentDataContainer().get(plugin.heartSignatureKey(),
                PersistentDataType.STRING);
        String serial = serialOf(item);
        // Exact, case-sensitive match against the item's own serial signed with the currently
        // configured secret.
        return sig != null && serial != null && sig.equals(signatureFor(serial));
    }

    /** The signature for a serial: its HMAC-SHA256 keyed with the configured secret, in hex. */
    public String signatureFor(String serial) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(
                    plugin.guardConfig().heartSignatureSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(serial.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the per-item serial, or null if absent. */
    public String serialOf(ItemStack item) {
        ItemMeta meta = metaOf(item);
        if (meta == null) {
            return null;
        }
        // The serial is returned as stored, without checking its format.
        return meta.getPersistentDataContainer().get(plugin.heartSerialKey(), PersistentDataType.STRING);
    }

    /**
     * Stamps the item with our signature and a fresh serial, unless it already
     * has a serial (an existing serial is never overwritten).
     */
    public void stampIfNeeded(ItemStack item) {
        // Does not check that the item is a heart, so the caller decides. An item with a serial
        // but a missing or stale signature is not re-signed.
        if (item == null || serialOf(item) != null) {
            // nothing to stamp, or a serial is already present
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String serial = UUID.randomUUID().toString();
        pdc.set(plugin.heartSignatureKey(), PersistentDataType.STRING, signatureFor(serial));
        pdc.set(plugin.heartSerialKey(), PersistentDataType.STRING, serial);
        item.setItemMeta(meta);
    }

    // --- internals ---

    private boolean nameContains(ItemStack item, String value) {
        ItemMeta meta = metaOf(item);
        // Case-sensitive substring match against the display name, including any formatting codes
        // it holds.
        return value != null && meta != null && meta.hasDisplayName()
                && meta.getDisplayName().contains(value);
    }

    private boolean customModelDataEquals(ItemStack item, String value) {
        ItemMeta meta = metaOf(item);
        if (value == null || meta == null || !meta.hasCustomModelData()) {
            return false;
        }
        // Example: model data 1001 matches value " 1001 " after trimming, but not "01001".
        return String.valueOf(meta.getCustomModelData()).equals(value.trim());
    }

    private boolean pdcKeyMatches(ItemStack item, String fullKey, String expected) {
        if (fullKey == null || expected == null) {
            return false;
        }
        // Returns null for malformed keys. A key without a namespace resolves under "minecraft".
        NamespacedKey key = NamespacedKey.fromString(fullKey);
        ItemMeta meta = metaOf(item);
        if (key == null || meta == null) {
            return false;
        }
        String val = meta.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        // Case-insensitive, unlike the signature check.
        return val != null && val.equalsIgnoreCase(expected);
    }

    private ItemMeta metaOf(ItemStack item) {
        // Plain items without meta count as having none instead of getting a fresh empty meta.
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta();
    }
}
