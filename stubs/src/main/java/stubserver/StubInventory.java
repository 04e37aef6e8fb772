// Stand-in for the Paper server: a chest-like inventory with its title.
package stubserver;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class StubInventory implements Inventory {
    final String title;
    private final ItemStack[] items;

    /**
     * Any size is taken; the real server requires a multiple of 9 from 9 to 54.
     */
    StubInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
}
