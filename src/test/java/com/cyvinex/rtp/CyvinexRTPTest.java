/*
 * Integration tests that run the plugin inside StubServer and check it by the text the server
 * prints. Each typed console line acts as a player or console command, menu click, move, damage or
 * quit. Every test gets a fresh temporary folder and server, with config.yml rewritten before
 * loading. rewriteConfig followed by a console reload changes settings partway through a test.
 */
package com.cyvinex.rtp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.cyvinex.rtp.utils.WorldUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

/**
 * Drives the plugin through the stand-in server, which loads it from plugin.yml. Every world
 * searches only the four columns at x and z of plus or minus 100, and the countdown lasts 1 second.
 */
class CyvinexRTPTest {

    /**
     * The message printed when a search finds no safe spot; assertRejectedUntilMended waits for
     * it.
     */
    private static final String FAILED = "ꜰᴀɪʟᴇᴅ ᴛᴏ ꜰɪɴᴅ ᴀ ꜱᴀꜰᴇ ʟᴏᴄᴀᴛɪᴏɴ";

    @TempDir
    Path directory;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StubServer server;

    @BeforeEach
    void startServer() throws Exception {
        // replaceAll changes every world's min-distance and max-distance, while replace changes
        // only the first countdown: 5.
        rewriteConfig(config -> config.replaceAll("min-distance: \\d+", "min-distance: 100")
                .replaceAll("max-distance: \\d+", "max-distance: 101")
                .replace("countdown: 5", "countdown: 1"));
        // Auto-flush is on, so each line reaches the buffer as it is printed and the polling in
        // typeAndAwait can see it.
        server = new StubServer(directory.toFile(), new PrintStream(output, true, UTF_8));
        server.load(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        server.stop();
    }

    /** Rewrites the data folder's config.yml, starting from the saved one or the jar's. */
    private void rewriteConfig(UnaryOperator<String> change) throws Exception {
        Path config = directory.resolve("plugins/CyvinexRTP/config.yml");
        Files.createDirectories(config.getParent());
        // In startServer no file exists yet, so the jar's config.yml is the base. Later calls
        // build on that rewritten file, which is why a test can replace countdown: 1 with
        // countdown: 0.
        try (InputStream in = Files.exists(config) ? Files.newInputStream(config) : getClass().getResourceAsStream("/config.yml")) {
            Files.writeString(config, change.apply(new String(in.readAllBytes(), UTF_8)));
        }
    }

    private String printed() {
        return output.toString(UTF_8);
    }

    /** Types one console line and returns what was printed while it ran. */
    private String type(String line) {
        // The offset is taken first, so only text printed while the line runs is returned.
        // Anything printed after run returns is missed, which is the case typeAndAwait handles.
        int start = printed().length();
        server.run(line);
        return printed().substring(start);
    }

    /** Types one console line and returns the output from then on, once it contains the text. */
    private String typeAndAwait(String line, String text) throws InterruptedException {
        int start = printed().length();
        server.run(line);
        // 300 polls of 50 ms give the text about 15 seconds to appear before the test fails.
        for (int wait = 0; wait < 300; wait++) {
            if (printed().substring(start).contains(text)) {
                return printed().substring(start);
            }
            Thread.sleep(50);
        }
        return fail("never printed '" + text + "' after '" + line + "':\n" + printed().substring(start));
    }

    private String teleport(String worldKey) throws InterruptedException {
        // Waits for the success message that names the world key, so teleport("nether") returns
        // once the player is told of nether.
        return typeAndAwait("/rtp " + worldKey, "ᴛᴇʟᴇᴘᴏʀᴛᴇᴅ ᴛᴏ " + worldKey + "!");
    }

    @Test
    void helpShowsReloadAndStatsOnlyToSendersWhoMayReload() {
        String help = type("/rtp help");
        assertTrue(help.contains("/rtp <world>"));
        assertFalse(help.contains("/rtp reload"));
        assertFalse(help.contains("ᴀᴄᴛɪᴠᴇ ᴛᴇʟᴇᴘᴏʀᴛꜱ"));

        // The console prefix sends the line as the console, which may reload, unlike the player.
        String adminHelp = type("console rtp help");
        assertTrue(adminHelp.contains("Console >   /rtp reload"));
        assertTrue(adminHelp.contains("ᴀᴄᴛɪᴠᴇ ᴛᴇʟᴇᴘᴏʀᴛꜱ: 0 | ᴇɴᴀʙʟᴇᴅ ᴡᴏʀʟᴅꜱ: 3"));
    }

    @Test
    void reloadIsRefusedWithoutPermissionAndClearsCooldownsAndMenus() throws Exception {
        assertTrue(type("/rtp reload").contains("ʏᴏᴜ ᴅᴏɴ'ᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪꜱꜱɪᴏɴ ᴛᴏ ʀᴇʟᴏᴀᴅ ᴛʜᴇ ᴘʟᴜɢɪɴ!"));
        teleport("nether");
        // A teleport sets a cooldown and a bare /rtp opens the menu, so the reload below has both
        // to clear.
        type("/rtp");

        String reload = type("console rtp reload");
        assertTrue(reload.contains("ʀᴇxᴏɴ ʀᴛᴘ ʀᴇʟᴏᴀᴅᴇᴅ ꜱᴜᴄᴄᴇꜱꜱꜰᴜʟʟʏ!"));
        assertTrue(reload.contains("Player > inventory 'ʀᴛᴘ ᴍᴇɴᴜ' closed"));
        assertTrue(type("/rtp nether").contains("ᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ᴛᴏ nether ɪɴ 1 ꜱᴇᴄᴏɴᴅꜱ"));
    }

    @Test
    void menuShowsAnItemForEachEnabledWorld() throws Exception {
        String menu = type("/rtp");
        assertTrue(menu.contains("opened inventory 'ʀᴛᴘ ᴍᴇɴᴜ'"));
        assertTrue(menu.contains("slot 11: GRASS_BLOCK 'ᴏᴠᴇʀᴡᴏʀʟᴅ' lore [ᴄʟɪᴄᴋ ᴛᴏ ᴛᴇʟᴇᴘᴏʀᴛ]"));
        assertTrue(menu.contains("slot 13: NETHERRACK 'ɴᴇᴛʜᴇʀ'"));
        assertTrue(menu.contains("slot 15: END_STONE 'ᴇɴᴅ'"));

        // The target is found by the name line right after the flag, so only the end world is
        // switched off.
        rewriteConfig(config -> config.replace("enabled: true\n      name: world_the_end", "enabled: false\n      name: world_the_end"));
        type("console rtp reload");
        menu = type("/rtp gui");
        assertTrue(menu.contains("slot 13: NETHERRACK"));
        assertFalse(menu.contains("slot 15"));
        assertTrue(type("/rtp end").contains("ᴛʜᴀᴛ ᴡᴏʀʟᴅ ɪꜱ ɴᴏᴛ ᴀᴠᴀɪʟᴀʙʟᴇ!"));
    }

    @Test
    void worldArgumentTeleportsOntoSafeGroundAndSetsTheCooldown() throws Exception {
        String teleport = teleport("nether");
        // Columns at plus or minus 100 give a printed coordinate of 100.5 or -99.5, the centre of
        // the block: -100 + 0.5 is -99.5.
        assertTrue(teleport.matches("(?s).*teleported to world_nether (100|-99)\\.5, \\d+\\.0, (100|-99)\\.5, standing on NETHERRACK.*"),
                teleport);
        // The player lacks rexonrtp.premium, so the default cooldown applies. It is read at once
        // and rounds up, so just under 10 seconds reads 10.
        assertTrue(type("/rtp nether").contains("ᴘʟᴇᴀꜱᴇ ᴡᴀɪᴛ 10 ꜱᴇᴄᴏɴᴅꜱ ʙᴇꜰᴏʀᴇ ᴜꜱɪɴɢ ʀᴛᴘ ᴀɢᴀɪɴ!"));
    }

    @Test
    void unknownWorldIsRefused() {
        assertTrue(type("/rtp mars").contains("ᴛʜᴀᴛ ᴡᴏʀʟᴅ ɪꜱ ɴᴏᴛ ᴀᴠᴀɪʟᴀʙʟᴇ!"));
    }

    @Test
    void consoleMayNotTeleportThroughAnyAlias() {
        assertTrue(type("console randomtp nether").contains("Console > ᴛʜɪꜱ ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴜꜱᴇᴅ ʙʏ ᴘʟᴀʏᴇʀꜱ!"));
    }

    @Test
    void tabCompletionOffersEachOptionOnceAndReloadOnlyToReloaders() {
        // Drops the "Tab > " prefix and splits on commas; checking the size as well as the set
        // catches any option offered twice.
        List<String> all = List.of(type("tab rtp ").trim().substring("Tab > ".length()).split(", "));
        assertEquals(5, all.size(), all.toString());
        assertEquals(Set.of("gui", "help", "overworld", "nether", "end"), Set.copyOf(all));
        assertEquals("Tab > nether", type("tab wrtp NE").trim());

        type("op");
        assertEquals("Tab > reload", type("tab rtp re").trim());
    }

    @Test
    void horizontalMovementDuringTheCountdownCancelsIt() throws Exception {
        type("/rtp nether");
        // A move straight up leaves the countdown running, while one block along x cancels it and
        // reports 1.00 blocks.
        assertFalse(type("move 0 1 0").contains("ᴄᴀɴᴄᴇʟʟᴇᴅ"));
        assertTrue(type("move 1 0 0").contains("ᴛᴇʟᴇᴘᴏʀᴛ ᴄᴀɴᴄᴇʟʟᴇᴅ! ʏᴏᴜ ᴍᴏᴠᴇᴅ 1.00 ʙʟᴏᴄᴋꜱ."));
        // Waits past the 1 second countdown to show that the cancelled request never teleports.
        Thread.sleep(1500);
        assertFalse(printed().contains("teleported to"));

        // With no countdown the teleport waits out the 3 second grace period; one cancelled there
        // leaves the next request alone.
        rewriteConfig(config -> config.replace("countdown: 1", "countdown: 0"));
        type("console rtp reload");
        type("/rtp nether");
        type("move 1 0 0");
        assertTrue(teleport("end").contains("teleported to world_the_end"));
        assertFalse(printed().contains("ᴛᴇʟᴇᴘᴏʀᴛᴇᴅ ᴛᴏ nether!"));
    }

    @Test
    void worldUtilsFindsWorldsByNameAliasAndAnyCase() {
        World nether = Bukkit.getWorld("world_nether");
        assertEquals(nether, WorldUtils.getWorldByNameOrAlias("world_nether"));
        assertEquals(nether, WorldUtils.getWorldByNameOrAlias("nether"));
        assertEquals(Bukkit.getWorld("world_the_end"), WorldUtils.getWorldByNameOrAlias("World_The_END"));
        assertNull(WorldUtils.getWorldByNameOrAlias("mars"));
    }

    @Test
    void cooldownIsShorterForPremiumAndNoneWithBypass() throws Exception {
        // An operator passes the premium check, so the shorter premium cooldown of 3 seconds
        // applies.
        type("op");
        teleport("nether");
        assertTrue(type("/rtp nether").contains("ᴘʀᴇᴍɪᴜᴍ: ᴘʟᴇᴀꜱᴇ ᴡᴀɪᴛ 3 ꜱᴇᴄᴏɴᴅꜱ"));

        type("console rtp reload");
        type("deop");
        type("perm rexonrtp.bypass");
        teleport("nether");
        // With rexonrtp.bypass no cooldown is set, so the second request goes straight to its
        // countdown.
        assertTrue(type("/rtp nether").contains("ᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ᴛᴏ nether"));
    }

    /**
     * Each search column gets one spot, on the ground block at y 69, with the dimension's hazard
     * beside or below it: every search fails until the hazard is mended at x 100, z 100.
     */
    private void assertRejectedUntilMended(String worldKey, String worldName, Material ground,
                                           int hazardX, int hazardY, Material hazard, Material mend) throws Exception {
        World world = Bukkit.getWorld(worldName);
        for (int x : new int[] {-100, 100}) {
            for (int z : new int[] {-100, 100}) {
                // Emptying y 0 to 127 leaves the ground block at y 69 as the only surface in the
                // column.
                for (int y = 0; y < 128; y++) {
                    world.getBlockAt(x, y, z).setType(Material.AIR);
                }
                world.getBlockAt(x, 69, z).setType(ground);
                world.getBlockAt(x + hazardX, hazardY, z).setType(hazard);
            }
        }
        // All four columns carry the hazard here, so the search must give up.
        typeAndAwait("/rtp " + worldKey, FAILED);

        // Only the column at x 100, z 100 is mended, so the teleport must land at 100.5, 70.0,
        // 100.5, one block above the ground.
        world.getBlockAt(100 + hazardX, hazardY, 100).setType(mend);
        assertTrue(teleport(worldKey).contains("teleported to " + worldName + " 100.5, 70.0, 100.5"));
    }

    @Test
    void eachDimensionRejectsItsOwnHazard() throws Exception {
        type("perm rexonrtp.bypass");
        assertRejectedUntilMended("nether", "world_nether", Material.NETHERRACK, 1, 69, Material.LAVA, Material.AIR);
        // Overworld water sits at y 70, beside the landing spot; nether lava lies beside the
        // ground block at y 69.
        assertRejectedUntilMended("overworld", "world", Material.GRASS_BLOCK, 1, 70, Material.WATER, Material.AIR);
        // A one-block end ledge: nothing solid below the ground block until it gets a second block.
        assertRejectedUntilMended("end", "world_the_end", Material.END_STONE, 0, 68, Material.AIR, Material.END_STONE);
    }

    @Test
    void clickingAMenuItemTeleportsToItsWorld() throws Exception {
        type("/rtp");
        // Slot 0 holds no item, so the click is still cancelled but the menu stays open.
        String emptySlot = type("click 0");
        assertTrue(emptySlot.contains("click event cancelled: true"));
        assertFalse(emptySlot.contains("closed"));

        String click = typeAndAwait("click 13", "teleported to world_nether");
        assertTrue(click.contains("click event cancelled: true"));
        assertTrue(click.contains("inventory 'ʀᴛᴘ ᴍᴇɴᴜ' closed"));
    }

    @Test
    void menuClickWhileOnCooldownStartsNothingAndOtherInventoriesAreLeftAlone() throws Exception {
        teleport("nether");
        // No menu is open now, so the title check lets this click through uncancelled.
        assertTrue(type("click 13").contains("click event cancelled: false"));

        type("/rtp");
        String click = type("click 13");
        assertTrue(click.contains("ᴘʟᴇᴀꜱᴇ ᴡᴀɪᴛ"));
        assertFalse(click.contains("ᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ᴛᴏ"));
    }

    @Test
    void damageIsCancelledOnlyDuringTheProtectionAfterATeleport() throws Exception {
        teleport("nether");
        assertTrue(type("damage").contains("damage event cancelled: true"));
        Thread.sleep(5000);
        assertTrue(type("damage").contains("damage event cancelled: false"));
    }

    @Test
    void leavingDuringTheCountdownLeavesNoTeleport() throws Exception {
        type("/rtp end");
        type("quit");
        assertTrue(type("console rtp help").contains("ᴀᴄᴛɪᴠᴇ ᴛᴇʟᴇᴘᴏʀᴛꜱ: 0"));
        // Waits past the countdown to show that no teleport fires for the player who left.
        Thread.sleep(1500);
        assertFalse(printed().contains("teleported to"));
    }
}
