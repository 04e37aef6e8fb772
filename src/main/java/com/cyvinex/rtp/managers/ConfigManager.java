/*
 * Turns the plugin's YAML configuration into data the rest of the plugin reads. World entries
 * under rtp.worlds and inventory items under gui.items are parsed into cached maps. Every other
 * setting is read from the live config on each getter call, with a built-in default. Loading runs
 * from the constructor and again from reloadConfig, which rereads the file before rebuilding both
 * maps in place. The nested WorldConfig and GUIItem classes are immutable holders, and GUIItem
 * translates ampersand colour codes when it is built.
 */
package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public class ConfigManager {

    private final CyvinexRTP plugin;
    /**
     * Keyed case-insensitively, so getWorldConfig("World_Nether") finds an entry written as
     * world_nether. Two config keys that differ only in case share one entry, and the one read
     * later replaces the earlier one.
     */
    private Map<String, WorldConfig> worldConfigs;
    /**
     * A plain HashMap, so getGUIItems returns items in no particular order; each item carries its
     * own slot instead.
     */
    private Map<String, GUIItem> guiItems;

    public ConfigManager(CyvinexRTP plugin) {
        this.plugin = plugin;
        this.worldConfigs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.guiItems = new HashMap<>();
        // Loading happens here, so the plugin's config must already be readable when this manager
        // is constructed.
        loadConfiguration();
    }

    /**
     * Worlds and GUI items load independently, so a missing section for one leaves only that map
     * empty.
     */
    public void loadConfiguration() {
        loadWorldConfigs();
        loadGUIItems();
    }

    public void reloadConfig() {
        // The file is reread first so the loaders below see the new values; in the other order the
        // maps would be rebuilt from the old config.
        plugin.reloadConfig();
        loadConfiguration();
        plugin.getLogger().info("Configuration reloaded successfully!");
    }

    private void loadWorldConfigs() {
        // Clearing before reading drops worlds removed from the file. The same map object is kept,
        // so collections handed out earlier by getAllWorldConfigs show the new contents.
        worldConfigs.clear();

        ConfigurationSection worldsSection = plugin.getConfig().getConfigurationSection("rtp.worlds");
        if (worldsSection == null) {
            return;
        }

        // getKeys(false) returns only direct children, so each key is one world entry; a key whose
        // value is not a section is skipped.
        for (String worldKey : worldsSection.getKeys(false)) {
            ConfigurationSection worldSection = worldsSection.getConfigurationSection(worldKey);
            if (worldSection == null) continue;

            // The defaults are enabled, a display name equal to the key, and distances of 100 and
            // 50000. A bare entry world: {} becomes WorldConfig("world", true, "world", 100,
            // 50000).
            boolean enabled = worldSection.getBoolean("enabled", true);
            String name = worldSection.getString("name", worldKey);
            int minDistance = worldSection.getInt("min-distance", 100);
            int maxDistance = worldSection.getInt("max-distance", 50000);

            WorldConfig worldConfig = new WorldConfig(worldKey, enabled, name, minDistance, maxDistance);
            worldConfigs.put(worldKey, worldConfig);

            plugin.getLogger().info("Loaded world config: " + worldKey + " (" + name + ") - Enabled: " + enabled);
        }
    }

    private void loadGUIItems() {
        // Cleared and refilled in place, as the world map is.
        guiItems.clear();

        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("gui.items");
        if (itemsSection == null) {
            return;
        }

        for (String itemKey : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemKey);
            if (itemSection == null) continue;

            try {
                String materialName = itemSection.getString("material", "STONE");
                // Upper-casing lets lower-case names such as diamond_sword match the enum
                // constant. An unknown name throws IllegalArgumentException, which is caught
                // below.
                Material material = Material.valueOf(materialName.toUpperCase());

                // The name and lore are stored raw here and translated in the GUIItem constructor.
                // Without a name, an item keyed spawn shows &7spawn; without a world, it points at
                // its own key.
                String name = itemSection.getString("name", "&7" + itemKey);
                int slot = itemSection.getInt("slot", 0);
                String world = itemSection.getString("world", itemKey);
                List<String> lore = itemSection.getStringList("lore");

                // Only slots 0 to 26 are accepted, which is 27 positions; slot 30, for example,
                // logs a warning and becomes 0.
                if (slot < 0 || slot > 26) {
                    plugin.getLogger().warning("Invalid slot " + slot + " for GUI item " + itemKey + ". Using slot 0.");
                    slot = 0;
                }

                GUIItem guiItem = new GUIItem(material, name, slot, world, lore);
                guiItems.put(itemKey, guiItem);

                plugin.getLogger().info("Loaded GUI item: " + itemKey + " - Material: " + materialName + " - Slot: " + slot);

            } catch (IllegalArgumentException e) {
                // A bad material skips only this item, and the rest of the section still loads.
                plugin.getLogger().severe("Invalid material '" + itemSection.getString("material") + "' in GUI item " + itemKey);
            }
        }
    }

    /**
     * Never returns null: a missing key logs a warning and yields a red placeholder naming the
     * key. Placeholders such as {distance} stay in the text for callers to replace.
     */
    public String getMessage(String key) {
        String message = plugin.getConfig().getString("messages." + key);
        if (message == null) {
            plugin.getLogger().warning("Missing message key: " + key);
            return ChatColor.RED + "Message not found: " + key;
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public WorldConfig getWorldConfig(String worldKey) {
        return worldConfigs.get(worldKey);
    }

    /**
     * A live view over the cached map in case-insensitive key order, not a copy, so it changes
     * when the config is reloaded.
     */
    public Collection<WorldConfig> getAllWorldConfigs() {
        return worldConfigs.values();
    }

    /**
     * A live view as well, unordered, and refilled on reload.
     */
    public Collection<GUIItem> getGUIItems() {
        return guiItems.values();
    }

    /**
     * Filters the worlds on every call; with three worlds, one of them disabled, it returns 2.
     */
    public int getEnabledWorldsCount() {
        return (int) worldConfigs.values().stream().filter(WorldConfig::isEnabled).count();
    }

    public String getGUITitle() {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("gui.title", "ʀᴛᴘ"));
    }

    /**
     * This getter and those that follow read the config on every call rather than caching, so a
     * reload takes effect without any rebuild. Each supplies its own default when the path is
     * absent.
     */
    public int getDefaultCooldown() {
        return plugin.getConfig().getInt("rtp.cooldown.default", 10);
    }

    public int getPremiumCooldown() {
        return plugin.getConfig().getInt("rtp.cooldown.premium", 3);
    }

    public int getTeleportCountdown() {
        return plugin.getConfig().getInt("rtp.teleport.countdown", 5);
    }

    public int getMaxSearchAttempts() {
        return plugin.getConfig().getInt("rtp.teleport.max-search-attempts", 20);
    }

    // Sound configs
    public boolean areSoundsEnabled() { return plugin.getConfig().getBoolean("sounds.enabled", true); }

    public boolean isCountdownSoundEnabled() { return plugin.getConfig().getBoolean("sounds.countdown.enabled", true); }
    public String getCountdownSound() { return plugin.getConfig().getString("sounds.countdown.sound", "BLOCK_TRIPWIRE_CLICK_ON"); }
    public double getCountdownSoundVolume() { return plugin.getConfig().getDouble("sounds.countdown.volume", 1.0); }
    public double getCountdownSoundPitch() { return plugin.getConfig().getDouble("sounds.countdown.pitch", 1.0); }

    // Movement detection configs
    public boolean isMovementDetectionEnabled() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.enabled", true);
    }

    public String getMovementDetectionMethod() {
        return plugin.getConfig().getString("rtp.movement-detection.method", "HYBRID");
    }

    public double getMovementThreshold() {
        return plugin.getConfig().getDouble("rtp.movement-detection.threshold", 0.5);
    }

    public int getMovementCheckInterval() {
        return plugin.getConfig().getInt("rtp.movement-detection.check-interval", 2);
    }

    public boolean shouldIgnoreMicroMovements() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.ignore-micro-movements", true);
    }

    public boolean shouldDetectVertical() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.detect-vertical", true);
    }

    public boolean shouldDetectHorizontal() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.detect-horizontal", true);
    }

    public boolean shouldTrackRotation() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.track-rotation", false);
    }

    public boolean isMovementDebugEnabled() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.debug", false);
    }

    public boolean shouldCancelTeleportOnMovement() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.punishment.cancel-teleport", true);
    }

    public boolean shouldShowMovementDistance() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.punishment.show-distance", true);
    }

    public boolean shouldPlaySoundOnMovement() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.punishment.play-sound", true);
    }

    public boolean shouldShowActionBarUpdates() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.punishment.action-bar-updates", true);
    }

    public boolean shouldBypassPermissionExempt() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.exemptions.bypass-permission", true);
    }

    public boolean shouldCreativeModeExempt() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.exemptions.creative-mode", false);
    }

    public boolean shouldFlyingExempt() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.exemptions.flying", false);
    }

    public boolean shouldSpectatorExempt() {
        return plugin.getConfig().getBoolean("rtp.movement-detection.exemptions.spectator", true);
    }

    /**
     * Immutable snapshot of one rtp.worlds entry. The key is the config key, and the name is the
     * configured display name.
     */
    public static class WorldConfig {
        private final String key;
        private final boolean enabled;
        private final String name;
        private final int minDistance;
        private final int maxDistance;

        public WorldConfig(String key, boolean enabled, String name, int minDistance, int maxDistance) {
            this.key = key;
            this.enabled = enabled;
            this.name = name;
            this.minDistance = minDistance;
            this.maxDistance = maxDistance;
        }

        public String getKey() { return key; }
        public boolean isEnabled() { return enabled; }
        public String getName() { return name; }
        public int getMinDistance() { return minDistance; }
        public int getMaxDistance() { return maxDistance; }
    }

    /**
     * Holds one gui.items entry with its colour codes already translated.
     */
    public static class GUIItem {
        private final Material material;
        private final String name;
        private final int slot;
        private final String world;
        private final List<String> lore;

        public GUIItem(Material material, String name, int slot, String world, List<String> lore) {
            this.material = material;
            // Ampersand codes are converted once here, so getName needs no further translation.
            this.name = ChatColor.translateAlternateColorCodes('&', name);
            this.slot = slot;
            this.world = world;
            this.lore = new ArrayList<>();
            // A null lore yields an empty list; each line is translated in the same way as the
            // name.
            if (lore != null) {
                for (String line : lore) {
                    this.lore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
            }
        }

        public Material getMaterial() { return material; }
        public String getName() { return name; }
        public int getSlot() { return slot; }
        public String getWorld() { return world; }
        /**
         * Returns a fresh copy on each call, so callers can edit it without changing the stored
         * lore.
         */
        public List<String> getLore() { return new ArrayList<>(lore); }
    }
}
