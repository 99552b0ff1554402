/*
 * Sends /aitest commands as the admin, a non-op guest and the console. It checks the exact
 * replies, the log, and which NPCs the manager holds afterward. create builds an NPC at the
 * sender's location with every option enabled, and debugnpc prints a found NPC's state by id.
 * Replies are compared including PREFIX and the colour codes, so any change of wording or format
 * breaks these tests.
 */
package net.norvitia.norvitiaAIBase.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.citizensnpcs.trait.SkinTrait;
import net.norvitia.norvitiaAIBase.PluginTest;
import net.norvitia.norvitiaAIBase.ai.Options;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class TestCommandTest extends PluginTest {
    /**
     * The section-sign colour codes are part of every reply and must match exactly.
     */
    private static final String PREFIX = "§8[§e§lAIBase§8] ";

    @Test
    void answersUsageAndRefusesNonAdminsAndTheConsole() {
        server.dispatch(admin, "/aitest");
        assertEquals(List.of(PREFIX + "§7Nutze: /aitest | debugnpc (id) | create [id] [name] [skin] | (Optional) debug"), admin.messages);

        StandInPlayer guest = server.join("Guest", false, spawn);
        server.dispatch(guest, "/aitest create 1 Bob Steve");
        assertEquals(List.of(PREFIX + "§cDazu hast du keine Rechte!"), guest.messages);

        // The console's refusal goes to the server log rather than to a message list, and no NPC
        // is made.
        server.dispatch(server.console, "/aitest");
        assertTrue(server.log.contains("[INFO] [Server] Only players are allowed to use this command!"));
        assertTrue(manager().getNpcCache().isEmpty());
    }

    @Test
    void createMakesAnNpcWithEveryOptionAtTheAdmin() {
        server.dispatch(admin, "/aitest create 1 Bob Steve");

        assertEquals(List.of(PREFIX + "§7Du hast einen Npc erstellt!"), admin.messages);
        // The first NPC made gets id 0.
        VeraNpc bob = manager().getVeraNpc(0);
        assertEquals("Bob", entity(bob).getName());
        // The NPC stands exactly where the admin stood.
        assertEquals(admin.getLocation(), entity(bob).getLocation());
        assertEquals("Steve", bob.getNpc().getTrait(SkinTrait.class).getSkinName());
        assertEquals("Steve", bob.getSkin());
        for (Options option : Options.values()) {
            assertTrue(bob.getNpcAI().isOptionEnabled(option));
        }
        // The hide and show pair reaches the admin on the tenth tick after creation, not before.
        server.tick(9);
        assertTrue(admin.visibility.isEmpty());
        server.tick();
        assertEquals(List.of("hide Bob", "show Bob"), admin.visibility);
        tickUntil(navigator(bob)::isNavigating);
    }

    @Test
    void createRefusesLongNamesAndSkinsAndANonNumberId() {
        // A 17-letter name or skin is refused, and so is a non-number id, with or without the
        // debug word. Each command answers once and makes no NPC.
        server.dispatch(admin, "/aitest create 1 Abcdefghijklmnopq Steve");
        server.dispatch(admin, "/aitest create 1 Bob Abcdefghijklmnopq debug");
        server.dispatch(admin, "/aitest create x Bob Steve");
        server.dispatch(admin, "/aitest create x Bob Steve debug");

        assertEquals(List.of(PREFIX + "§7Der Name ist zu lang!", PREFIX + "§7Der Skin Name ist zu lang!",
                PREFIX + "§7Das ist keine Zahl!", PREFIX + "§7Das ist keine Zahl!"), admin.messages);
        assertTrue(manager().getNpcCache().isEmpty());
    }

    @Test
    void createWithDebugLogsTheOptionsAndAiDecisions() {
        // The sub-command and the DEBUG word match regardless of case.
        server.dispatch(admin, "/aitest CREATE 1 Bob Steve DEBUG");

        assertTrue(manager().getVeraNpc(0).isDebugEnabled());
        assertEquals("Steve", manager().getVeraNpc(0).getNpc().getTrait(SkinTrait.class).getSkinName());
        assertTrue(logged("NPC (0) -> OPTION ENABLED: LOOT_CHESTS"));
        assertTrue(logged("NPC (0) -> INIT"));
        tickUntil(() -> logged("NPC (0) -> IDLE:SUCCESS"));
    }

    @Test
    void otherArgumentsGetNoReply() {
        // A missing skin, an unknown fourth word, debugnpc without an id and an unknown
        // sub-command all pass with no reply and no NPC.
        server.dispatch(admin, "/aitest create 1 Bob");
        server.dispatch(admin, "/aitest create 1 Bob Steve fast");
        server.dispatch(admin, "/aitest debugnpc");
        server.dispatch(admin, "/aitest spawn 1 Bob Steve");

        assertTrue(admin.messages.isEmpty());
        assertTrue(manager().getNpcCache().isEmpty());
    }

    @Test
    void debugnpcShowsTheNpcsInfo() {
        server.dispatch(admin, "/aitest create 1 Bob Steve");
        admin.messages.clear();

        server.dispatch(admin, "/aitest debugnpc 0");
        assertEquals(PREFIX + "§7Suche NPC mit ID=§a0", admin.messages.get(0));
        String info = admin.messages.get(1);
        assertTrue(info.startsWith(PREFIX + "§7Informationen für NPC §aBob §8(§a0§8)§7: \n"), info);
        // A count of 41 is the player inventory size including the armor and off-hand slots.
        assertTrue(info.contains("§7InventoryCount§8: §a41\n§7Health§8: §a20.0\n§7Food§8: §a20\n§7Location§8: §7§o" + spawn), info);

        admin.messages.clear();
        // An unknown id only gets the search line, with no info line after it.
        server.dispatch(admin, "/aitest debugnpc 7");
        server.dispatch(admin, "/aitest debugnpc x");
        assertEquals(List.of(PREFIX + "§7Suche NPC mit ID=§a7", PREFIX + "§7Das ist keine Zahl!"), admin.messages);
    }
}
