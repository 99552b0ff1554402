/*
 * Base class for the plug-in tests. startServer builds a new server, a world, a spawn and a joined
 * op before each test, and stopServer shuts that server down afterward, so no NPC, log line or
 * message carries over between tests. The helpers reach the plug-in through its static instance.
 * They cast an NPC's entity and navigator to the server's own player and navigator types, which
 * the tests then inspect directly.
 */
package net.norvitia.norvitiaAIBase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import net.norvitia.norvitiaAIBase.ai.Options;
import net.norvitia.norvitiaAIBase.npc.NPCManager;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInNPC;
import standin.StandInPlayer;
import standin.StandInServer;
import standin.StandInWorld;

/** Each test runs on a new stand-in server that has loaded the plug-in from its plugin.yml, with an op "Admin" on flat ground. */
public abstract class PluginTest {
    protected StandInServer server;
    protected StandInWorld world;
    protected StandInPlayer admin;
    protected Location spawn;

    @BeforeEach
    void startServer() throws Exception {
        server = StandInServer.start();
        world = server.createWorld("world", 64);
        // The x and z values of 0.5 put the spawn at the centre of block (0, 0).
        spawn = new Location(world, 0.5, 65, 0.5);
        admin = server.join("Admin", true, spawn);
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
    }

    protected NPCManager manager() {
        return NorvitiaAIBase.getInstance().getNpcManager();
    }

    protected VeraNpc npc(Location location, Options... options) {
        // Every NPC made here is named Bob, and only the options passed are enabled, as
        // createAINpcRunsOnlyTheChosenOptions checks.
        return manager().createAINpc("Bob", location, false, options);
    }

    protected static StandInPlayer entity(VeraNpc veraNpc) {
        return (StandInPlayer) veraNpc.getNpc().getEntity();
    }

    protected static StandInNPC.StandInNavigator navigator(VeraNpc veraNpc) {
        return (StandInNPC.StandInNavigator) veraNpc.getNpc().getNavigator();
    }

    /** Ticks the server until the condition holds, for at most 300 ticks. */
    protected void tickUntil(BooleanSupplier condition) {
        // The condition is checked before each tick, so one that already holds costs no tick.
        // After 300 ticks the loop stops and the assertion below fails.
        for (int tick = 0; tick < 300 && !condition.getAsBoolean(); tick++) {
            server.tick();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static List<ItemStack> items(Inventory inventory) {
        // Empty slots are dropped, so an index in this list is not an inventory slot number.
        return Arrays.stream(inventory.getContents()).filter(Objects::nonNull).toList();
    }

    protected boolean logged(String line) {
        // The whole logged line must be equal, not just contain the text, and only the plug-in's
        // INFO lines match.
        return server.log.contains("[INFO] [NorvitiaAIBase] " + line);
    }
}
