/*
 * Plays short feedback sounds at the player's own location. The sounds for menu clicks, teleport
 * success, cancellation and movement are fixed, while the countdown sound takes its name, volume
 * and pitch from the config. Each call reads the settings afresh through ConfigManager and ends in
 * play, which checks the global switch.
 */
package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays the plugin's sounds to one player. Every sound is silent while sounds.enabled is false;
 * only the countdown sound is configurable.
 */
public class SoundManager {
    
    private final CyvinexRTP plugin;
    
    public SoundManager(CyvinexRTP plugin) {
        this.plugin = plugin;
    }
    
    public void playGUIClickSound(Player player) {
        play(player, Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
    }
    
    public void playCountdownSound(Player player) {
        ConfigManager configManager = plugin.getConfigManager();
        // This is checked before the name is parsed, so a disabled countdown sound with a bad name
        // logs nothing.
        if (!configManager.isCountdownSoundEnabled()) {
            return;
        }
        Sound sound;
        try {
            // Upper-casing lets the config spell names in lower case, such as
            // block_tripwire_click_on; a name that Sound does not define makes valueOf throw.
            sound = Sound.valueOf(configManager.getCountdownSound().toUpperCase());
        } catch (IllegalArgumentException e) {
            // Logged and skipped like an unknown GUI material, so the countdown goes on.
            plugin.getLogger().warning("Invalid countdown sound '" + configManager.getCountdownSound() + "'");
            return;
        }
        play(player, sound, (float) configManager.getCountdownSoundVolume(), (float) configManager.getCountdownSoundPitch());
    }
    
    public void playTeleportSuccessSound(Player player) {
        play(player, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
    }
    
    public void playTeleportCancelledSound(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
    }
    
    public void playMovementDetectedSound(Player player) {
        // The movement sound needs its own switch on as well as the global one tested in play.
        if (plugin.getConfigManager().shouldPlaySoundOnMovement()) {
            play(player, Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }
    
    private void play(Player player, Sound sound, float volume, float pitch) {
        if (plugin.getConfigManager().areSoundsEnabled()) {
            player.playSound(player.getLocation(), sound, volume, pitch);
        }
    }
}
