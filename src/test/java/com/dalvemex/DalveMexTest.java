/*
 * Runs DalveMex end to end on a Server rooted in a temporary folder. Each test starts the server,
 * optionally after copying config.yml from the class path and patching it, then loads the plugin
 * and joins Alex in world. The test then drives the plugin with console lines, events and ticks.
 * Results are read from four places: plugin log messages caught by a handler on the shared
 * DalveMex logger, messages sent to players or the console, inventory slots, and audit.log in the
 * data folder. The first group checks whole features, the second the recognition, stamping and
 * module-switch rules beneath them.
 */
package com.dalvemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvemex.core.HeartService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Server;

/**
 * DalveMex as the stand-in server loads it: by plugin.yml from the test class path, with its
 * data folder under a temporary server folder, driven with console lines, events and ticks.
 */
class DalveMexTest {

    /**
     * Logger.getLogger gives back the same logger for the same name, so the handler attached here
     * sees whatever the plugin logs under DalveMex.
     */
    private static final Logger LOGGER = Logger.getLogger("DalveMex");

    /**
     * JUnit supplies a fresh folder per test, so config.yml, audit.log and any plugin data never
     * carry from one test into the next.
     */
    @TempDir
    Path dir;

    /**
     * Only message text is kept, in arrival order; levels are dropped, and one test reads the last
     * entry as the disable message.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * publish is the only method that does anything; flush and close have nothing to release.
     */
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * server, plugin and alex stay null until start runs, so every helper below needs start to
     * have been called first.
     */
    private Server server;
    private DalveMexPlugin plugin;
    private Player alex;

    /**
     * The logger is static and shared across tests, so the handler is attached before each test
     * and removed after it, keeping each test's list to its own records.
     */
    @BeforeEach
    void captureLog() {
        LOGGER.addHandler(capture);
    }

    @AfterEach
    void releaseLog() {
        LOGGER.removeHandler(capture);
    }

    /** Starts the server; with edits, config.yml is first written with each "from", "to" pair applied. */
    private void start(String... edits) throws Exception {
        // With no edits the data folder is left empty, and the plugin has to write its own
        // config.yml on load, which the first test checks.
        if (edits.length > 0) {
            Files.createDirectories(config().getParent());
            // The file comes from the config.yml resource on the test class path, so edits patch
            // that text before the server first reads it.
            Files.write(config(), getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes());
            edit(edits);
        }
        // The server is built only after the file is in place, because tests expect edited values
        // to hold from the first event.
        server = new Server(dir.toFile());
        plugin = (DalveMexPlugin) server.load(getClass().getClassLoader());
        // Alex starts with an empty inventory, so the first stack given lands in slot 0 and the
        // next in slot 1.
        alex = server.join("Alex", "world");
    }

    private Path config() {
        return dir.resolve("plugins/DalveMex/config.yml");
    }

    private void edit(String... edits) throws Exception {
        String text = Files.readString(config());
        // Edits come in from, to pairs, so an odd count reads past the array end. Each from must
        // be present or the assertion fails naming it. String.replace changes every occurrence,
        // not just the first.
        for (int i = 0; i < edits.length; i += 2) {
            assertTrue(text.contains(edits[i]), edits[i]);
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.writeString(config(), text);
    }

    private void run(String line) {
        // Lines beginning "as Alex" are expected to answer into Alex's messages; the others answer
        // into server.consoleMessages.
        new Console(server).run(line);
    }

    /** Gives Alex a stack ("give Alex ..." on the console) and returns it. */
    private ItemStack give(String args) {
        // The slot is read before the give, so the stack returned is the one just placed. With
        // slots 0 and 1 full, firstEmpty is 2 and getItem(2) is returned. On a full inventory
        // firstEmpty is -1 and getItem throws.
        int slot = alex.getInventory().firstEmpty();
        run("give Alex " + args);
        return alex.getInventory().getItem(slot);
    }

    private InventoryClickEvent click(Player player, int slot) {
        // Always clicks the clicker's own player inventory; the returned event carries whatever
        // cancel state the handlers left on it.
        return server.call(new InventoryClickEvent(player, player.getInventory(), slot));
    }

    private boolean bookCancelled(int pages, int chars) {
        // Each page holds chars copies of x, so bookCancelled(51, 1) builds 51 one-character
        // pages.
        return server.call(new PlayerEditBookEvent(alex, new BookMeta(Collections.nCopies(pages, "x".repeat(chars)))))
                .isCancelled();
    }

    private boolean interactCancelled(EntityType type, EquipmentSlot hand) {
        return server.call(new PlayerInteractEntityEvent(alex, new Entity(type), hand)).isCancelled();
    }

    private List<String> audit() throws Exception {
        // A missing file reads as no lines, so a test that audits nothing can compare against an
        // empty list.
        Path file = dir.resolve("plugins/DalveMex/audit.log");
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    /** The give arguments of a heart with that serial, signed as /dalvemex sign signs it. */
    private String signed(String serial) {
        // The leading space lets the text be appended to a material and amount. For example,
        // signed("s") sets serial s plus the signature HeartService computes for s under the
        // running config.
        return " tag=dalvemex:heart_serial=" + serial + " tag=dalvemex:heart_signature="
                + plugin.heartService().signatureFor(serial);
    }

    private String serial(ItemStack item) {
        return plugin.heartService().serialOf(item);
    }

    private void tickSeconds(int seconds) {
        // Twenty ticks per second: tickSeconds(10) runs 200 ticks.
        for (int i = 0; i < seconds * 20; i++) {
            server.tick();
        }
    }

    // --- the jobs ---

    @Test
    void startWritesConfigRegistersModulesWarnsAndStopEndsTheScan() throws Exception {
        start();
        String config = Files.readString(config());
        for (String key : ("dry-run audit-log alert-prefix bypass-permission disabled-worlds heart-integrity"
                + " heart-duplicate scan-interval-seconds scan-containers container-rate-limit entity-dupe"
                + " crash-defense heart-material signature-secret recognition-mode recognition-value"
                + " recognition-pdc-key max-clicks-per-second min-interact-interval-millis book-max-pages"
                + " book-max-chars-per-page items entities").split(" ")) {
            // Each listed key must appear followed by a colon in the written file.
            assertTrue(config.contains(key + ":"), key);
        }
        for (String module : List.of("HeartIntegrityModule", "ContainerRateLimitModule", "EntityDupeModule",
                "CrashDefenseModule", "DuplicateDetectionModule")) {
            // Every module must log a line starting "Module enabled: " and its class name.
            assertTrue(log.stream().anyMatch(l -> l.startsWith("Module enabled: " + module)), module);
        }
        assertTrue(log.stream().anyMatch(l -> l.startsWith("DRY-RUN is ON")));

        // Two hearts in one stack share serial s, which the scan would report as heart-duplicate.
        // The 30 seconds of ticks after stop must log nothing of the kind, and the last log line
        // must be the disable message.
        give("NETHER_STAR 2" + signed("s"));
        server.stop();
        tickSeconds(30);
        assertTrue(log.stream().noneMatch(l -> l.contains("heart-duplicate")));
        assertEquals("DalveMex disabled.", log.get(log.size() - 1));
    }

    @Test
    void commandNeedsAdminAndExplainsItsUse() throws Exception {
        start();
        // Sent before the grant, so only this first reply is the permission refusal.
        run("as Alex dalvemex status");
        alex.grant("dalvemex.admin");
        run("as Alex dalvemex");
        run("as Alex dalvemex fly");
        // A bare dryrun with no on or off is an unknown subcommand, and dry-run stays true.
        run("as Alex dalvemex dryrun");
        assertEquals(List.of("[DalveMex] You lack permission.",
                "[DalveMex] Usage: /dalvemex <reload|dryrun on|dryrun off|status|sign>",
                "[DalveMex] Unknown subcommand.", "[DalveMex] Unknown subcommand."), alex.getMessages());
        assertTrue(plugin.guardConfig().isDryRun());
    }

    @Test
    void statusShowsDryRun() throws Exception {
        start();
        run("dalvemex status");
        assertEquals(List.of("[DalveMex] dry-run=true"), server.consoleMessages);
    }

    @Test
    void dryRunSwitchDecidesWhetherForgedHeartsAreBlocked() throws Exception {
        start();
        give("NETHER_STAR");
        assertFalse(click(alex, 0).isCancelled());
        run("dalvemex dryrun off");
        // Slot 0 holds an unsigned star, which the default SIGNATURE mode treats as forged, so
        // enforcing cancels the click.
        assertTrue(click(alex, 0).isCancelled());
        give("NETHER_STAR");
        run("dalvemex dryrun on");
        assertFalse(click(alex, 0).isCancelled());
        // In dry-run the forged star is left in its slot.
        assertNotNull(alex.getInventory().getItem(0));
    }

    @Test
    void reloadRereadsConfigAndDropsSessionDryRun() throws Exception {
        start();
        run("dalvemex dryrun off");
        run("dalvemex reload");
        edit("dry-run: true", "dry-run: false");
        run("dalvemex reload");
        // Reply 0 answers dryrun off, reply 1 the first reload. That reload shows true again, so
        // the session switch is dropped in favour of the file. After the edit, reply 2 shows
        // false.
        assertEquals("[DalveMex] Reloaded. dry-run=true", server.consoleMessages.get(1));
        assertEquals("[DalveMex] Reloaded. dry-run=false", server.consoleMessages.get(2));
    }

    @Test
    void signGivesTheHeldItemSignatureAndFreshSerial() throws Exception {
        start();
        alex.grant("dalvemex.admin");
        // The hand is still empty here, so this sign is refused; the refusal is checked as message
        // 0 at the end.
        run("as Alex dalvemex sign");
        give("NETHER_STAR");
        run("as Alex dalvemex sign");
        ItemStack held = alex.getInventory().getItem(0);
        String first = serial(held);
        assertTrue(plugin.heartService().hasValidSignature(held));
        // The signature tag must not be that literal string, the same value the recognition test
        // expects to be rejected as a signature.
        assertNotEquals("CHANGE-THIS-SECRET", held.getItemMeta().getPersistentDataContainer()
                .get(plugin.heartSignatureKey(), PersistentDataType.STRING));
        run("as Alex dalvemex sign");
        // A second sign on the same stack must write a serial different from the first.
        assertNotEquals(first, serial(alex.getInventory().getItem(0)));
        assertNotNull(first);
        run("dalvemex sign");
        assertEquals("[DalveMex] Hold the heart item in your main hand first.", alex.getMessages().get(0));
        assertEquals("[DalveMex] Run this in-game while holding an item.", server.consoleMessages.get(0));
    }

    @Test
    void forgedHeartIsLoggedInDryRunAndRemovedWhenEnforcing() throws Exception {
        // NAME_CONTAINS with the default recognition-value heart. The star in slot 0 has no name,
        // so it counts as forged. The star in slot 1 is named heart.
        start("recognition-mode: SIGNATURE", "recognition-mode: NAME_CONTAINS");
        give("NETHER_STAR");
        ItemStack unserialed = give("NETHER_STAR name=heart");
        assertFalse(click(alex, 0).isCancelled());
        assertTrue(log.stream().anyMatch(l -> l.startsWith("[DRY-RUN] would block: module=heart-integrity")));
        run("dalvemex dryrun off");
        assertTrue(click(alex, 0).isCancelled());
        // Enforcing removes the forged stack from its slot as well as cancelling the click.
        assertNull(alex.getInventory().getItem(0));

        assertNull(serial(unserialed));
        // Clicking a recognized heart that has no serial passes and leaves a serial on it.
        assertFalse(click(alex, 1).isCancelled());
        assertNotNull(serial(alex.getInventory().getItem(1)));
    }

    @Test
    void clicksBeyondTheLimitInOneSecondAreCancelled() throws Exception {
        start();
        run("dalvemex dryrun off");
        give("DIAMOND");
        for (int i = 1; i <= 20; i++) {
            // No ticks pass between clicks, so all 21 fall in one second; the test expects exactly
            // 20 to be allowed.
            assertFalse(click(alex, 0).isCancelled(), "click " + i);
        }
        assertTrue(click(alex, 0).isCancelled());
    }

    @Test
    void fastEntityInteractionsAreCancelledUnlessWhitelisted() throws Exception {
        // The whitelist is written as Cow while the type is COW, so the match is expected to
        // ignore case.
        start("dry-run: true", "dry-run: false", "entities: []", "entities: [Cow]");
        assertFalse(interactCancelled(EntityType.VILLAGER, EquipmentSlot.HAND));
        // An off-hand interaction right after a main-hand one must not be cancelled.
        assertFalse(interactCancelled(EntityType.VILLAGER, EquipmentSlot.OFF_HAND));
        assertFalse(interactCancelled(EntityType.COW, EquipmentSlot.HAND));
        // A second main-hand villager interaction with no ticks in between is too fast and is
        // cancelled; the whitelisted cow in between does not count.
        assertTrue(interactCancelled(EntityType.VILLAGER, EquipmentSlot.HAND));
        assertTrue(log.stream().noneMatch(l -> l.contains("entity=COW")));
    }

    @Test
    void oversizedBooksAreCancelled() throws Exception {
        start("dry-run: true", "dry-run: false");
        // The limits are inclusive: 50 pages of 1024 characters pass, while 51 pages or 1025
        // characters on one page are cancelled.
        assertFalse(bookCancelled(50, 1024));
        assertTrue(bookCancelled(51, 1));
        assertTrue(bookCancelled(1, 1025));
    }

    @Test
    void scanKeepsFirstCopyRemovesCopiesAndStacksAndStampsNewHearts() throws Exception {
        start("dry-run: true", "dry-run: false", "recognition-mode: SIGNATURE", "recognition-mode: NAME_CONTAINS");
        alex.grant("dalvemex.admin");
        give("NETHER_STAR");
        run("as Alex dalvemex sign");
        // Copies the signed heart in slot 0 into another slot, then into ender chest slot 0, so
        // three stacks share one serial.
        run("copy Alex 0");
        run("copy Alex 0 ender");
        give("NETHER_STAR 2 name=heart");
        give("NETHER_STAR name=heart");
        // Ten seconds must cover a scan. Slot 0 is kept as the first copy, the copies in slot 1
        // and the ender chest go, the stack of 2 in slot 2 is removed, and the lone named heart in
        // slot 3 gets a serial.
        tickSeconds(10);
        assertNotNull(alex.getInventory().getItem(0));
        assertNull(alex.getInventory().getItem(1));
        assertNull(alex.getEnderChest().getItem(0));
        assertNull(alex.getInventory().getItem(2));
        assertNotNull(serial(alex.getInventory().getItem(3)));

        run("copy Alex 0 ender");
        // With no ticks between, the ender copy must already be gone once the chest is opened.
        run("open Alex");
        assertNull(alex.getEnderChest().getItem(0));
        assertNotNull(alex.getInventory().getItem(0));
    }

    @Test
    void auditLogRecordsOutcomesWhileEnabled() throws Exception {
        start();
        give("NETHER_STAR");
        click(alex, 0);
        run("dalvemex dryrun off");
        click(alex, 0);
        List<String> lines = audit();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains(" DRY-RUN module=heart-integrity "));
        assertTrue(lines.get(1).contains(" BLOCKED module=heart-integrity "));
        // Blocked lines carry the player's name and UUID.
        assertTrue(lines.get(1).contains("player=Alex uuid=" + alex.getUniqueId()));

        // Plain "enabled: true" also appears under crash-defense, and replace would change every
        // occurrence, so the from text pins the one just above the modules section.
        edit("enabled: true\n\nmodules", "enabled: false\n\nmodules");
        run("dalvemex reload");
        give("NETHER_STAR");
        click(alex, 0);
        // Still two lines: the reload drops the session dry-run switch, but with auditing off the
        // DRY-RUN outcome of this third click is not written.
        assertEquals(2, audit().size());
    }

    @Test
    void exemptionsLeaveNoBlockLogOrAudit() throws Exception {
        // Each player is exempt in a different way: Alex by permission, Bea by being in nether
        // while the list names Nether, Cy by the item list.
        start("dry-run: true", "dry-run: false", "disabled-worlds: []", "disabled-worlds: [Nether]");
        alex.grant("dalvemex.bypass");
        give("NETHER_STAR");
        Player bea = server.join("Bea", "nether");
        run("give Bea NETHER_STAR");
        assertFalse(click(alex, 0).isCancelled());
        assertFalse(click(bea, 0).isCancelled());
        Player cy = server.join("Cy", "world");
        run("give Cy NETHER_STAR");
        // The item list is lower case while the material is NETHER_STAR; it is edited after Cy
        // joins and takes effect on reload.
        edit("items: []", "items: [nether_star]");
        run("dalvemex reload");
        assertFalse(click(cy, 0).isCancelled());
        assertNotNull(cy.getInventory().getItem(0));
        // "DRY-RUN]" matches the end of the dry-run log prefix, so neither blocked nor dry-run
        // lines may appear.
        assertTrue(log.stream().noneMatch(l -> l.contains("BLOCKED") || l.contains("DRY-RUN]")));
        assertEquals(List.of(), audit());
    }

    // --- the rules the jobs rest on ---

    @Test
    void eachRecognitionModeAcceptsOnlyItsOwnSignal() throws Exception {
        start();
        HeartService hearts = plugin.heartService();
        // The same HeartService instance is used across every reload below, so it must see each
        // newly loaded mode.
        assertTrue(hearts.isRecognizedHeart(give("NETHER_STAR" + signed("s"))));
        // The signature belongs to serial s but the serial reads t, so the stack fails even though
        // it is named heart.
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR name=heart" + signed("s").replace("serial=s", "serial=t"))));
        // A valid signature on a material other than the heart material is still rejected.
        assertFalse(hearts.isRecognizedHeart(give("DIAMOND" + signed("s"))));
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR tag=dalvemex:heart_serial=t"
                + " tag=dalvemex:heart_signature=CHANGE-THIS-SECRET")));

        reloadWith("recognition-mode: SIGNATURE", "recognition-mode: NAME_CONTAINS");
        assertTrue(hearts.isRecognizedHeart(give("NETHER_STAR name=Big_heart")));
        // Big_heart contains heart, while Heart does not, so the name match is case-sensitive.
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR name=Heart")));

        // The value " 1001 " keeps its spaces inside the quotes, yet model 1001 is accepted while
        // 11001 is not: a trimmed, exact number match.
        reloadWith("recognition-mode: NAME_CONTAINS", "recognition-mode: CUSTOM_MODEL_DATA",
                "recognition-value: heart", "recognition-value: \" 1001 \"");
        assertTrue(hearts.isRecognizedHeart(give("NETHER_STAR model=1001")));
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR model=11001")));

        reloadWith("recognition-mode: CUSTOM_MODEL_DATA", "recognition-mode: PDC_KEY",
                "recognition-value: \" 1001 \"", "recognition-value: heart");
        // HEART matches the value heart despite the case, but the same value under another key
        // does not.
        assertTrue(hearts.isRecognizedHeart(give("NETHER_STAR tag=lifestealz:customitemtype=HEART")));
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR tag=lifestealz:other=heart")));
        // Changing recognition-pdc-key to an upper-case namespace must make the right key and
        // value unrecognized.
        reloadWith("\"lifestealz:customitemtype\"", "\"LifeStealZ:customitemtype\"");
        assertFalse(hearts.isRecognizedHeart(give("NETHER_STAR tag=lifestealz:customitemtype=heart")));
    }

    /**
     * Applies the from, to pairs and reloads, so the next check runs under the new config.
     */
    private void reloadWith(String... edits) throws Exception {
        edit(edits);
        run("dalvemex reload");
    }

    @Test
    void stampingNeverReplacesASerial() throws Exception {
        start();
        ItemStack item = give("NETHER_STAR tag=dalvemex:heart_serial=first");
        // A stack that already has a serial keeps it after stampIfNeeded and gains no valid
        // signature.
        plugin.heartService().stampIfNeeded(item);
        assertEquals("first", serial(item));
        assertFalse(plugin.heartService().hasValidSignature(item));
    }

    @Test
    void moduleSwitchedOffIsNeverRegistered() throws Exception {
        // The from text includes crash-defense's indented enabled line, so only that module is
        // switched off.
        start("dry-run: true", "dry-run: false", "crash-defense:\n    enabled: true", "crash-defense:\n    enabled: false");
        // 51 pages pass even while enforcing, and no CrashDefenseModule log line appears at all.
        assertFalse(bookCancelled(51, 1));
        assertTrue(log.stream().noneMatch(l -> l.contains("CrashDefenseModule")));
    }
}
