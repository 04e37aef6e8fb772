// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean isOnline();

    /** Paper's plain-text action bar. */
    void sendActionBar(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
