/*
 * Drives NpcAI through each option on the live server tick: random walking, item pickup, equipment
 * swaps, attacking, bow-and-axe fighting, chest looting, and the public task and option calls.
 * Each test makes an NPC with only the options under test and arranges the world or inventory
 * around it. It then ticks the server and reads the result back through the navigator, the
 * entity's inventory and equipment, the world's recorded sounds and the admin's received packets.
 * Several asserts pin the exact tick on which the AI acts.
 */
package net.norvitia.norvitiaAIBase.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;

import net.norvitia.norvitiaAIBase.PluginTest;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;
import net.norvitia.norvitiaAIBase.util.Utils;

import org.bukkit.EntityEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class NpcAITest extends PluginTest {

    @Test
    void wandersToAStandingSpotOnTheGround() throws InterruptedException {
        VeraNpc bob = npc(spawn, Options.WALK_RANDOMLY);

        // The 100 ms sleep without a tick makes the next assert fail if navigation could start
        // without a server tick.
        server.tick(20);
        Thread.sleep(100);
        // The spot is searched for on the server thread, on the tick after idle(), not on another thread.
        assertFalse(navigator(bob).isNavigating());
        server.tick();
        assertTrue(navigator(bob).isNavigating());
        Location target = navigator(bob).getTargetLocation();
        // A y of 65 is the spawn's own height, so the chosen spot stands on the same ground, not
        // in the air.
        assertEquals(65, target.getY());
        // The bound is 50 blocks on x and on z separately: a square around spawn, not a circle.
        assertTrue(Math.abs(target.getX() - spawn.getX()) <= 50 && Math.abs(target.getZ() - spawn.getZ()) <= 50, target.toString());
        assertTrue(entity(bob).isSprinting());
        // Sprinting and the 1.65 speed modifier are both set for a wander walk.
        assertEquals(1.65f, navigator(bob).getLocalParameters().speedModifier());
        // The distance must shrink within three ticks, so the NPC really moves and does not just
        // hold a target.
        double before = entity(bob).getLocation().distance(target);
        server.tick(3);
        assertTrue(entity(bob).getLocation().distance(target) < before);
    }

    @Test
    void collectsNearbyItemsWhileASlotIsFree() {
        VeraNpc bob = npc(spawn, Options.COLLECT_ITEMS);
        // The bread lies diagonally at (1, 1), about 1.4 blocks away, and the arrow lies 5 blocks
        // away; the pickup reach falls between the two.
        Item bread = world.dropItem(spawn.clone().add(1, 0, 1), new ItemStack(Material.BREAD, 3));
        Item farArrow = world.dropItem(spawn.clone().add(5, 0, 0), new ItemStack(Material.ARROW));

        server.tick(20);
        assertFalse(bread.isValid());
        assertTrue(farArrow.isValid());
        // The whole stack of 3 goes into slot 0, the first free slot.
        assertEquals(new ItemStack(Material.BREAD, 3), entity(bob).getInventory().getItem(0));

        // Slot 0 keeps the bread and slots 1 to 35 get swords, so all 36 storage slots are full
        // and the apple must stay on the ground.
        for (int slot = 1; slot < 36; slot++) {
            entity(bob).getInventory().setItem(slot, new ItemStack(Material.IRON_SWORD));
        }
        Item apple = world.dropItem(spawn, new ItemStack(Material.GOLDEN_APPLE));
        server.tick(20);
        assertTrue(apple.isValid());
    }

    @Test
    void equipsTheMoreDurableWeaponAndArmor() {
        VeraNpc bob = npc(spawn, Options.UPDATE_EQUIPMENT);
        Inventory inventory = entity(bob).getInventory();
        EntityEquipment equipment = entity(bob).getEquipment();
        // The wooden sword is held against an iron sword in slot 5, the leather helmet against an
        // iron one, and the diamond chestplate against a leather one; there are no boots against
        // iron boots. Three swaps are expected, and the chestplate stays on.
        equipment.setItemInMainHand(new ItemStack(Material.WOODEN_SWORD));
        equipment.setHelmet(new ItemStack(Material.LEATHER_HELMET));
        equipment.setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        inventory.setItem(5, new ItemStack(Material.IRON_SWORD));
        inventory.setItem(6, new ItemStack(Material.IRON_HELMET));
        inventory.setItem(7, new ItemStack(Material.LEATHER_CHESTPLATE));
        inventory.setItem(8, new ItemStack(Material.IRON_BOOTS));

        server.tick(20);
        assertEquals(Material.IRON_SWORD, equipment.getItemInMainHand().getType());
        assertEquals(Material.IRON_HELMET, equipment.getHelmet().getType());
        assertEquals(Material.DIAMOND_CHESTPLATE, equipment.getChestplate().getType());
        // The iron boots leave slot 8 empty. The list below follows player-inventory slot order:
        // the held item in slot 0, the swapped-out items in slots 5 to 7, then the armor slots for
        // boots, chestplate and helmet.
        assertEquals(Material.IRON_BOOTS, equipment.getBoots().getType());
        // What is equipped leaves its slot, and what it replaces goes into the inventory: nothing doubles or is lost.
        assertEquals(List.of(Material.IRON_SWORD, Material.WOODEN_SWORD, Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE,
                Material.IRON_BOOTS, Material.DIAMOND_CHESTPLATE, Material.IRON_HELMET), items(inventory).stream().map(ItemStack::getType).toList());
    }

    @Test
    void attacksAVisiblePlayerWithASwordInHand() {
        // The NPC starts ten blocks east of the admin, so it must see him and close in before it
        // can hit.
        VeraNpc bob = npc(spawn.clone().add(10, 0, 0), Options.ATTACK);
        entity(bob).getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        // A wall behind the player must not hide him: a ray of sight ends at the point it aims at.
        for (int y = 65; y < 72; y++) {
            for (int z = -4; z < 5; z++) {
                world.getBlockAt(-3, y, z).setType(Material.STONE);
            }
        }

        server.tick(20);
        // The task, the navigator's target and its aggressive mode are all set within twenty
        // ticks.
        assertEquals(NpcAI.TaskType.ATTACK_PLAYER, bob.getNpcAI().getCurrentTask().getType());
        assertSame(admin, bob.getNpcAI().getCurrentTask().getTarget());
        assertSame(admin, navigator(bob).getTargetEntity());
        assertTrue(navigator(bob).isAggressive());
        tickUntil(() -> admin.effects.contains(EntityEffect.HURT));
        // After the hit the NPC stands within 2.5 blocks, so the hurt came after it walked up to
        // the admin.
        assertTrue(entity(bob).getLocation().distance(admin.getLocation()) <= 2.5);
    }

    @Test
    void shootsItsBowAtRangeAndTakesItsAxeUpClose() {
        // No options are set: the task is assigned directly below, so an assigned target is fought
        // without ATTACK.
        VeraNpc bob = npc(spawn.clone().add(10, 0, 0));
        StandInPlayer npcPlayer = entity(bob);
        npcPlayer.getEquipment().setItemInMainHand(new ItemStack(Material.BOW));
        npcPlayer.getInventory().setItem(5, new ItemStack(Material.IRON_AXE));
        npcPlayer.getInventory().setItem(9, new ItemStack(Material.ARROW, 16));
        bob.getNpcAI().assignTask(NpcAI.TaskType.ATTACK_PLAYER, admin);

        server.tick(20);
        // Exactly one arrow, 16 down to 15, is spent within twenty ticks.
        assertEquals(15, npcPlayer.getInventory().getItem(9).getAmount());
        tickUntil(() -> admin.effects.contains(EntityEffect.HURT));
        // By the time of the hurt effect, the axe and bow have swapped between slots 0 and 5 and
        // no second arrow has been spent.
        assertEquals(List.of(new ItemStack(Material.IRON_AXE), new ItemStack(Material.BOW), new ItemStack(Material.ARROW, 15)),
                items(npcPlayer.getInventory()));
    }

    @Test
    void attacksOnlyWithTheOptionAWeaponAndANonCreativeTarget() {
        VeraNpc unarmed = npc(spawn.clone().add(3, 0, 0), Options.ATTACK);
        // A pickaxe in hand does not make this NPC take an attack task.
        entity(unarmed).getEquipment().setItemInMainHand(new ItemStack(Material.IRON_PICKAXE));
        // This NPC is armed but lacks ATTACK.
        VeraNpc peaceful = npc(spawn.clone().add(-3, 0, 0), Options.COLLECT_ITEMS);
        entity(peaceful).getEquipment().setItemInMainHand(new ItemStack(Material.IRON_SWORD));
        server.tick(20);
        assertNull(unarmed.getNpcAI().getCurrentTask());
        assertNull(peaceful.getNpcAI().getCurrentTask());

        // Removing the first NPC leaves only the armed one near the admin.
        manager().removeNpc(unarmed);
        peaceful.getNpcAI().enableOption(Options.ATTACK);
        // ATTACK is now on and a sword is in hand, so the creative game mode alone keeps the admin
        // from being targeted.
        admin.setGameMode(GameMode.CREATIVE);
        server.tick(20);
        assertNull(peaceful.getNpcAI().getCurrentTask());
    }

    @Test
    void walksToAChestAndLootsItOnce() {
        // The chest is six blocks east of the NPC's spawn.
        Block chest = world.getBlockAt(6, 65, 0);
        chest.setType(Material.CHEST);
        List<Boolean> filledBeforeOthers = new ArrayList<>();
        // Another plug-in's listener, called after the plug-in's own, replaces the random loot with known items.
        server.registerEvents(new Listener() {
            @EventHandler
            public void onInteract(PlayerInteractEvent event) {
                Inventory inventory = ((Chest) event.getClickedBlock().getState()).getInventory();
                // Records whether Utils.CHEST_CACHE already held the chest when this listener ran.
                filledBeforeOthers.add(Utils.CHEST_CACHE.contains(event.getClickedBlock().getState()));
                inventory.clear();
                inventory.addItem(new ItemStack(Material.ARROW, 16), new ItemStack(Material.IRON_SWORD), new ItemStack(Material.BOW),
                        new ItemStack(Material.IRON_HELMET), new ItemStack(Material.BREAD, 3), new ItemStack(Material.LEATHER_HELMET));
            }
        }, server.getPlugin());
        VeraNpc bob = npc(spawn, Options.LOOT_CHESTS);
        StandInPlayer npcPlayer = entity(bob);
        // The golden helmet and the apple in slot 9 must be kept: the old helmet moves into the
        // inventory, and the apple gives up slot 9 to the arrows.
        npcPlayer.getEquipment().setHelmet(new ItemStack(Material.GOLDEN_HELMET));
        npcPlayer.getInventory().setItem(9, new ItemStack(Material.GOLDEN_APPLE));

        tickUntil(() -> !filledBeforeOthers.isEmpty());
        assertEquals(List.of(true), filledBeforeOthers);
        // The bow ends up in the main hand, not the sword, with the arrows taken into slot 9 and
        // the sword kept in the inventory.
        assertEquals(Material.BOW, npcPlayer.getEquipment().getItemInMainHand().getType());
        assertEquals(new ItemStack(Material.ARROW, 16), npcPlayer.getInventory().getItem(9));
        assertTrue(Arrays.asList(npcPlayer.getInventory().getContents()).contains(new ItemStack(Material.IRON_SWORD)));
        assertEquals(Material.IRON_HELMET, npcPlayer.getEquipment().getHelmet().getType());
        assertTrue(Arrays.asList(npcPlayer.getInventory().getContents()).containsAll(
                List.of(new ItemStack(Material.GOLDEN_HELMET), new ItemStack(Material.GOLDEN_APPLE))));
        // Bread and the leather helmet stay in the chest, so only the arrows, sword, bow and iron
        // helmet are taken.
        assertEquals(List.of(new ItemStack(Material.BREAD, 3), new ItemStack(Material.LEATHER_HELMET)), items(((Chest) chest.getState()).getInventory()));

        // Only the open sound has played so far; the close follows within the next 30 ticks.
        assertEquals(List.of(Sound.BLOCK_CHEST_OPEN), world.sounds);
        server.tick(30);
        assertEquals(List.of(Sound.BLOCK_CHEST_OPEN, Sound.BLOCK_CHEST_CLOSE), world.sounds);
        List<Object> packets = admin.packets;
        assertEquals(2, packets.size());
        // There are two BLOCK_ACTION packets at the chest. Their second integer is 1 in the first
        // packet and 0 in the second, in step with the open and close sounds.
        for (int i = 0; i < 2; i++) {
            PacketContainer packet = (PacketContainer) packets.get(i);
            assertEquals("BLOCK_ACTION", packet.getType().toString());
            assertEquals(new BlockPosition(6, 65, 0), packet.getBlockPositionModifier().read(0));
            assertEquals(1, packet.getIntegers().read(0));
            assertEquals(1 - i, packet.getIntegers().read(1));
            assertEquals(Material.CHEST, packet.getBlocks().read(0));
        }

        // A hundred more ticks bring no second interaction, so the chest is looted only once.
        server.tick(100);
        assertEquals(1, filledBeforeOthers.size());
    }

    @Test
    void publicCallsActAsNamed() {
        // The NPC is created with no options.
        VeraNpc bob = manager().createAINpc("Bob", spawn, true);
        NpcAI ai = bob.getNpcAI();
        ai.enableOption(Options.LOOT_CHESTS);
        assertTrue(ai.isOptionEnabled(Options.LOOT_CHESTS));
        ai.disableOption(Options.LOOT_CHESTS);
        assertFalse(ai.isOptionEnabled(Options.LOOT_CHESTS));
        // The 0 in the line is the NPC's id, the first one handed out on the fresh server.
        assertTrue(logged("NPC (0) -> OPTION DISABLED: LOOT_CHESTS"));

        Location chest = new Location(world, 5, 65, -5);
        // A trapped chest counts as a chest for the search below.
        chest.getBlock().setType(Material.TRAPPED_CHEST);
        ai.setTask(NpcAI.TaskType.MOVE_TO_CHEST, chest);
        assertTrue(ai.hasTask());
        assertEquals(chest, ai.getCurrentTask().getTarget());
        // assignTask replaces the MOVE_TO_CHEST task that was set before.
        ai.assignTask(NpcAI.TaskType.ATTACK_PLAYER, admin);
        assertEquals(NpcAI.TaskType.ATTACK_PLAYER, ai.getCurrentTask().getType());
        ai.cancelTask();
        assertFalse(ai.hasTask());
        // idle() starts navigation even with no option enabled.
        ai.idle();
        tickUntil(navigator(bob)::isNavigating);

        assertEquals(List.of(chest), ai.findChestsNearby());
        assertEquals(chest, ai.getRandomChestLocation());
        chest.getBlock().setType(Material.STONE);
        // With no chest left, the NPC's own location is returned.
        assertEquals(entity(bob).getLocation(), ai.getRandomChestLocation());

        bob.setDebug(false);
        assertFalse(bob.isDebugEnabled());
        // Two points of damage take health from 20 to 18.
        bob.damageNPC(bob.getNpc(), 2, null);
        // While the cycle is stopped, 80 ticks bring no regeneration.
        bob.stopCycle();
        server.tick(80);
        assertEquals(18, bob.getHealth());
        // After startCycle, 40 ticks give back half a point: 18.5.
        bob.startCycle();
        server.tick(40);
        assertEquals(18.5, bob.getHealth());
    }
}
