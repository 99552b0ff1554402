/*
 * Checks NPCManager's bookkeeping. createAINpc must enable only the passed options and cache the
 * NPC under its id, and lookups by id and by entity must return it. Removal by id and by object
 * must hide the NPC from players, despawn it and drop it from the Citizens registry, and an
 * unchanged log afterward shows nothing of it keeps running. A plain Citizens NPC can also be made
 * with a texture skin.
 */
package net.norvitia.norvitiaAIBase.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;
import net.norvitia.norvitiaAIBase.PluginTest;
import net.norvitia.norvitiaAIBase.ai.Options;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class NPCManagerTest extends PluginTest {

    @Test
    void createAINpcRunsOnlyTheChosenOptions() {
        VeraNpc bob = manager().createAINpc("Bob", spawn, false, Options.COLLECT_ITEMS);
        Item bread = world.dropItem(spawn, new ItemStack(Material.BREAD));

        // With only COLLECT_ITEMS, the bread is picked up while the navigator stays idle.
        tickUntil(() -> !bread.isValid());
        assertFalse(bob.getNpcAI().isOptionEnabled(Options.WALK_RANDOMLY));
        assertFalse(navigator(bob).isNavigating());
        assertEquals(Map.of(0, bob), manager().getNpcCache());
        assertSame(bob, manager().getVeraNpc(0));
        assertSame(bob, manager().getVeraNpcByEntity(entity(bob)));
        assertTrue(manager().isNpc(entity(bob)));
        assertFalse(manager().isNpc(admin));
        assertNull(manager().getVeraNpcByEntity(admin));

        // A cached NPC that is despawned, as when its chunk unloads, matches nothing.
        manager().createAINpc("Tom", spawn, false, Options.LOOT_CHESTS, Options.WALK_RANDOMLY).getNpc().despawn();
        // The despawned NPC, Tom, neither disturbs the lookup of Bob nor makes a plain player
        // match.
        assertSame(bob, manager().getVeraNpcByEntity(entity(bob)));
        assertFalse(manager().isNpc(admin));
        // Twenty ticks with the despawned NPC's options still set must log no warning.
        server.tick(20);
        assertTrue(server.log.stream().noneMatch(line -> line.startsWith("[WARNING]")), server.log::toString);
    }

    @Test
    void removeNpcStopsHidesDespawnsAndDestroysIt() {
        VeraNpc bob = manager().createAINpc("Bob", spawn, true, Options.WALK_RANDOMLY);
        VeraNpc tom = manager().createAINpc("Tom", spawn, true, Options.WALK_RANDOMLY);
        StandInPlayer bobPlayer = entity(bob);
        StandInPlayer tomPlayer = entity(tom);
        // The first ten ticks carry the creation's hide and show, which are then cleared so only
        // the removal's hides remain.
        server.tick(10);
        admin.visibility.clear();

        manager().removeNpc(bob.getId());
        manager().removeNpc(tom);
        int logLines = server.log.size();
        server.tick(10);
        assertEquals(List.of("hide Bob", "hide Tom"), admin.visibility);
        assertTrue(manager().getNpcCache().isEmpty());
        for (StandInPlayer removed : List.of(bobPlayer, tomPlayer)) {
            assertFalse(removed.isValid());
            assertFalse(CitizensAPI.getNPCRegistry().isNPC(removed));
        }
        // Sixty more ticks add no log line, so no task of the removed NPCs runs on.
        server.tick(60);
        assertEquals(logLines, server.log.size());
    }

    @Test
    void createNpcWithATextureSkin() {
        // createNpc takes a texture value and signature in place of a skin name.
        NPC npc = manager().getNpcCreator().createNpc("Tex", spawn, "texture-value", "texture-signature");

        assertTrue(npc.isSpawned());
        assertEquals("Tex", ((StandInPlayer) npc.getEntity()).getName());
        SkinTrait skin = npc.getTrait(SkinTrait.class);
        assertEquals("texture-value", skin.getTexture());
        assertEquals("texture-signature", skin.getSignature());
    }
}
