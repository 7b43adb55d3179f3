// Stand-in for Bukkit's CommandSender: the console or a player. Not the real API.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    boolean hasPermission(String permission);

    void sendMessage(String message);
}
