// Stand-in for Bukkit's BookMeta: the pages of a book, numbered from 1. Not the real API.
package org.bukkit.inventory.meta;

import java.util.List;

public final class BookMeta extends ItemMeta {

    private final List<String> pages;

    public BookMeta(List<String> pages) {
        this.pages = List.copyOf(pages);
    }

    public int getPageCount() {
        return pages.size();
    }

    public String getPage(int page) {
        return pages.get(page - 1);
    }
}
