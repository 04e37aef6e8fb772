// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
    UUID getUniqueId();

    Location getLocation();

    boolean teleport(Location location);
}
