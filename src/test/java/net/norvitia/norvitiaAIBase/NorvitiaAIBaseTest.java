/*
 * Checks the plug-in's life cycle on a fresh server. The init line must be logged before the start
 * line, which carries the version from the plugin.version system property. The aitest command must
 * be bound to a TestCommand executor, and shutdown must log the matching stop line.
 */
package net.norvitia.norvitiaAIBase;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.norvitia.norvitiaAIBase.commands.TestCommand;

import org.junit.jupiter.api.Test;

class NorvitiaAIBaseTest extends PluginTest {

    @Test
    void loadsEnablesAndDisablesWithTheBuildsVersion() {
        String version = System.getProperty("plugin.version");
        int init = server.log.indexOf("[INFO] [NorvitiaAIBase] Init instance");
        int started = server.log.indexOf("[INFO] [NorvitiaAIBase] VAIBase V" + version + " successfully started!");
        assertTrue(init >= 0 && started > init, server.log.toString());
        assertInstanceOf(TestCommand.class, server.getPlugin().getCommand("aitest").getExecutor());

        server.shutdown();
        assertTrue(logged("Shutting down VAIBase V" + version + "..."));
    }
}
