package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Cooldown end times keyed by UUID, read and written on the server thread only. The length is
 * fixed when the cooldown is set: premium players get the premium length, bypass players none.
 */
public class CooldownManager {
    
    private final CyvinexRTP plugin;
    private final Map<UUID, Long> cooldownEnds;
    
    public CooldownManager(CyvinexRTP plugin) {
        this.plugin = plugin;
        this.cooldownEnds = new HashMap<>();
    }
    
    public void setCooldown(Player player) {
        if (player.hasPermission("rexonrtp.bypass")) {
            return;
        }
        int seconds = player.hasPermission("rexonrtp.premium")
            ? plugin.getConfigManager().getPremiumCooldown()
            : plugin.getConfigManager().getDefaultCooldown();
        cooldownEnds.put(player.getUniqueId(), System.currentTimeMillis() + seconds * 1000L);
    }
    
    public boolean isOnCooldown(Player player) {
        return getRemainingCooldown(player) > 0;
    }
    
    /**
     * Whole seconds left, rounded up, so a cooldown that has not quite run out never reads 0.
     */
    public long getRemainingCooldown(Player player) {
        Long end = cooldownEnds.get(player.getUniqueId());
        long remainingMillis = end == null ? 0 : end - System.currentTimeMillis();
        return remainingMillis <= 0 ? 0 : (remainingMillis + 999) / 1000;
    }
    
    public void clearAllCooldowns() {
        cooldownEnds.clear();
    }
}
