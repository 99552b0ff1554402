/*
 * Fires damage events at the NPC and checks how the plug-in answers. It covers armor-scaled health
 * loss, knockback, the hurt effect and sound, and taking the attacking player as target. It also
 * covers regeneration over time, death with dropped items and an NpcPlayerDeathEvent, and a
 * warning for NPCs it does not manage. Direct hits come as EntityDamageByEntityEvent through
 * hit(), and other causes come as Citizens' NPCDamageEvent. Bob stands two blocks east of spawn
 * and the guest two blocks further east, so knockback away from the guest runs along -x.
 */
package net.norvitia.norvitiaAIBase.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCDamageEvent;
import net.citizensnpcs.api.npc.NPC;
import net.norvitia.norvitiaAIBase.PluginTest;
import net.norvitia.norvitiaAIBase.ai.NpcAI;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;
import net.norvitia.norvitiaAIBase.util.events.NpcPlayerDeathEvent;

import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;

class DamageListenerTest extends PluginTest {
    private VeraNpc bob;
    private StandInPlayer guest;

    @BeforeEach
    void spawnBob() {
        bob = npc(spawn.clone().add(2, 0, 0));
        guest = server.join("Guest", false, spawn.clone().add(4, 0, 0));
    }

    /**
     * Fires the event directly as a melee hit with the given raw damage.
     */
    private void hit(Entity damager, double damage) {
        server.callEvent(new EntityDamageByEntityEvent(damager, entity(bob), DamageCause.ENTITY_ATTACK, damage));
    }

    private NpcAI.Task task() {
        return bob.getNpcAI().getCurrentTask();
    }

    @Test
    void aPlayersHitHurtsKnocksBackAndMakesTheNpcAttackHim() {
        hit(guest, 5);

        assertEquals(NpcAI.TaskType.ATTACK_PLAYER, task().getType());
        assertSame(guest, task().getTarget());
        // With no armor, the full 5 comes off 20.
        assertEquals(15, bob.getHealth());
        Vector velocity = entity(bob).getVelocity();
        // Knockback is 0.5 away from the guest on x, with a lift of 0.4.
        assertEquals(-0.5, velocity.getX(), 1e-9);
        assertEquals(0.4, velocity.getY(), 1e-9);
        assertEquals(List.of(EntityEffect.HURT), entity(bob).effects);
        assertEquals(List.of(Sound.ENTITY_PLAYER_HURT), world.sounds);
    }

    @Test
    void theFirstAttackerStaysTheTargetAndEveryHitCounts() {
        // Both hits of 1 count, taking health from 20 to 18, but the guest who hit first keeps the
        // target.
        hit(guest, 1);
        hit(admin, 1);

        assertSame(guest, task().getTarget());
        assertEquals(18, bob.getHealth());
    }

    @Test
    void anArrowMakesItsPlayerShooterTheTarget() {
        Arrow arrow = guest.launchProjectile(Arrow.class, new Vector(-1, 0, 0));
        server.callEvent(new EntityDamageByEntityEvent(arrow, entity(bob), DamageCause.PROJECTILE, 4));
        assertSame(guest, task().getTarget());
        assertEquals(16, bob.getHealth());
        assertEquals(-0.5, entity(bob).getVelocity().getX(), 1e-9);

        bob.getNpcAI().cancelTask();
        // An arrow with no shooter sets no target and deals no damage, so health stays at 16.
        Arrow dispensed = new StandInEntity.ArrowEntity(spawn, null);
        server.callEvent(new EntityDamageByEntityEvent(dispensed, entity(bob), DamageCause.PROJECTILE, 4));
        assertNull(task());
        assertEquals(16, bob.getHealth());
    }

    @Test
    void armorScalesTheDamage() {
        entity(bob).getEquipment().setHelmet(new ItemStack(Material.DIAMOND_HELMET));
        entity(bob).getEquipment().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        entity(bob).getEquipment().setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS));
        entity(bob).getEquipment().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
        hit(guest, 10);
        // Damage is cut by the armor value over 25. With 12 for this gear, 10 becomes 10 * (1 -
        // 0.48) = 5.2, which leaves 14.8.
        assertEquals(20 - 10 * (1 - 12 / 25.0), bob.getHealth(), 1e-9);

        entity(bob).getEquipment().setHelmet(new ItemStack(Material.GOLDEN_HELMET));
        entity(bob).getEquipment().setChestplate(new ItemStack(Material.LEATHER_CHESTPLATE));
        entity(bob).getEquipment().setLeggings(null);
        entity(bob).getEquipment().setBoots(new ItemStack(Material.IRON_BOOTS));
        double before = bob.getHealth();
        hit(guest, 10);
        // The mixed set without leggings counts as 4.5: 10 * (1 - 0.18) = 8.2 comes off the health
        // measured before.
        assertEquals(before - 10 * (1 - 4.5 / 25), bob.getHealth(), 1e-9);
    }

    @Test
    void otherDamageComesThroughCitizensWithoutATarget() {
        // A fall of 3 takes health from 20 to 17 and sets no target.
        server.callEvent(new NPCDamageEvent(bob.getNpc(), new EntityDamageEvent(entity(bob), DamageCause.FALL, 3)));

        assertEquals(17, bob.getHealth());
        assertNull(task());
    }

    @Test
    void anNpcThePluginDidNotMakeOnlyGetsAWarning() {
        NPC other = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "Other");
        other.spawn(spawn);
        // Only the first event warns, because its victim is an NPC the manager does not hold. The
        // second has the plug-in's NPC as damager rather than victim, and it passes silently.
        server.callEvent(new EntityDamageByEntityEvent(guest, other.getEntity(), DamageCause.ENTITY_ATTACK, 5));
        server.callEvent(new EntityDamageByEntityEvent(bob.getNpc().getEntity(), guest, DamageCause.ENTITY_ATTACK, 5));

        assertEquals(List.of("[WARNING] [NorvitiaAIBase] Failed to fetch VeraNpc from NPCManager!"),
                server.log.stream().filter(line -> line.startsWith("[WARNING]")).toList());
        // The unmanaged NPC shows no hurt effect.
        assertTrue(((StandInPlayer) other.getEntity()).effects.isEmpty());
        assertNull(task());
    }

    @Test
    void regeneratesHalfAPointEvery40TicksUpTo20() {
        hit(guest, 3);
        // After a hit of 3, ticks 1 to 39 give nothing and the 40th adds 0.5.
        server.tick(39);
        assertEquals(17, bob.getHealth());
        server.tick();
        assertEquals(17.5, bob.getHealth());

        // Health falls to 17.5 - 17.3 = 0.2, and the six steps within 240 ticks add 3.0, giving
        // 3.2.
        server.callEvent(new NPCDamageEvent(bob.getNpc(), new EntityDamageEvent(entity(bob), DamageCause.FALL, 17.3)));
        server.tick(240);
        assertEquals(3.2, bob.getHealth(), 1e-9);
        // 1600 ticks are 40 steps, or 20 points, more than the 16.8 missing, so the result shows
        // the cap of 20.
        server.tick(40 * 40);
        assertEquals(20, bob.getHealth());
    }

    @Test
    void dyingDropsTheInventoryAndTellsOtherPlugins() {
        List<NpcPlayerDeathEvent> deaths = new ArrayList<>();
        server.registerEvents(new Listener() {
            @EventHandler
            public void onDeath(NpcPlayerDeathEvent event) {
                deaths.add(event);
            }
        }, server.getPlugin());
        StandInPlayer npcPlayer = entity(bob);
        npcPlayer.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        npcPlayer.getInventory().setItem(4, new ItemStack(Material.BREAD, 3));

        // A hit of 25 exceeds the NPC's 20 health, so it kills.
        hit(guest, 25);

        assertEquals(1, deaths.size());
        assertSame(bob, deaths.get(0).getNpc());
        assertSame(guest, deaths.get(0).getKiller());
        // The death event reports KILL, not the ENTITY_ATTACK cause of the hit.
        assertEquals(DamageCause.KILL, deaths.get(0).getCause());
        // The drops lie within 0.1 blocks of the NPC's spot, in slot order.
        assertEquals(List.of(new ItemStack(Material.IRON_SWORD), new ItemStack(Material.BREAD, 3)),
                world.getNearbyEntities(spawn.clone().add(2, 0, 0), 0.1, 0.1, 0.1).stream()
                        .filter(entity -> entity instanceof StandInEntity.ItemEntity)
                        .map(entity -> ((StandInEntity.ItemEntity) entity).getItemStack()).toList());
        assertTrue(manager().getNpcCache().isEmpty());
        assertFalse(npcPlayer.isValid());
        assertFalse(CitizensAPI.getNPCRegistry().isNPC(npcPlayer));
    }
}
