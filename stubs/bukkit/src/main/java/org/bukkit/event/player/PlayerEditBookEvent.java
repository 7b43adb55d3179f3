// Stand-in for Bukkit's PlayerEditBookEvent. Not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.meta.BookMeta;

public final class PlayerEditBookEvent extends Event implements Cancellable {

    private final Player player;
    private final BookMeta newBookMeta;

    /**
     * Bukkit's constructor also takes a slot, the previous meta and a signing flag; this stub
     * leaves them out.
     */
    public PlayerEditBookEvent(Player player, BookMeta newBookMeta) {
        this.player = player;
        this.newBookMeta = newBookMeta;
    }

    public Player getPlayer() {
        return player;
    }

    public BookMeta getNewBookMeta() {
        return newBookMeta;
    }
}
