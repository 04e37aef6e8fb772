// Stand-in for the Paper server: loads one plugin jar as the server does and lets a person type commands.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StubServer implements Server, PluginManager {
    private final File directory;
    private final PrintStream out;
    private final Scheduler scheduler = new Scheduler();
    private final List<World> worlds = List.of(new StubWorld("world", World.Environment.NORMAL, scheduler),
            new StubWorld("world_nether", World.Environment.NETHER, scheduler),
            new StubWorld("world_the_end", World.Environment.THE_END, scheduler));
    private final StubPlayer player;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print("Console", message); }
        @Override public boolean hasPermission(String name) { return StubServer.this.hasPermission(true, Map.of(), name); }
        @Override public String getName() { return "CONSOLE"; }
    };
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private Map<String, Map<String, Object>> permissions = Map.of();
    private JavaPlugin plugin;

    /** The server's folder holds plugins/&lt;name&gt;/, each plugin's data folder. */
    public StubServer(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        World world = worlds.get(0);
        int ground = CompletableFuture.supplyAsync(() -> world.getHighestBlockYAt(0, 0), scheduler.getMainThreadExecutor(null)).join();
        this.player = new StubPlayer(this, new Location(world, 0.5, ground + 1, 0.5));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-stub.jar <plugin jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        StubServer server = new StubServer(new File("."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StubServer.class.getClassLoader()));
        server.print("Server", "ready; type /<command> [args], console <command> [args], tab <command> [args], "
                + "move <dx> <dy> <dz>, click <slot>, damage, quit, op, deop, perm <node>, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) {
                    server.run(line.stripLeading());
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }

    /** Reads plugin.yml from the loader, makes its commands and permissions, and enables its main class. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(directory, "plugins/" + name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        // A plugin.yml with no commands section leaves declared null here, though the real server
        // accepts one. Commands are also not registered under a plugin-name prefix as the real
        // server does.
        declared.forEach((command, spec) -> {
            PluginCommand pluginCommand = new PluginCommand(command, plugin);
            commands.put(command, pluginCommand);
            ((List<String>) spec.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, pluginCommand));
        });
        // A default of notop is treated as false here, while the real server grants it to
        // non-operators.
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        scheduler.runAndWait(plugin::onEnable);
        print("Server", "enabled " + name + " " + description.get("version"));
    }

    public void stop() throws InterruptedException {
        scheduler.runAndWait(plugin::onDisable);
        scheduler.shutdown();
    }

    /** Handles one console line on the server thread and returns when it is done. */
    public void run(String line) {
        scheduler.runAndWait(() -> handle(line));
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        if (!player.isOnline() && !words[0].equals("console")) {
            print("Server", "Player has left; only console commands and stop remain");
        } else if (line.startsWith("/")) {
            dispatch(player, line.substring(1));
        } else if (words[0].equals("console") && words.length > 1) {
            dispatch(console, line.substring("console ".length()));
        } else if (words[0].equals("tab") && words.length > 1) {
            String[] args = line.substring("tab ".length()).split(" ", -1);
            PluginCommand command = commands.get(args[0].toLowerCase());
            if (command != null) {
                // A null list from the completer reaches String.join here, while the real server
                // offers online player names instead.
                List<String> completions = command.getTabCompleter()
                        .onTabComplete(player, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                print("Tab", String.join(", ", completions));
            }
        } else if (words[0].equals("move") && words.length == 4) {
            Location from = player.getLocation();
            Location to = new Location(from.getWorld(), from.getX() + Double.parseDouble(words[1]),
                    from.getY() + Double.parseDouble(words[2]), from.getZ() + Double.parseDouble(words[3]));
            PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
            if (!fire("move", event)) {
                player.moveTo(to);
                print("Server", "Player is at " + StubPlayer.describe(to));
            }
        } else if (words[0].equals("click") && words.length == 2) {
            fire("click", new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[1])));
        } else if (line.equals("damage")) {
            fire("damage", new EntityDamageEvent(player));
        } else if (line.equals("quit")) {
            callEvent(new PlayerQuitEvent(player));
            player.online = false;
            print("Server", "Player left the game");
        } else if (line.equals("op") || line.equals("deop")) {
            player.op = line.equals("op");
            print("Server", "Player op: " + player.op);
        } else if (words[0].equals("perm") && words.length == 2) {
            player.permissions.put(words[1], true);
            print("Server", "Player has " + words[1]);
        } else {
            print("Server", "unknown input: " + line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) {
            print("Server", "Unknown command: " + args[0]);
            return;
        }
        // The returned boolean is dropped and no command permission is checked; the real server
        // sends the usage text on false and refuses senders lacking the declared permission.
        command.getExecutor().onCommand(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    /** Calls the event's handlers and prints whether they cancelled it; returns that. */
    private boolean fire(String name, Cancellable event) {
        callEvent((Event) event);
        print("Server", name + " event cancelled: " + event.isCancelled());
        return event.isCancelled();
    }

    void print(String to, String message) {
        out.println(to + " > " + ChatColor.stripColor(message));
    }

    /**
     * plugin.yml defaults (true, op or false) apply first, then the nodes given to the sender; a node
     * passes its value on to its children. Undeclared nodes are granted to operators only.
     */
    boolean hasPermission(boolean op, Map<String, Boolean> given, String node) {
        Map<String, Boolean> granted = new HashMap<>();
        permissions.forEach((name, spec) -> {
            String fallback = String.valueOf(spec.getOrDefault("default", "op"));
            if (fallback.equals("true") || op && fallback.equals("op")) {
                grant(granted, name, true);
            }
        });
        given.forEach((name, value) -> grant(granted, name, value));
        return granted.getOrDefault(node, op && !permissions.containsKey(node));
    }

    @SuppressWarnings("unchecked")
    private void grant(Map<String, Boolean> granted, String node, boolean value) {
        granted.put(node, value);
        Map<String, Boolean> children = (Map<String, Boolean>) permissions.getOrDefault(node, Map.of())
                .getOrDefault("children", Map.of());
        children.forEach((child, childValue) -> grant(granted, child, childValue == value));
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned and the owner is dropped; the real server also takes
        // non-public declared methods and orders handlers by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace(out);
                }
            }
        }
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name); }
    @Override public List<World> getWorlds() { return worlds; }

    @Override
    public World getWorld(String name) {
        // Names match case-sensitively here; the real server looks worlds up by the lower-cased
        // name.
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return player.isOnline() ? List.of(player) : List.of();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StubInventory(size, title);
    }
}
