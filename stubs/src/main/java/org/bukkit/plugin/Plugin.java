// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.plugin;

public interface Plugin {
    void onEnable();

    void onDisable();
}
