/*
 * Resolves worlds from user text and turns worlds into readable labels, both through the server's
 * loaded worlds. Lookup tries an exact name, then three fixed aliases, then a case-insensitive
 * scan, and the display mapping reverses those aliases.
 */
package com.cyvinex.rtp.utils;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class WorldUtils {
    
    /**
     * Get world by name, supporting aliases like "overworld", "nether", "end"
     */
    public static World getWorldByNameOrAlias(String worldInput) {
        if (worldInput == null) return null;
        
        // The lowercased copy only drives alias matching, while the exact lookup below uses the
        // input as typed.
        String input = worldInput.toLowerCase();
        
        // Try exact match first
        World world = Bukkit.getWorld(worldInput);
        // An exact match wins, so a loaded world actually named "end" is returned before the alias
        // applies.
        if (world != null) return world;
        
        // Try aliases
        switch (input) {
            // Alias cases return that name's lookup directly, null if it isn't loaded, and skip
            // the scan.
            case "overworld":
                return Bukkit.getWorld("world");
            case "nether":
                return Bukkit.getWorld("world_nether");
            case "end":
                return Bukkit.getWorld("world_the_end");
            default:
                // Try case-insensitive match
                for (World w : Bukkit.getWorlds()) {
                    if (w.getName().equalsIgnoreCase(worldInput)) {
                        return w;
                    }
                }
                return null;
        }
    }
    
    /**
     * Get a display name for a world
     */
    public static String getWorldDisplayName(World world) {
        if (world == null) return "Unknown";
        
        String worldName = world.getName();
        
        // Handle common world names
        switch (worldName.toLowerCase()) {
            case "world":
                return "Overworld";
            case "world_nether":
                return "Nether";
            case "world_the_end":
                return "End";
            default:
                return worldName;
        }
    }
}
