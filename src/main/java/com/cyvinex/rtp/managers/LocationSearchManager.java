/*
 * Keeps a plugin reference only to log a completion line when shutdown is called.
 */
package com.cyvinex.rtp.managers;

import com.cyvinex.rtp.CyvinexRTP;

public class LocationSearchManager {

    private final CyvinexRTP plugin;

    public LocationSearchManager(CyvinexRTP plugin) {
        this.plugin = plugin;
    }

    public void shutdown() {
        plugin.getLogger().info("Location search manager shutdown complete");
    }

}
