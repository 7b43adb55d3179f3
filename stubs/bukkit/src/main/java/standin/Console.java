// The stand-in server's console: `java -jar bukkit-standin.jar <plug-in jar>` loads the plug-in and
// runs the lines read from standard input between ticks, 20 ticks a second. Not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class Console {

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Console.class.getClassLoader()));
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("Could not read standard input: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // Each pass sleeps a fixed 50 ms before it ticks, so time spent on tasks and console
            // lines makes ticks come slower than the 20 a second a real server aims for.
            Thread.sleep(50);
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                // Here stop only disables the one loaded plug-in and ends the loop, whereas a real
                // server also kicks players and saves worlds.
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                try {
                    console.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
        }
    }

    /** Runs one console line: a verb of its own, or else a console command. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) {
            return;
        }
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 ? w[2] : "world");
            case "perm" -> server.player(w[1]).grant(w[2]);
            case "give" -> give(server.player(w[1]), w);
            case "copy" -> {
                Player player = server.player(w[1]);
                Inventory target = w.length > 3 && w[3].equals("ender") ? player.getEnderChest() : player.getInventory();
                target.setItem(target.firstEmpty(), player.getInventory().getItem(Integer.parseInt(w[2])).clone());
            }
            case "click" -> {
                Player player = server.player(w[1]);
                for (int i = 0; i < times(w, 3); i++) {
                    server.call(new InventoryClickEvent(player, player.getInventory(), Integer.parseInt(w[2])));
                }
            }
            case "open" -> server.call(new InventoryOpenEvent(server.player(w[1]), server.player(w[1]).getEnderChest()));
            case "book" -> server.call(new PlayerEditBookEvent(server.player(w[1]), new BookMeta(
                    Collections.nCopies(Integer.parseInt(w[2]), "x".repeat(Integer.parseInt(w[3]))))));
            case "interact" -> {
                Entity entity = new Entity(EntityType.valueOf(w[2].toUpperCase()));
                // One right click: the main hand, then the off hand, as a client sends it when the main
                // hand does nothing with the entity.
                for (int i = 0; i < times(w, 3); i++) {
                    server.call(new PlayerInteractEntityEvent(server.player(w[1]), entity, EquipmentSlot.HAND));
                    server.call(new PlayerInteractEntityEvent(server.player(w[1]), entity, EquipmentSlot.OFF_HAND));
                }
            }
            case "inv" -> {
                list("inventory", server.player(w[1]).getInventory());
                list("ender", server.player(w[1]).getEnderChest());
            }
            case "as" -> server.dispatch(server.player(w[1]), line.trim().split("\\s+", 3)[2]);
            // Any other line is looked up only among the plug-in's declared commands and run as
            // the console, so built-in commands such as help are unknown here, unlike on a real
            // server.
            default -> server.dispatch(server.console, line);
        }
    }

    private static int times(String[] w, int index) {
        return w.length > index ? Integer.parseInt(w[index]) : 1;
    }

    /** give <player> <material> [amount] [name=<text>] [model=<n>] [tag=<ns:key>=<text>] */
    private static void give(Player player, String[] w) {
        int amount = w.length > 3 && w[3].matches("\\d+") ? Integer.parseInt(w[3]) : 1;
        ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()), amount);
        for (int i = 3; i < w.length; i++) {
            ItemMeta meta = item.getItemMeta();
            if (w[i].startsWith("name=")) {
                meta.setDisplayName(w[i].substring(5));
            } else if (w[i].startsWith("model=")) {
                meta.setCustomModelData(Integer.valueOf(w[i].substring(6)));
            } else if (w[i].startsWith("tag=")) {
                String[] tag = w[i].substring(4).split("=", 2);
                meta.getPersistentDataContainer().set(NamespacedKey.fromString(tag[0]), PersistentDataType.STRING, tag[1]);
            } else {
                continue;
            }
            item.setItemMeta(meta);
        }
        player.getInventory().setItem(player.getInventory().firstEmpty(), item);
    }

    private static void list(String name, Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            StringBuilder text = new StringBuilder(name + " " + slot + ": " + item.getType() + " x" + item.getAmount());
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    text.append(" name=").append(meta.getDisplayName());
                }
                if (meta.hasCustomModelData()) {
                    text.append(" model=").append(meta.getCustomModelData());
                }
                for (NamespacedKey key : meta.getPersistentDataContainer().getKeys()) {
                    text.append(' ').append(key).append('=')
                            .append(meta.getPersistentDataContainer().get(key, PersistentDataType.STRING));
                }
            }
            System.out.println(text);
        }
    }
}
