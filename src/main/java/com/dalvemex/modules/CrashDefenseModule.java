/*
 * Screens edited books against configured page-count and per-page character limits. It checks the
 * page count first and reads page texts only when that passes. An oversized book goes to the
 * guard, which decides whether the edit is cancelled.
 */
package com.dalvemex.modules;

import com.dalvemex.DalveMexPlugin;
import com.dalvemex.core.GuardManager;
import com.dalvemex.core.GuardModule;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.inventory.meta.BookMeta;

/**
 * CrashDefenseModule
 * Cancels book edits that would exceed the configured page / character limits.
 * Calls {@code shouldBlock(...)} with {@link GuardManager.WhitelistType#NONE}
 * and cancels the event only when that returns true.
 */
public final class CrashDefenseModule extends GuardModule {

    public CrashDefenseModule(DalveMexPlugin plugin, GuardManager guard) {
        super(plugin, guard);
    }

    @Override
    protected boolean isEnabled() {
        return plugin.guardConfig().isCrashEnabled();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEditBook(PlayerEditBookEvent e) {
        Player p = e.getPlayer();
        BookMeta meta = e.getNewBookMeta();
        // Without new book metadata there is no content to measure.
        if (meta == null) return;

        final int maxPages = plugin.guardConfig().bookMaxPages();
        final int maxCharsPerPage = plugin.guardConfig().bookMaxCharsPerPage();

        int pages = meta.getPageCount();
        boolean oversize = pages > maxPages;
        // Pages are numbered from 1 in BookMeta, so the loop runs 1 through pages. The first page
        // over the character limit ends the scan; with a 256-character limit, a 300-character page
        // 2 flags the book and page 3 is never read.
        if (!oversize) {
            for (int i = 1; i <= pages; i++) {
                String page = meta.getPage(i);
                if (page != null && page.length() > maxCharsPerPage) {
                    oversize = true;
                    break;
                }
            }
        }
        if (!oversize) return;

        // The evidence records only the page count, even when a long page caused the flag.
        boolean block = guard.shouldBlock(p, "crash-defense",
                "oversized book (pages>" + maxPages + " or page-chars>" + maxCharsPerPage + ")", null,
                "pages=" + pages, GuardManager.WhitelistType.NONE);
        if (block) e.setCancelled(true);
    }
}
