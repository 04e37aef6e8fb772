package com.cyvinex.rtp.listeners;

import com.cyvinex.rtp.CyvinexRTP;
import com.cyvinex.rtp.managers.ConfigManager;
import com.cyvinex.rtp.managers.CooldownManager;
import com.cyvinex.rtp.managers.TeleportManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands the RTP menu's clicks, damage to protected players and quits on to the managers.
 */
public class RTPListener implements Listener {
    
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final TeleportManager teleportManager;
    
    public RTPListener(CyvinexRTP plugin) {
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.teleportManager = plugin.getTeleportManager();
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is known by its title, as RTPCommand.openRTPGUI gives it.
        if (!event.getView().getTitle().equals(configManager.getGUITitle())) {
            return;
        }
        // No item ever leaves the menu.
        event.setCancelled(true);
        
        // The last item in config order wins a shared slot, as it does when the menu is filled.
        String worldKey = null;
        for (ConfigManager.GUIItem guiItem : configManager.getGUIItems()) {
            ConfigManager.WorldConfig worldConfig = configManager.getWorldConfig(guiItem.getWorld());
            if (guiItem.getSlot() == event.getRawSlot() && worldConfig != null && worldConfig.isEnabled()) {
                worldKey = guiItem.getWorld();
            }
        }
        if (worldKey == null || !(event.getWhoClicked() instanceof Player)) {
            return;
        }
        
        Player player = (Player) event.getWhoClicked();
        player.closeInventory();
        // The same cooldown check and messages as /rtp <world>.
        if (cooldownManager.isOnCooldown(player)) {
            String cooldownMessage = configManager.getMessage(player.hasPermission("rexonrtp.premium") ? "cooldown-premium" : "cooldown-default");
            player.sendMessage(cooldownMessage.replace("{time}", String.valueOf(cooldownManager.getRemainingCooldown(player))));
            return;
        }
        teleportManager.startRTPProcess(player, worldKey);
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player && teleportManager.isProtected((Player) event.getEntity())) {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        teleportManager.cleanupTeleportData(event.getPlayer());
    }
}
