/*
 * Runs a random-teleport request for a player: it checks the target world, starts a
 * once-per-second countdown and searches for a random standable spot using rules picked by the
 * world's environment. The search result is parked in a map that the countdown reads when it
 * reaches zero. If no result is there yet, one 60-tick grace check runs before the request fails.
 * Cancelling works by removing the player's countdown entry, which the countdown, the grace check
 * and the search hand-off all test before acting. A successful teleport sets a cooldown and a
 * five-second protection window that isProtected reports.
 */
package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;
import com.cyvinex.rtp.utils.WorldUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Holds per-player teleport state keyed by UUID, one pending teleport per player. The maps are
 * plain HashMaps, so they are read and written only from server-thread tasks; the search also runs
 * on the server thread, as world access off it is unsafe, and hands its result back through the
 * scheduler.
 */
public class TeleportManager {
    
    private final CyvinexRTP plugin;
    /**
     * An entry marks a pending request, and the stored task object is that request's identity. The
     * grace check and the search hand-off compare against it, so leftover work from an older
     * request does nothing.
     */
    private final Map<UUID, BukkitTask> countdownTasks;
    /**
     * Written only by the search hand-off while its request is still current, and read by the
     * countdown at zero. Cleared on each new request, cancel and cleanup.
     */
    private final Map<UUID, Location> foundLocations;
    /**
     * Values are expiry times in epoch milliseconds. Entries go away through the delayed task
     * after a teleport, through cleanupTeleportData, or lazily in isProtected once expired.
     */
    private final Map<UUID, Long> protectedPlayers;
    /**
     * One generator shared by all searches, for both axes and for the sign of each coordinate.
     */
    private final Random random;
    
    public TeleportManager(CyvinexRTP plugin) {
        this.plugin = plugin;
        this.countdownTasks = new HashMap<>();
        this.foundLocations = new HashMap<>();
        this.protectedPlayers = new HashMap<>();
        this.random = new Random();
    }
    
    /**
     * A second call for the same player replaces the first request rather than running both.
     */
    public void startTeleportation(Player player, String worldKey) {
        UUID playerId = player.getUniqueId();
        
        // The earlier timer is dropped quietly with no cancel sound, and unlike
        // cancelTeleportation, movement detection is not stopped here.
        if (countdownTasks.containsKey(playerId)) {
            countdownTasks.get(playerId).cancel();
            countdownTasks.remove(playerId);
        }
        
        // Drops a result from an earlier request, which may be in another world, so the new
        // countdown waits for its own search.
        foundLocations.remove(playerId);
        
        // An unknown key and a disabled world give the same message, and in both cases nothing is
        // scheduled.
        ConfigManager.WorldConfig worldConfig = plugin.getConfigManager().getWorldConfig(worldKey);
        if (worldConfig == null || !worldConfig.isEnabled()) {
            player.sendMessage(plugin.getConfigManager().getMessage("world-not-found"));
            return;
        }
        
        // The world is resolved from the configured name, while the text shown to the player uses
        // the config key.
        World world = WorldUtils.getWorldByNameOrAlias(worldConfig.getName());
        if (world == null) {
            player.sendMessage(plugin.getConfigManager().getMessage("world-not-found"));
            return;
        }
        
        // Detection starts before the countdown exists; performTeleportation,
        // handleTeleportationFailure and the cancel paths stop it again.
        plugin.getMovementDetectionManager().startDetection(player);
        player.sendMessage("§cᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ᴛᴏ " + worldConfig.getKey() + " ɪɴ " + 
                          plugin.getConfigManager().getTeleportCountdown() + " ꜱᴇᴄᴏɴᴅꜱ, ᴅᴏɴ'ᴛ ᴍᴏᴠᴇ!");
        
        // The timer is stored before the search starts, so the search can tell whether its request
        // is still the current one when it is done.
        startCountdownTimer(player, world, worldConfig);
        findLocationForDimension(player, world, worldConfig);
    }
    
    /**
     * Fires every 20 ticks, starting on the next tick. With a countdown of 5, runs one to five
     * show 5 down to 1 with a sound. The sixth run, about five seconds in, finds the counter at
     * zero and either teleports or starts the grace check.
     */
    private void startCountdownTimer(Player player, World world, ConfigManager.WorldConfig worldConfig) {
        UUID playerId = player.getUniqueId();
        
        BukkitTask countdownTask = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            private int countdown = plugin.getConfigManager().getTeleportCountdown();
            private boolean hasExecuted = false;
            
            @Override
            public void run() {
                // A missing entry means the request was cancelled or cleaned up elsewhere. A
                // player who left also ends the request here, with no message.
                if (!countdownTasks.containsKey(playerId) || !player.isOnline()) {
                    cleanup();
                    return;
                }
                
                // The timer keeps firing during the grace wait. hasExecuted stops those later runs
                // from teleporting or scheduling a second check, and with the counter at zero the
                // display block is skipped too, so those runs do nothing.
                if (countdown <= 0 && !hasExecuted) {
                    hasExecuted = true;
                    Location safeLocation = foundLocations.get(playerId);
                    if (safeLocation != null) {
                        performTeleportation(player, worldConfig, safeLocation);
                        cleanup();
                        return;
                    } else {
                        // The search result may not be stored yet; give it a short grace period
                        BukkitTask ownTask = countdownTasks.get(playerId);
                        // Waits 60 ticks, three seconds at the normal tick rate, then looks once
                        // more. Either outcome ends the request through cleanup, which also
                        // cancels the timer that is still running.
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            // A cancel, a quit or a newer request in the meantime has removed or
                            // replaced this countdown and owns what is stored now.
                            if (countdownTasks.get(playerId) != ownTask) {
                                return;
                            }
                            Location lateLocation = foundLocations.get(playerId);
                            if (lateLocation != null) {
                                performTeleportation(player, worldConfig, lateLocation);
                            } else {
                                // No cooldown is set on this path; only performTeleportation sets
                                // one.
                                handleTeleportationFailure(player);
                            }
                            cleanup();
                        }, 60L);
                        return;
                    }
                }
                
                if (countdown > 0) {
                    // The action bar shows whether the search has already delivered a spot.
                    if (foundLocations.containsKey(playerId)) {
                        player.sendActionBar("§a§l✓ ʀᴇᴀᴅʏ! §c§lᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ɪɴ §e§l" + countdown + "§c§l ꜱᴇᴄᴏɴᴅꜱ");
                    } else {
                        player.sendActionBar("§c§lᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ɪɴ §e§l" + countdown + "§c§l ꜱᴇᴄᴏɴᴅꜱ");
                    }
                    plugin.getSoundManager().playCountdownSound(player);
                    countdown--;
                }
            }
            
            // Removing the entry, and not just cancelling it, is what tells the search hand-off
            // and any grace check that this request is over. The found location is dropped even
            // after a successful teleport.
            private void cleanup() {
                BukkitTask task = countdownTasks.remove(playerId);
                if (task != null) {
                    task.cancel();
                }
                foundLocations.remove(playerId);
            }
        }, 0L, 20L);
        
        // Stored after scheduling; since the first run happens a tick later, the entry already
        // exists when the run above checks it.
        countdownTasks.put(playerId, countdownTask);
    }
    
    private void findLocationForDimension(Player player, World world, ConfigManager.WorldConfig worldConfig) {
        UUID playerId = player.getUniqueId();
        // Read right after startCountdownTimer stored it, so this is the task of this very
        // request.
        BukkitTask requestTask = countdownTasks.get(playerId);
        
        // The main thread executor runs the search on the server thread, on the next tick.
        CompletableFuture.supplyAsync(() -> {
            return searchByDimension(world, worldConfig);
        }, plugin.getServer().getScheduler().getMainThreadExecutor(plugin)).thenAccept(safeLocation -> {
            // thenAccept runs its callback on the thread that completed the future, which is the
            // server thread here. runTask then moves the store to a later tick, and the check
            // below is made at that point rather than when the search finished.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // A null result, a player who went offline or a request that was cancelled or
                // replaced in the meantime leaves no entry, so the countdown ends in the failure path.
                if (player.isOnline() && safeLocation != null && countdownTasks.get(playerId) == requestTask) {
                    foundLocations.put(playerId, safeLocation);
                }
            });
        });
    }
    
    /**
     * The Nether and the End have their own rules; every other environment, custom ones included,
     * uses the overworld search.
     */
    private Location searchByDimension(World world, ConfigManager.WorldConfig worldConfig) {
        World.Environment environment = world.getEnvironment();
        
        switch (environment) {
            case NETHER:
                return findNetherSafeLocation(world, worldConfig);
            case THE_END:
                return findEndSafeLocation(world, worldConfig);
            default:
                return findOverworldSafeLocation(world, worldConfig);
        }
    }
    
    /**
     * Tries up to 150 random columns, each scanned upward from y 30 to 100, so one column costs at
     * most 71 safety checks and the lowest safe y wins. An exception skips to the next column, and
     * null means every attempt failed.
     */
    private Location findNetherSafeLocation(World world, ConfigManager.WorldConfig worldConfig) {
        int maxAttempts = 150;
        
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                int x = generateRandomCoordinate(worldConfig);
                int z = generateRandomCoordinate(worldConfig);
                
                for (int y = 30; y <= 100; y++) {
                    Location testLocation = new Location(world, x + 0.5, y, z + 0.5);
                    
                    if (isNetherLocationSafe(testLocation)) {
                        return testLocation;
                    }
                }
                
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * Same scheme as the Nether, with 100 columns and y 50 to 100, at most 51 checks per column.
     */
    private Location findEndSafeLocation(World world, ConfigManager.WorldConfig worldConfig) {
        int maxAttempts = 100;
        
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                int x = generateRandomCoordinate(worldConfig);
                int z = generateRandomCoordinate(worldConfig);
                
                for (int y = 50; y <= 100; y++) {
                    Location testLocation = new Location(world, x + 0.5, y, z + 0.5);
                    
                    if (isEndLocationSafe(testLocation)) {
                        return testLocation;
                    }
                }
                
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * Starts from the column's highest block and tries feet heights one to five above it, stopping
     * at y 200. A highestY of 197 tests only 198, 199 and 200, and columns whose top block is at
     * 200 or higher are skipped entirely.
     */
    private Location findOverworldSafeLocation(World world, ConfigManager.WorldConfig worldConfig) {
        int maxAttempts = 150;
        
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                int x = generateRandomCoordinate(worldConfig);
                int z = generateRandomCoordinate(worldConfig);
                
                int highestY = world.getHighestBlockYAt(x, z);
                
                for (int yOffset = 1; yOffset <= 5; yOffset++) {
                    int y = highestY + yOffset;
                    if (y > 200) break;
                    
                    Location testLocation = new Location(world, x + 0.5, y, z + 0.5);
                    
                    if (isOverworldLocationSafe(testLocation)) {
                        return testLocation;
                    }
                }
                
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * A spot is standable when the block below is one of the listed Nether ground types and the
     * feet and head blocks are any kind of air.
     */
    private boolean isNetherLocationSafe(Location location) {
        try {
            World world = location.getWorld();
            int x = location.getBlockX();
            int y = location.getBlockY();
            int z = location.getBlockZ();
            
            Material ground = world.getBlockAt(x, y - 1, z).getType();
            Material feet = world.getBlockAt(x, y, z).getType();
            Material head = world.getBlockAt(x, y + 1, z).getType();
            
            if (!isNetherSafeGround(ground)) {
                return false;
            }
            
            if (!isAir(feet) || !isAir(head)) {
                return false;
            }
            
            // The 3x3 area, centre column included, rejects lava at ground or feet level and fire
            // at feet level. Head level is not checked in this area.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Material nearGround = world.getBlockAt(x + dx, y - 1, z + dz).getType();
                    Material nearFeet = world.getBlockAt(x + dx, y, z + dz).getType();
                    
                    if (nearGround == Material.LAVA || nearFeet == Material.LAVA || 
                        nearFeet == Material.FIRE || nearFeet == Material.SOUL_FIRE) {
                        return false;
                    }
                }
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    private boolean isEndLocationSafe(Location location) {
        try {
            World world = location.getWorld();
            int x = location.getBlockX();
            int y = location.getBlockY();
            int z = location.getBlockZ();
            
            Material ground = world.getBlockAt(x, y - 1, z).getType();
            Material feet = world.getBlockAt(x, y, z).getType();
            Material head = world.getBlockAt(x, y + 1, z).getType();
            
            if (!isEndSafeGround(ground)) {
                return false;
            }
            
            if (!isAir(feet) || !isAir(head)) {
                return false;
            }
            
            // Requires a solid block 2 to 10 below the feet, stopping at y 0; for feet at y 60
            // that is y 58 down to 50. The block right under the feet is already End ground, so
            // this demands a second solid layer beneath it.
            boolean hasGroundBelow = false;
            for (int checkY = y - 2; checkY >= Math.max(y - 10, 0); checkY--) {
                if (world.getBlockAt(x, checkY, z).getType().isSolid()) {
                    hasGroundBelow = true;
                    break;
                }
            }
            
            return hasGroundBelow;
        } catch (Exception e) {
            return false;
        }
    }
    
    private boolean isOverworldLocationSafe(Location location) {
        try {
            World world = location.getWorld();
            int x = location.getBlockX();
            int y = location.getBlockY();
            int z = location.getBlockZ();
            
            Material ground = world.getBlockAt(x, y - 1, z).getType();
            Material feet = world.getBlockAt(x, y, z).getType();
            Material head = world.getBlockAt(x, y + 1, z).getType();
            
            // Any solid block counts as ground here; there is no list of allowed types.
            if (!ground.isSolid() || ground == Material.WATER || ground == Material.LAVA) {
                return false;
            }
            
            if (!isAir(feet) || !isAir(head)) {
                return false;
            }
            
            // Water or lava anywhere in the 3x3 area at ground or feet level rejects the spot,
            // centre included.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Material nearGround = world.getBlockAt(x + dx, y - 1, z + dz).getType();
                    Material nearFeet = world.getBlockAt(x + dx, y, z + dz).getType();
                    
                    if (nearGround == Material.WATER || nearGround == Material.LAVA ||
                        nearFeet == Material.WATER || nearFeet == Material.LAVA) {
                        return false;
                    }
                }
            }
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    private boolean isNetherSafeGround(Material material) {
        return material == Material.NETHERRACK || material == Material.BLACKSTONE ||
               material == Material.NETHER_BRICKS || material == Material.RED_NETHER_BRICKS ||
               material == Material.SOUL_SAND || material == Material.SOUL_SOIL ||
               material == Material.BASALT || material == Material.POLISHED_BLACKSTONE;
    }
    
    private boolean isEndSafeGround(Material material) {
        return material == Material.END_STONE || material == Material.END_STONE_BRICKS ||
               material == Material.PURPUR_BLOCK || material == Material.PURPUR_PILLAR;
    }
    
    /**
     * All three air variants count, so feet and head positions inside caves or void air pass.
     */
    private boolean isAir(Material material) {
        return material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR;
    }
    
    /**
     * Picks a magnitude from min up to but not including max, then a random sign, measured from 0
     * rather than from the player. With min 500 and max 5000 the magnitude is 500 to 4999, and
     * since x and z are drawn separately, both end up at least 500 from 0. When max is not above
     * min, the magnitude is min to min+999.
     */
    private int generateRandomCoordinate(ConfigManager.WorldConfig worldConfig) {
        int minDist = worldConfig.getMinDistance();
        int maxDist = worldConfig.getMaxDistance();
        
        int range = maxDist - minDist;
        if (range <= 0) {
            range = 1000;
        }
        
        int coord = random.nextInt(range) + minDist;
        return random.nextBoolean() ? coord : -coord;
    }
    
    /**
     * Cooldown and protection are set only here, so a failed or cancelled request leaves neither.
     */
    private void performTeleportation(Player player, ConfigManager.WorldConfig worldConfig, Location safeLocation) {
        plugin.getMovementDetectionManager().stopDetection(player);
        player.sendActionBar("");
        player.teleport(safeLocation);
        
        plugin.getCooldownManager().setCooldown(player);
        // Protection lasts 5000 ms of wall-clock time, and isProtected compares against this
        // value. The delayed task below removes the entry after 100 ticks, the same five seconds
        // at the normal tick rate.
        protectedPlayers.put(player.getUniqueId(), System.currentTimeMillis() + 5000L);
        
        String successMessage = plugin.getConfigManager().getMessage("success")
                .replace("{world}", worldConfig.getKey());
        player.sendMessage(successMessage);
        plugin.getSoundManager().playTeleportSuccessSound(player);
        
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            protectedPlayers.remove(player.getUniqueId());
        }, 100L);
    }
    
    private void handleTeleportationFailure(Player player) {
        plugin.getMovementDetectionManager().stopDetection(player);
        player.sendActionBar("");
        player.sendMessage("§cꜰᴀɪʟᴇᴅ ᴛᴏ ꜰɪɴᴅ ᴀ ꜱᴀꜰᴇ ʟᴏᴄᴀᴛɪᴏɴ. ᴘʟᴇᴀꜱᴇ ᴛʀʏ ᴀɢᴀɪɴ!");
    }
    
    /**
     * Removing both entries first is enough to stop a pending search hand-off and any grace check.
     * The sound and the detection stop only happen when a live timer existed, so calling this with
     * no request is silent.
     */
    public void cancelTeleportation(Player player) {
        UUID playerId = player.getUniqueId();
        BukkitTask task = countdownTasks.remove(playerId);
        foundLocations.remove(playerId);
        
        if (task != null && !task.isCancelled()) {
            task.cancel();
            plugin.getMovementDetectionManager().stopDetection(player);
            player.sendActionBar("");
            plugin.getSoundManager().playTeleportCancelledSound(player);
        }
    }
    
    /**
     * Ends only requests: protection windows and movement detection stay as they are, and no
     * player gets a message.
     */
    public void cancelAllTeleportations() {
        for (BukkitTask task : countdownTasks.values()) {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
        countdownTasks.clear();
        foundLocations.clear();
    }
    
    /**
     * Stays true through the grace wait, since the entry is removed only when the request ends.
     */
    public boolean isTeleporting(Player player) {
        return countdownTasks.containsKey(player.getUniqueId());
    }
    
    /**
     * Counts requests still in their countdown or in the grace wait.
     */
    public int getActiveTeleportCount() {
        return countdownTasks.size();
    }
    
    /**
     * Like cancelTeleportation, but it also ends protection. It always stops detection and clears
     * the action bar, with no sound, whether or not a request was active.
     */
    public void cleanupTeleportData(Player player) {
        UUID playerId = player.getUniqueId();
        BukkitTask task = countdownTasks.remove(playerId);
        foundLocations.remove(playerId);
        
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
        
        protectedPlayers.remove(playerId);
        plugin.getMovementDetectionManager().stopDetection(player);
        player.sendActionBar("");
    }
    
    /**
     * Expired entries are removed on read, so the map also shrinks before the delayed removal has
     * run.
     */
    public boolean isProtected(Player player) {
        UUID playerId = player.getUniqueId();
        if (!protectedPlayers.containsKey(playerId)) {
            return false;
        }
        
        long expireTime = protectedPlayers.get(playerId);
        if (System.currentTimeMillis() >= expireTime) {
            protectedPlayers.remove(playerId);
            return false;
        }
        
        return true;
    }
    
    /**
     * Behaves exactly like startTeleportation.
     */
    public void startRTPProcess(Player player, String worldKey) {
        startTeleportation(player, worldKey);
    }
}
