/*
 * Wraps a Citizens NPC with its AI, spawn data, skin data and a health value kept in this class.
 * startCycle schedules the AI update and a regeneration step, and stopCycle cancels both along
 * with the AI's own task. damageNPC scales damage by the armor the NPC wears and plays the hurt
 * effect. When health reaches zero it drops the NPC's inventory, fires a death event and removes
 * the NPC through the plugin's NPCManager.
 */
package net.norvitia.norvitiaAIBase.npc;

import net.citizensnpcs.api.npc.NPC;
import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.ai.NpcAI;
import net.norvitia.norvitiaAIBase.util.events.NpcPlayerDeathEvent;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class VeraNpc {

    private final NpcAI npcAI;
    private final NPC npc;
    /**
     * Read once in the constructor; the methods below call npc.getEntity() each time they run
     * instead.
     */
    private final Entity npcEntity;
    private final int id;
    private final Location spawnLocation;
    private final String name;
    /**
     * The first constructor sets only skin, the second only texture and signature; fields a
     * constructor skips stay null.
     */
    private String skin, texture, signature;
    /**
     * Health is tracked here, not on the Bukkit entity; damageNPC clamps it at 0 and updateHealth
     * at 20.
     */
    private double health = 20.0;
    /**
     * Scheduler ids stored by startCycle so stopCycle can cancel those same tasks.
     */
    private int cycleTaskId, healthTaskId;
    private boolean debug;

    public VeraNpc(NpcAI npcAI, NPC npc, Location spawnLocation, String name, String skin, boolean debug) {
        this.npcAI = npcAI;
        this.npc = npc;
        this.npcEntity = npc.getEntity();
        this.id = npc.getId();
        this.spawnLocation = spawnLocation;
        this.name = name;
        this.skin = skin;
        this.debug = debug;

    }

    public VeraNpc(NpcAI npcAI, NPC npc, Location spawnLocation, String name, String texture, String signature, boolean debug) {
        this.npcAI = npcAI;
        this.npc = npc;
        this.npcEntity = npc.getEntity();
        this.id = npc.getId();
        this.spawnLocation = spawnLocation;
        this.name = name;
        this.texture = texture;
        this.signature = signature;
        this.debug = debug;
    }

    public void startCycle() {
        // The AI first updates after 20 ticks and then every 20 ticks; regeneration first runs
        // after 40 ticks and then every 40.
        this.cycleTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(NorvitiaAIBase.getInstance(), npcAI::update, 20L, 20L);
        this.healthTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(NorvitiaAIBase.getInstance(), this::updateHealth, 40L, 40L);
    }

    public void stopCycle() {
        npcAI.cancelTask();
        Bukkit.getScheduler().cancelTask(cycleTaskId);
        Bukkit.getScheduler().cancelTask(healthTaskId);
    }

    /**
     * Adds 0.5 per run, so going from 10 to 20 takes 20 runs, or 800 ticks; a value such as 19.8
     * becomes 20.3 and is capped back to 20.
     */
    private void updateHealth() {
        if (health < 20.0D) {
            health += 0.5D;
            if (health > 20.0D) {
                health = 20.0D;
            }
        }
    }

    /**
     * The effect and sound play only when the entity is a Player, at the NPC's stored location.
     */
    private void triggerDamageAnimation(NPC npc, double damage) {
        if (npc.getEntity() instanceof Player) {
            npc.getEntity().playEffect(EntityEffect.HURT);
            npc.getEntity().getWorld().playSound(npc.getStoredLocation(), Sound.ENTITY_PLAYER_HURT, 1.0f, 1.0f);
        }
    }

    /**
     * Example: damage 10 against full diamond armor gives 12 points and a multiplier of 1 - 12/25
     * = 0.52, so 5.2 is subtracted and health 20 becomes 14.8. The animation plays before the
     * death check, and health is written only if the NPC survives.
     */
    public void damageNPC(NPC npc, double damage, Entity damager) {
        double currentHealth = health;
        Player npcPlayer = (Player) npc.getEntity();
        double armorReduction = calculateArmorReduction(npcPlayer);
        double reducedDamage = damage * armorReduction;
        currentHealth = Math.max(0.0D, currentHealth - reducedDamage);
        triggerDamageAnimation(npc, damage);

        if (currentHealth <= 0.0D) killNPC(npc, damager);
        else health = currentHealth;
    }

    /**
     * The event always reports DamageCause.KILL along with the given damager. Items drop and the
     * event fires only while the NPC is spawned; health is zeroed and the debug line is logged in
     * either case.
     */
    private void killNPC(NPC npc, Entity damager) {
        health = 0.0D;

        if (npc.isSpawned()) {
            NpcPlayerDeathEvent deathEvent = new NpcPlayerDeathEvent(this, damager, EntityDamageEvent.DamageCause.KILL);

            Player playerNpc = (Player) npc.getEntity();
            Inventory npcInventory = playerNpc.getInventory();
            for (ItemStack content : npcInventory.getContents()) {
                if (content == null) continue;
                npc.getStoredLocation().getWorld().dropItem(npc.getStoredLocation(), content);
            }

            // Listeners get the NPC while it is still spawned; removeNpc despawns and destroys it.
            Bukkit.getPluginManager().callEvent(deathEvent);
            NPCManager npcManager = NorvitiaAIBase.getInstance().getNpcManager();
            // removeNpc looks the NPC up by id in the manager's cache, stops both cycles,
            // schedules hiding it from online players, then despawns and destroys it.
            npcManager.removeNpc(npc.getId());
            npc.despawn();
            npc.destroy();
        }

        if (isDebugEnabled()) NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> KILLED");
    }

    /**
     * Points are summed over the four armor slots, capped at 20 and divided by 25. The multiplier
     * therefore runs from 1 with no armor down to 0.2; full netherite gives 14 points and 0.44.
     */
    private double calculateArmorReduction(Player player) {
        double armorPoints = 0.0D;

        if (player.getEquipment().getHelmet() != null) armorPoints += getArmorValue(player.getEquipment().getHelmet().getType());
        if (player.getEquipment().getChestplate() != null) armorPoints += getArmorValue(player.getEquipment().getChestplate().getType());
        if (player.getEquipment().getLeggings() != null) armorPoints += getArmorValue(player.getEquipment().getLeggings().getType());
        if (player.getEquipment().getBoots() != null) armorPoints += getArmorValue(player.getEquipment().getBoots().getType());

        return 1.0D - Math.min(20.0D, armorPoints) / 25.0D;
    }

    /**
     * Each piece counts the same in any slot; any other material, chainmail and turtle helmet
     * included, adds nothing.
     */
    private double getArmorValue(Material material) {
        switch (material) {
            case LEATHER_HELMET:
            case LEATHER_CHESTPLATE:
            case LEATHER_LEGGINGS:
            case LEATHER_BOOTS:
                return 1;
            case IRON_HELMET:
            case IRON_CHESTPLATE:
            case IRON_LEGGINGS:
            case IRON_BOOTS:
                return 2;
            case GOLDEN_HELMET:
            case GOLDEN_CHESTPLATE:
            case GOLDEN_LEGGINGS:
            case GOLDEN_BOOTS:
                return 1.5;
            case DIAMOND_HELMET:
            case DIAMOND_CHESTPLATE:
            case DIAMOND_LEGGINGS:
            case DIAMOND_BOOTS:
                return 3;
            case NETHERITE_HELMET:
            case NETHERITE_CHESTPLATE:
            case NETHERITE_LEGGINGS:
            case NETHERITE_BOOTS:
                return 3.5;
            default:
                return 0D;
        }
    }

    /**
     * The direction points from the damager toward the NPC. multiply scales all three components
     * by baseKnockback, then verticalKnockback replaces the vertical one. If both locations
     * coincide, normalizing the zero vector gives non-finite values, which setVelocity rejects
     * with the IllegalArgumentException caught here.
     */
    public void applyKnockback(NPC npc, Entity damager, double baseKnockback, double verticalKnockback) {
        try {
            if (npc.getEntity() instanceof Player) {
                Player npcPlayer = (Player) npc.getEntity();
                Vector direction = npcPlayer.getLocation().toVector().subtract(damager.getLocation().toVector()).normalize();
                Vector knockback = direction.multiply(baseKnockback);
                knockback.setY(verticalKnockback);
                npcPlayer.setVelocity(knockback);
            }
        } catch (IllegalArgumentException exception) {
            if (debug) NorvitiaAIBase.getInstance().getLogger().warning("Failed to apply knockback to NPC with ID " + npc.getId());
        }
    }

    public NpcAI getNpcAI() {
        return npcAI;
    }

    public NPC getNpc() {
        return npc;
    }

    public Entity getNpcEntity() {
        return npcEntity;
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public int getId() {
        return id;
    }

    public String getSkin() {
        return skin;
    }

    public String getTexture() {
        return texture;
    }

    public double getHealth() {
        return health;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebugEnabled() {
        return debug;
    }
}
