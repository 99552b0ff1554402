/*
 * Runs as the Bukkit plugin that starts the AI NPC system. onLoad stores the singleton and reads
 * the version. onEnable then fetches the ProtocolLib manager, builds the NPC manager, registers
 * the two listeners and wires the aitest command. The order is required: the listeners and the
 * command read the NPC manager through getInstance() in their constructors. So instance must be
 * set in onLoad and registerCore must run before registerListener and registerCommands, or they
 * would cache null.
 */
package net.norvitia.norvitiaAIBase;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import net.norvitia.norvitiaAIBase.commands.TestCommand;
import net.norvitia.norvitiaAIBase.listener.DamageListener;
import net.norvitia.norvitiaAIBase.listener.PlayerInteractListener;
import net.norvitia.norvitiaAIBase.npc.NPCManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class NorvitiaAIBase extends JavaPlugin {

    /**
     * Set in onLoad, which Bukkit runs before onEnable, so the constructors called during onEnable
     * can reach the plugin through getInstance().
     */
    private static NorvitiaAIBase instance;
    private NPCManager npcManager;
    private ProtocolManager protocolManager;

    /**
     * Read from the plugin descriptor in onLoad and used only in the start and shutdown log lines.
     */
    String version;

    @Override
    public void onLoad() {
        instance = this;
        getLogger().info("Init instance");
        version = getDescription().getVersion();
    }

    @Override
    public void onEnable() {
        initPacketApi();
        // Must come before the two calls below, because DamageListener and TestCommand copy
        // getNpcManager() once in their constructors.
        registerCore();
        registerListener();
        registerCommands();

        getLogger().info("VAIBase V" + version + " successfully started!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Shutting down VAIBase V" + version + "...");
    }

    private void initPacketApi() {
        protocolManager = ProtocolLibrary.getProtocolManager();
        getLogger().info("ProtocolLib init.");
    }

    private void registerCore() {
        npcManager = new NPCManager();
        getLogger().info("Loaded core implementation");
    }

    private void registerListener() {
        PluginManager pluginManager = Bukkit.getPluginManager();

        // instance is this plugin by now, since onLoad assigned it.
        pluginManager.registerEvents(new DamageListener(), instance);
        pluginManager.registerEvents(new PlayerInteractListener(), instance);

        getLogger().info("Registered listeners");
    }

    private void registerCommands() {
        // Bukkit returns null here when plugin.yml declares no aitest command, so the descriptor
        // must declare it or enabling fails at this line.
        getCommand("aitest").setExecutor(new TestCommand());

        getLogger().info("Init commands");
    }

    /**
     * Returns null if called before onLoad has run.
     */
    public static NorvitiaAIBase getInstance() {
        return instance;
    }

    public NPCManager getNpcManager() {
        return npcManager;
    }

    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
