/*
 * Starts the RTP plugin. onEnable writes the default config if none exists, builds the six
 * managers and then wires the rtp command and the event listener to them. onDisable stops pending
 * teleports and shuts down the movement and search managers. Other classes reach the managers
 * through the getters here, so every manager must be set before RTPCommand and RTPListener are
 * built.
 */
package com.cyvinex.rtp;

import com.cyvinex.rtp.commands.RTPCommand;
import com.cyvinex.rtp.listeners.RTPListener;
import com.cyvinex.rtp.managers.ConfigManager;
import com.cyvinex.rtp.managers.CooldownManager;
import com.cyvinex.rtp.managers.LocationSearchManager;
import com.cyvinex.rtp.managers.MovementDetectionManager;
import com.cyvinex.rtp.managers.SoundManager;
import com.cyvinex.rtp.managers.TeleportManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's main class: creates the managers in the order they need each other, hands /rtp
 * to RTPCommand and the menu, damage and quit events to RTPListener.
 */
public class CyvinexRTP extends JavaPlugin {
    
    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private SoundManager soundManager;
    private MovementDetectionManager movementDetectionManager;
    private LocationSearchManager locationSearchManager;
    private TeleportManager teleportManager;
    
    @Override
    public void onEnable() {
        // Runs first, so the data folder holds a config.yml before any manager is built.
        saveDefaultConfig();
        
        configManager = new ConfigManager(this);
        cooldownManager = new CooldownManager(this);
        soundManager = new SoundManager(this);
        // Created once only: it registers itself as a listener.
        movementDetectionManager = new MovementDetectionManager(this);
        locationSearchManager = new LocationSearchManager(this);
        teleportManager = new TeleportManager(this);
        
        RTPCommand rtpCommand = new RTPCommand(this);
        // getCommand gives null if plugin.yml declares no rtp command, and this line would then
        // throw.
        getCommand("rtp").setExecutor(rtpCommand);
        getCommand("rtp").setTabCompleter(rtpCommand);
        // RTPListener copies three managers from the getters in its constructor, so registering it
        // before the managers exist would leave it holding nulls.
        getServer().getPluginManager().registerEvents(new RTPListener(this), this);
    }
    
    @Override
    public void onDisable() {
        // Pending teleports are cancelled first, while the movement and search managers are still
        // running.
        teleportManager.cancelAllTeleportations();
        movementDetectionManager.shutdown();
        locationSearchManager.shutdown();
    }
    
    public ConfigManager getConfigManager() { return configManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public MovementDetectionManager getMovementDetectionManager() { return movementDetectionManager; }
    public TeleportManager getTeleportManager() { return teleportManager; }
    
    public String getPluginStats() {
        return "ᴀᴄᴛɪᴠᴇ ᴛᴇʟᴇᴘᴏʀᴛꜱ: " + teleportManager.getActiveTeleportCount()
                + " | ᴇɴᴀʙʟᴇᴅ ᴡᴏʀʟᴅꜱ: " + configManager.getEnabledWorldsCount();
    }
}
