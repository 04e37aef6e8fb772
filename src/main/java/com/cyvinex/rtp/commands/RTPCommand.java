/*
 * Dispatches the random-teleport command by its first argument. "help" and "reload" work for any
 * sender that passes their checks. A player with no argument or "gui" gets a 27-slot menu built
 * from the configured GUI items. Any other argument is looked up as a world key and, after the
 * in-progress and cooldown checks, handed to the teleport manager. Tab completion offers the same
 * subcommands plus the keys of enabled worlds. Every branch reads from the config, cooldown and
 * teleport managers that the plugin supplies when this object is built.
 */
package com.cyvinex.rtp.commands;

import com.cyvinex.rtp.CyvinexRTP;
import com.cyvinex.rtp.managers.ConfigManager;
import com.cyvinex.rtp.managers.CooldownManager;
import com.cyvinex.rtp.managers.TeleportManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Serves as both executor and tab completer for one command, so the subcommand words it accepts
 * and the words it suggests come from the same config data.
 */
public class RTPCommand implements CommandExecutor, TabCompleter {
    
    /**
     * These references are set once in the constructor, so this command keeps whichever manager
     * instances the plugin returned at that moment.
     */
    private final CyvinexRTP plugin;
    private final ConfigManager configManager;
    private final CooldownManager cooldownManager;
    private final TeleportManager teleportManager;
    
    /**
     * The plugin must have created its managers before this constructor runs, because each getter
     * is called exactly once here.
     */
    public RTPCommand(CyvinexRTP plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
        this.cooldownManager = plugin.getCooldownManager();
        this.teleportManager = plugin.getTeleportManager();
    }
    
    /**
     * Checks run in a fixed order: help, reload, player-only, use permission, already teleporting,
     * GUI, world lookup, cooldown. Help and reload come before the player check so the console can
     * use them. Every path returns true, so Bukkit never prints the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Handle help command first (works for everyone)
        if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(sender);
            return true;
        }
        
        // Handle reload command (works for everyone with permission)
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // The reload permission is checked only on this branch. A sender without it gets a
            // fixed red message rather than a configurable one.
            if (!sender.hasPermission("rexonrtp.reload")) {
                sender.sendMessage(ChatColor.RED + "ʏᴏᴜ ᴅᴏɴ'ᴛ ʜᴀᴠᴇ ᴘᴇʀᴍɪꜱꜱɪᴏɴ ᴛᴏ ʀᴇʟᴏᴀᴅ ᴛʜᴇ ᴘʟᴜɢɪɴ!");
                return true;
            }
            reloadPlugin(sender);
            return true;
        }
        
        // Player-only commands below
        if (!(sender instanceof Player)) {
            // Non-player senders stop here, so anything below may cast to Player.
            sender.sendMessage(ChatColor.RED + "ᴛʜɪꜱ ᴄᴏᴍᴍᴀɴᴅ ᴄᴀɴ ᴏɴʟʏ ʙᴇ ᴜꜱᴇᴅ ʙʏ ᴘʟᴀʏᴇʀꜱ!");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Check permission
        if (!player.hasPermission("rexonrtp.use")) {
            player.sendMessage(configManager.getMessage("no-permission"));
            return true;
        }
        
        // Check if already teleporting
        if (teleportManager.isTeleporting(player)) {
            // This check comes before the GUI branch, so a player already mid-teleport cannot open
            // the menu either.
            player.sendMessage(configManager.getMessage("already-teleporting"));
            return true;
        }
        
        // Open GUI if no arguments
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            // The GUI branch returns before the cooldown check, so opening the menu is never
            // blocked by a cooldown in this method.
            openRTPGUI(player);
            return true;
        }
        
        // Direct teleport with world argument
        String worldName = args[0].toLowerCase();
        
        // Check if world config exists
        ConfigManager.WorldConfig worldConfig = configManager.getWorldConfig(worldName);
        // The lookup uses the lowercased argument, so "/rtp Nether" and "/rtp nether" resolve to
        // the same key. An unknown key sends the configured "world-not-found" message.
        if (worldConfig == null) {
            player.sendMessage(configManager.getMessage("world-not-found"));
            return true;
        }
        
        // Check cooldown
        if (cooldownManager.isOnCooldown(player)) {
            // Premium players get a different message template, but the remaining time is read the
            // same way for both.
            long remainingTime = cooldownManager.getRemainingCooldown(player);
            String cooldownMessage = player.hasPermission("rexonrtp.premium") 
                ? configManager.getMessage("cooldown-premium")
                : configManager.getMessage("cooldown-default");
            
            // The placeholder is replaced with the raw number, so a remaining value of 7 turns
            // "{time}" into "7".
            player.sendMessage(cooldownMessage.replace("{time}", String.valueOf(remainingTime)));
            return true;
        }
        
        // Start teleportation
        teleportManager.startTeleportation(player, worldName);
        return true;
    }
    
    /**
     * Builds the whole help text in a list and sends it line by line. Two blocks appear only for
     * senders with the reload permission: the reload command line and the stats line.
     */
    private void sendHelpMessage(CommandSender sender) {
        String[] helpMessages = {
            ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            ChatColor.AQUA + "" + ChatColor.BOLD + "           ʀᴇxᴏɴ ʀᴛᴘ ʜᴇʟᴘ",
            ChatColor.GRAY + "                ᴠ2.0.0 ʙʏ ᴇxᴀᴍᴘʟᴇᴅᴇᴠ",
            ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
            "",
            ChatColor.YELLOW + "" + ChatColor.BOLD + "📝 ᴄᴏᴍᴍᴀɴᴅꜱ:",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴏᴘᴇɴ ʀᴛᴘ ɢᴜɪ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp gui" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴏᴘᴇɴ ʀᴛᴘ ɢᴜɪ ᴇxᴘʟɪᴄɪᴛʟʏ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp <world>" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴛᴇʟᴇᴘᴏʀᴛ ᴛᴏ ꜱᴘᴇᴄɪꜰɪᴄ ᴡᴏʀʟᴅ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp overworld" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴛᴇʟᴇᴘᴏʀᴛ ᴛᴏ ᴏᴠᴇʀᴡᴏʀʟᴅ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp nether" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴛᴇʟᴇᴘᴏʀᴛ ᴛᴏ ɴᴇᴛʜᴇʀ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp end" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴛᴇʟᴇᴘᴏʀᴛ ᴛᴏ ᴇɴᴅ",
            ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp help" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ꜱʜᴏᴡ ᴛʜɪꜱ ʜᴇʟᴘ ᴍᴇꜱꜱᴀɢᴇ"
        };
        
        // The array is copied into a growable list because lines are appended after it depending
        // on permissions.
        List<String> messages = new ArrayList<>();
        for (String msg : helpMessages) {
            messages.add(msg);
        }
        
        // The reload entry is inserted right after the fixed command lines, so it appears in the
        // commands section.
        if (sender.hasPermission("rexonrtp.reload")) {
            messages.add(ChatColor.GREEN + "" + ChatColor.BOLD + "  /rtp reload" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ʀᴇʟᴏᴀᴅ ᴘʟᴜɢɪɴ ᴄᴏɴꜰɪɢᴜʀᴀᴛɪᴏɴ");
        }
        
        messages.add("");
        messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "⚡ ᴀʟᴛᴇʀɴᴀᴛɪᴠᴇ ᴄᴏᴍᴍᴀɴᴅꜱ:");
        messages.add(ChatColor.GREEN + "  /randomtp, /randomteleport, /wildtp, /wrtp");
        
        messages.add("");
        messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "🔐 ᴘᴇʀᴍɪꜱꜱɪᴏɴꜱ:");
        messages.add(ChatColor.AQUA + "  rexonrtp.use" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴜꜱᴇ ʀᴛᴘ ᴄᴏᴍᴍᴀɴᴅ ᴀɴᴅ ɢᴜɪ " + ChatColor.GRAY + "(ᴅᴇꜰᴀᴜʟᴛ: ᴛʀᴜᴇ)");
        messages.add(ChatColor.AQUA + "  rexonrtp.premium" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ʀᴇᴅᴜᴄᴇᴅ ᴄᴏᴏʟᴅᴏᴡɴ (3ꜱ) " + ChatColor.GRAY + "(ᴅᴇꜰᴀᴜʟᴛ: ᴏᴘ)");
        messages.add(ChatColor.AQUA + "  rexonrtp.bypass" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ꜱᴋɪᴘ ᴀʟʟ ᴄᴏᴏʟᴅᴏᴡɴꜱ & ᴍᴏᴠᴇᴍᴇɴᴛ " + ChatColor.GRAY + "(ᴅᴇꜰᴀᴜʟᴛ: ꜰᴀʟꜱᴇ)");
        messages.add(ChatColor.AQUA + "  rexonrtp.reload" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ʀᴇʟᴏᴀᴅ ᴘʟᴜɢɪɴ ᴄᴏɴꜰɪɢᴜʀᴀᴛɪᴏɴ " + ChatColor.GRAY + "(ᴅᴇꜰᴀᴜʟᴛ: ᴏᴘ)");
        messages.add(ChatColor.AQUA + "  rexonrtp.*" + ChatColor.GRAY + " - " + ChatColor.WHITE + "ᴀʟʟ ʀᴇxᴏɴ ʀᴛᴘ ᴘᴇʀᴍɪꜱꜱɪᴏɴꜱ " + ChatColor.GRAY + "(ᴅᴇꜰᴀᴜʟᴛ: ꜰᴀʟꜱᴇ)");
        
        messages.add("");
        messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "⏱️ ᴄᴏᴏʟᴅᴏᴡɴꜱ:");
        messages.add(ChatColor.WHITE + "  • ʀᴇɢᴜʟᴀʀ ᴘʟᴀʏᴇʀꜱ: 10 ꜱᴇᴄᴏɴᴅꜱ ᴀꜰᴛᴇʀ ꜱᴜᴄᴄᴇꜱꜱꜰᴜʟ ᴛᴇʟᴇᴘᴏʀᴛ");
        messages.add(ChatColor.GREEN + "  • ᴘʀᴇᴍɪᴜᴍ ᴘʟᴀʏᴇʀꜱ: 3 ꜱᴇᴄᴏɴᴅꜱ ᴀꜰᴛᴇʀ ꜱᴜᴄᴄᴇꜱꜱꜰᴜʟ ᴛᴇʟᴇᴘᴏʀᴛ");
        messages.add(ChatColor.GOLD + "  • ʙʏᴘᴀꜱꜱ ᴘʟᴀʏᴇʀꜱ: ɴᴏ ᴄᴏᴏʟᴅᴏᴡɴ");
        
        messages.add("");
        messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "✨ ꜰᴇᴀᴛᴜʀᴇꜱ:");
        messages.add(ChatColor.WHITE + "  • ᴅɪᴍᴇɴꜱɪᴏɴ-ꜱᴘᴇᴄɪꜰɪᴄ ꜱᴀꜰᴇᴛʏ ᴄʜᴇᴄᴋꜱ");
        messages.add(ChatColor.WHITE + "  • ᴀᴅᴠᴀɴᴄᴇᴅ ᴍᴏᴠᴇᴍᴇɴᴛ ᴅᴇᴛᴇᴄᴛɪᴏɴ");
        messages.add(ChatColor.WHITE + "  • ᴍᴜʟᴛɪ-ᴅɪᴍᴇɴꜱɪᴏɴ ꜱᴜᴘᴘᴏʀᴛ");
        messages.add(ChatColor.WHITE + "  • ɪɴᴛᴇʟʟɪɢᴇɴᴛ ꜱᴀꜰᴇᴛʏ ᴠᴀʟɪᴅᴀᴛɪᴏɴ");
        messages.add(ChatColor.WHITE + "  • ᴄᴜꜱᴛᴏᴍɪᴢᴀʙʟᴇ ɢᴜɪ & ꜱᴏᴜɴᴅꜱ");
        messages.add(ChatColor.WHITE + "  • ᴢᴇʀᴏ ꜱᴇʀᴠᴇʀ ʟᴀɢ ᴏᴘᴛɪᴍɪᴢᴀᴛɪᴏɴ");
        
        messages.add("");
        
        // Show plugin stats for admins
        if (sender.hasPermission("rexonrtp.reload")) {
            // Shows the plugin's stats string, indented, to admins only.
            messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "📊 ꜱᴛᴀᴛꜱ:");
            messages.add(ChatColor.GRAY + "  " + plugin.getPluginStats());
            messages.add("");
        }
        
        messages.add(ChatColor.YELLOW + "" + ChatColor.BOLD + "💬 ꜱᴜᴘᴘᴏʀᴛ & ʙᴜɢ ʀᴇᴘᴏʀᴛꜱ:");
        messages.add(ChatColor.AQUA + "" + ChatColor.UNDERLINE + "  support.example/discord");
        messages.add(ChatColor.GOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        
        // Each list entry, including the empty strings used as spacers, goes out as a separate
        // chat message.
        for (String message : messages) {
            sender.sendMessage(message);
        }
    }
    
    /**
     * Any exception thrown during the steps below is caught as a whole. The sender sees the
     * exception message (which prints "null" if it has none), and the log gets a severe entry plus
     * the stack trace.
     */
    private void reloadPlugin(CommandSender sender) {
        try {
            sender.sendMessage(ChatColor.YELLOW + "🔄 ʀᴇʟᴏᴀᴅɪɴɢ ʀᴇxᴏɴ ʀᴛᴘ...");
            
            // Reload configurations
            plugin.reloadConfig();
            // The Bukkit config is reloaded first, then the manager's own state, before cooldowns
            // are cleared.
            configManager.reloadConfig();
            
            // Clear cooldowns
            cooldownManager.clearAllCooldowns();
            
            // Close any open GUIs for all players
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                // Open menus are found by a substring of their title. An inventory is closed only
                // if its title contains that text, so a configured GUI title without it is left
                // open.
                if (onlinePlayer.getOpenInventory().getTitle().contains("ʀᴛᴘ")) {
                    onlinePlayer.closeInventory();
                }
            }
            
            sender.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "✅ ʀᴇxᴏɴ ʀᴛᴘ ʀᴇʟᴏᴀᴅᴇᴅ ꜱᴜᴄᴄᴇꜱꜱꜰᴜʟʟʏ!");
            sender.sendMessage(ChatColor.GRAY + "📝 ᴄᴏɴꜰɪɢᴜʀᴀᴛɪᴏɴ ʀᴇʟᴏᴀᴅᴇᴅ");
            sender.sendMessage(ChatColor.GRAY + "🧹 ᴄᴏᴏʟᴅᴏᴡɴꜱ ᴄʟᴇᴀʀᴇᴅ");
            sender.sendMessage(ChatColor.GRAY + "🔒 ᴏᴘᴇɴ ɢᴜɪꜱ ᴄʟᴏꜱᴇᴅ");
            
            // Only reached if every step above finished, so the log shows which sender completed a
            // reload.
            plugin.getLogger().info("Plugin reloaded by " + sender.getName());
            
        } catch (Exception e) {
            // The chat messages before the failure have already been sent, so the sender may see
            // the start line followed by this error.
            sender.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "❌ ꜰᴀɪʟᴇᴅ ᴛᴏ ʀᴇʟᴏᴀᴅ ʀᴇxᴏɴ ʀᴛᴘ!");
            sender.sendMessage(ChatColor.DARK_RED + "ᴇʀʀᴏʀ: " + e.getMessage());
            plugin.getLogger().severe("Failed to reload plugin: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Each time the menu opens, a fresh inventory is built, so config changes after a reload show
     * up the next time it opens.
     */
    private void openRTPGUI(Player player) {
        // A size of 27 gives three rows of nine with no holder, so every item slot must lie within
        // 0 to 26.
        Inventory gui = Bukkit.createInventory(null, 27, configManager.getGUITitle());
        
        // Add GUI items
        for (ConfigManager.GUIItem guiItem : configManager.getGUIItems()) {
            // Check if world is enabled before adding to GUI
            ConfigManager.WorldConfig worldConfig = configManager.getWorldConfig(guiItem.getWorld());
            // Items whose world has no config, or whose world is disabled, are left out, leaving
            // their slot empty.
            if (worldConfig == null || !worldConfig.isEnabled()) {
                continue;
            }
            
            ItemStack item = new ItemStack(guiItem.getMaterial());
            ItemMeta meta = item.getItemMeta();
            
            // getItemMeta returns null for air, so an item with such a material is placed without
            // a name or lore.
            if (meta != null) {
                meta.setDisplayName(guiItem.getName());
                
                // getLore returns a copy, so the item meta does not share the config's list.
                meta.setLore(guiItem.getLore());
                
                item.setItemMeta(meta);
            }
            
            // Items are placed in config order, so a later item with the same slot overwrites an
            // earlier one.
            gui.setItem(guiItem.getSlot(), item);
        }
        
        // The click sound plays only after the inventory is opened.
        player.openInventory(gui);
        plugin.getSoundManager().playGUIClickSound(player);
    }
    
    /**
     * Suggestions are offered only for the first argument. Any other position gets an empty list,
     * which shows no suggestions.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Options are collected in insertion order: gui, help, reload (if permitted), then each
        // enabled world's key followed by its alias.
        if (args.length == 1) {
            // A set, since a world key can equal one of the aliases below and must be offered once.
            Set<String> options = new LinkedHashSet<>();
            
            // Add basic options
            options.add("gui");
            options.add("help");
            
            // Add reload if has permission
            if (sender.hasPermission("rexonrtp.reload")) {
                options.add("reload");
            }
            
            // Add enabled world names from config
            for (ConfigManager.WorldConfig worldConfig : configManager.getAllWorldConfigs()) {
                // Aliases are tied to the exact world names "world", "world_nether" and
                // "world_the_end". Other world names add only their key.
                if (worldConfig.isEnabled()) {
                    options.add(worldConfig.getKey());
                    
                    // Add common aliases
                    if (worldConfig.getName().equals("world")) {
                        options.add("overworld");
                    }
                    if (worldConfig.getName().equals("world_nether")) {
                        options.add("nether");
                    }
                    if (worldConfig.getName().equals("world_the_end")) {
                        options.add("end");
                    }
                }
            }
            
            // Both sides are lowercased, so typing "NE" matches "nether", and an empty argument
            // matches every option.
            String input = args[0].toLowerCase();
            for (String option : options) {
                if (option.toLowerCase().startsWith(input)) {
                    completions.add(option);
                }
            }
        }
        
        // Suggestions come back in the set's insertion order, filtered by prefix.
        return completions;
    }
}
