// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
