// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** Air has no meta. Unlike the real server's copy, this is the item's own meta. */
    public ItemMeta getItemMeta() {
        if (type != Material.AIR && meta == null) {
            meta = new Meta();
        }
        return meta;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore;

        @Override public String getDisplayName() { return name; }
        @Override public void setDisplayName(String name) { this.name = name; }
        @Override public List<String> getLore() { return lore; }
        @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
    }
}
