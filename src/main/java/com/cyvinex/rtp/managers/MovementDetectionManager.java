/*
 * Cancels a pending teleport when a tracked player walks away from their spot. The constructor
 * registers the instance for move events, and callers mark a player with startDetection.
 * onPlayerMove checks each event against the tracked set and passes real horizontal movement to
 * handleMovementDetected. That method cancels the teleport, messages the player, plays a sound and
 * stops tracking.
 */
package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MovementDetectionManager implements Listener {

    private final CyvinexRTP plugin;
    /**
     * A player counts as tracked while their UUID is a key here; the value is a copy of their
     * position when tracking started.
     */
    private final Map<UUID, Location> trackedPlayers;
    
    public MovementDetectionManager(CyvinexRTP plugin) {
        this.plugin = plugin;
        this.trackedPlayers = new HashMap<>();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void startDetection(Player player) {
        trackedPlayers.put(player.getUniqueId(), player.getLocation().clone());
    }

    public void stopDetection(Player player) {
        trackedPlayers.remove(player.getUniqueId());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        if (!trackedPlayers.containsKey(playerId)) {
            return;
        }

        Location from = event.getFrom();
        Location to = event.getTo();

        // Only X and Z are compared, so a purely vertical move, such as a jump or a fall, is
        // ignored, as is a null destination.
        if (to == null || (from.getX() == to.getX() && from.getZ() == to.getZ())) {
            return;
        }

        try {
            double distance = from.distance(to);
            // Each event is measured on its own, so small steps are not summed. A move from (0,
            // 64, 0) to (0.05, 64, 0.05) is about 0.07 and passes, while 0.2 along X cancels.
            if (distance > 0.1) {
                handleMovementDetected(player, distance);
            }
        } catch (Exception e) {
            // Stop tracking if the distance can't be computed
            stopDetection(player);
        }
    }

    private void handleMovementDetected(Player player, double distance) {
        // Tracking stops at the end, so one step triggers this only once; later move events in the
        // same countdown find the player untracked.
        plugin.getTeleportManager().cancelTeleportation(player);

        // The distance is shown with two decimals, so 0.4567 becomes 0.46.
        String message = plugin.getConfigManager().getMessage("cancelled-moved")
                .replace("{distance}", String.format("%.2f", distance));
        player.sendMessage(message);
        
        plugin.getSoundManager().playMovementDetectedSound(player);
        
        stopDetection(player);
    }

    public boolean isTracking(Player player) {
        return trackedPlayers.containsKey(player.getUniqueId());
    }

    public void shutdown() {
        trackedPlayers.clear();
    }
    
    public void reloadConfig() {
        plugin.getLogger().info("Movement detection configuration reloaded");
    }

    public void checkMovementFromEvent(Player player, Location from, Location to) {
    }
}
