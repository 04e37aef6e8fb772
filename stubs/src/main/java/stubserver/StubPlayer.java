// Stand-in for the Paper server: the one player, who prints all that he receives.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StubPlayer implements Player {
    private static final String NAME = "Player";

    private final StubServer server;
    final Map<String, Boolean> permissions = new HashMap<>();
    boolean op;
    boolean online = true;
    private Location location;
    private StubInventory open;

    StubPlayer(StubServer server, Location spawn) {
        this.server = server;
        this.location = spawn;
    }

    @Override public String getName() { return NAME; }
    @Override public UUID getUniqueId() { return UUID.nameUUIDFromBytes(NAME.getBytes(StandardCharsets.UTF_8)); }
    @Override public boolean isOnline() { return online; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean hasPermission(String name) { return server.hasPermission(op, permissions, name); }
    @Override public void sendMessage(String message) { server.print(NAME, message); }
    @Override public void sendActionBar(String message) { server.print(NAME + " action bar", message); }

    @Override
    public void playSound(Location at, Sound sound, float volume, float pitch) {
        server.print(NAME + " sound", sound + " volume " + volume + " pitch " + pitch);
    }

    /** Moves the player without an event, as a teleport does. */
    void moveTo(Location to) {
        location = to.clone();
    }

    /**
     * No teleport event is fired and the result is always true, whereas the real server fires a
     * cancellable teleport event and returns false when it is cancelled.
     */
    @Override
    public boolean teleport(Location to) {
        moveTo(to);
        server.print(NAME, "teleported to " + describe(to) + ", standing on "
                + to.getWorld().getBlockAt(to.getBlockX(), to.getBlockY() - 1, to.getBlockZ()).getType());
        return true;
    }

    static String describe(Location at) {
        return String.format("%s %.1f, %.1f, %.1f", at.getWorld().getName(), at.getX(), at.getY(), at.getZ());
    }

    /**
     * Only a StubInventory can be opened, and opening fires no open or close events, though the
     * real server fires them and first closes the view already open.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        open = (StubInventory) inventory;
        server.print(NAME, "opened inventory '" + open.title + "'");
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                server.print(NAME, "  slot " + slot + ": " + item.getType()
                        + (meta == null ? "" : " '" + meta.getDisplayName() + "' lore " + meta.getLore()));
            }
        }
        return getOpenInventory();
    }

    /**
     * No close event is fired here, unlike on the real server.
     */
    @Override
    public void closeInventory() {
        if (open != null) {
            server.print(NAME, "inventory '" + open.title + "' closed");
        }
        open = null;
    }

    /** With nothing open, the view is the player's own crafting grid, as on the real server. */
    @Override
    public InventoryView getOpenInventory() {
        StubInventory top = open != null ? open : new StubInventory(5, "Crafting");
        HumanEntity player = this;
        return new InventoryView() {
            @Override public Inventory getTopInventory() { return top; }
            @Override public HumanEntity getPlayer() { return player; }
            @Override public String getTitle() { return top.title; }
        };
    }
}
