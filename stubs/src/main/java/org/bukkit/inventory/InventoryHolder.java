// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
