/*
 * Handles /aitest for players who hold rang.admin. The create form spawns an AI NPC at the
 * player's location with every option, optionally in debug mode. The debugnpc form prints the live
 * state of a cached NPC by id. The number of arguments picks the branch, and each branch is tested
 * on its own. Every path returns true, so Bukkit never prints a usage message of its own.
 */
package net.norvitia.norvitiaAIBase.commands;

import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.ai.Options;
import net.norvitia.norvitiaAIBase.npc.NPCManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TestCommand implements CommandExecutor {

    /**
     * Copied at construction; the command is built in onEnable after registerCore, so the manager
     * exists by then.
     */
    private NPCManager npcManager;

    public TestCommand() {
        npcManager = NorvitiaAIBase.getInstance().getNpcManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("rang.admin")) {
                // With no arguments only the usage line is sent, because every later check needs a
                // positive length.
                if (args.length == 0) {
                    player.sendMessage("§8[§e§lAIBase§8] §7Nutze: /aitest | debugnpc (id) | create [id] [name] [skin] | (Optional) debug");
                }
                // Exactly four arguments make a normal create, e.g. "/aitest create 5 Bob Steve"
                // gives name "Bob", skin "Steve", debug off.
                if (args.length == 4 && args[0].equalsIgnoreCase("create")) {
                    try {
                        // The id must be a number; Citizens gives the NPC its own id.
                        Integer.parseInt(args[1]);
                        String name = args[2];
                        String skinName = args[3];

                        // The 16-character cap matches Minecraft's player name limit; a
                        // 17-character name gets this message and no NPC is made.
                        if (name.length() > 16) {
                            player.sendMessage("§8[§e§lAIBase§8] §7Der Name ist zu lang!");
                            return true;
                        }

                        if (skinName.length() > 16) {
                            player.sendMessage("§8[§e§lAIBase§8] §7Der Skin Name ist zu lang!");
                            return true;
                        }

                        // The boolean is the debug flag, false here and true in the five-argument
                        // branch below.
                        npcManager.createAINpc(name, skinName, player.getLocation(), false, Options.ATTACK, Options.COLLECT_ITEMS, Options.UPDATE_EQUIPMENT, Options.LOOT_CHESTS, Options.WALK_RANDOMLY);
                        player.sendMessage("§8[§e§lAIBase§8] §7Du hast einen Npc erstellt!");
                    } catch (NumberFormatException exception) {
                        player.sendMessage("§8[§e§lAIBase§8] §7Das ist keine Zahl!");
                    }
                }
                // Five arguments with "debug" last repeat the create with debugging on; any other
                // fifth word matches no branch and the player gets no reply.
                if (args.length == 5 && args[0].equalsIgnoreCase("create") && args[4].equalsIgnoreCase("debug")) {
                    try {
                        // The id must be a number; Citizens gives the NPC its own id.
                        Integer.parseInt(args[1]);
                        String name = args[2];
                        String skinName = args[3];

                        if (name.length() > 16) {
                            player.sendMessage("§8[§e§lAIBase§8] §7Der Name ist zu lang!");
                            return true;
                        }

                        if (skinName.length() > 16) {
                            player.sendMessage("§8[§e§lAIBase§8] §7Der Skin Name ist zu lang!");
                            return true;
                        }

                        npcManager.createAINpc(name, skinName, player.getLocation(), true, Options.ATTACK, Options.COLLECT_ITEMS, Options.UPDATE_EQUIPMENT, Options.LOOT_CHESTS, Options.WALK_RANDOMLY);
                        player.sendMessage("§8[§e§lAIBase§8] §7Du hast einen Npc erstellt!");
                    } catch (NumberFormatException exception) {
                        player.sendMessage("§8[§e§lAIBase§8] §7Das ist keine Zahl!");
                    }
                }

                // The whole cache is walked and each key is compared with the id; if nothing
                // matches, only the "searching" line is sent.
                if (args.length == 2 && args[0].equalsIgnoreCase("debugnpc")) {
                    try {
                        int id = Integer.parseInt(args[1]);

                        player.sendMessage("§8[§e§lAIBase§8] §7Suche NPC mit ID=§a" + id);
                        NorvitiaAIBase.getInstance().getNpcManager().getNpcCache().forEach((npcId, veraNpc) -> {
                            if (npcId == id) {
                                // The cast relies on the NPC entity being a Player.
                                Player npcPlayer = (Player) veraNpc.getNpcEntity();
                                player.sendMessage("§8[§e§lAIBase§8] §7Informationen für NPC §a" + veraNpc.getName() + " §8(§a" + veraNpc.getId() + "§8)§7: \n" +
                                        "§7BukkitPlayerClass§8: §7o" + npcPlayer + "\n" +
                                        "§7InventoryCount§8: §a" + npcPlayer.getInventory().getContents().length + "\n" +
                                        "§7Health§8: §a" + npcPlayer.getHealth() + "\n" +
                                        "§7Food§8: §a" + npcPlayer.getFoodLevel() + "\n" +
                                        "§7Location§8: §7§o" + npcPlayer.getLocation() + "\n" +
                                        "§7VeraNpcClass§8: §7§o" + veraNpc);
                            }
                        });
                    } catch (NumberFormatException exception) {
                        player.sendMessage("§8[§e§lAIBase§8] §7Das ist keine Zahl!");
                    }
                }
            } else {
                // Any arguments from a player without rang.admin end here.
                player.sendMessage("§8[§e§lAIBase§8] §cDazu hast du keine Rechte!");
            }
        } else {
            // Console and command blocks are refused, whatever the arguments.
            sender.sendMessage("Only players are allowed to use this command!");
        }
        return true;
    }
}
