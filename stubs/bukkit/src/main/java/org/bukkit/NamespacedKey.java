// Stand-in for Bukkit's NamespacedKey: a namespace and a key, parsed and compared. Not the real API.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private static final String KEY_PATTERN = "[a-z0-9/._-]+";

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // Bukkit lowercases the key before checking it; this stub checks the key as given, so an
        // upper-case key throws.
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
        if (!key.matches(KEY_PATTERN)) {
            throw new IllegalArgumentException("Invalid key: " + key);
        }
    }

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** "ns:key", or "key" under "minecraft"; null when either part is malformed. */
    public static NamespacedKey fromString(String text) {
        String[] parts = text.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches(KEY_PATTERN)) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
