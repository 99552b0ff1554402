/*
 * Runs a per-NPC decision loop for a Citizens NPC. Each call to update takes at most one action,
 * chosen from stuck recovery, a running task, combat, chest looting or random wandering, each
 * gated by the enabled Options. Targets come from a box search filtered by ray-traced sight.
 * Chests come from block-cube scans, and random spots are searched on the server thread and handed
 * back through a CompletableFuture. Looting moves weapons, arrows and armor into equipment slots
 * and inventory slot 9, and animates the lid with a ProtocolLib block-action packet. The shared
 * state is currentTask, attemptedChests and the stationary-tracking fields, and setVeraNpc must
 * run before any method that reads the debug flag.
 */
package net.norvitia.norvitiaAIBase.ai;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FluidCollisionMode;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class NpcAI {
    private NPC npc;
    /**
     * Half-size of the box searched for targets, and, rounded up, the cube radius used by
     * findChestsNearby. The loot search in findUnattemptedChest uses a fixed radius of 40 instead.
     */
    private double maxRadius;
    /**
     * Null means no task. While it is set, update does nothing but executeTask after the stuck
     * check, so a task ends only through cancelTask or a handler that calls it.
     */
    private Task currentTask = null;
    private long lastWanderTime = 0;
    /**
     * Holds block locations from Block.getLocation, which have whole-number coordinates, so
     * lookups by Location equality match chests found by later scans. No shown code removes
     * entries, so each chest is tried once per NpcAI.
     */
    private final Set<Location> attemptedChests = new HashSet<>();
    private EnumSet<Options> activeOptions = EnumSet.noneOf(Options.class);
    private VeraNpc veraNpc;
    /**
     * Fetched once from the plugin instance in the constructor, so that instance must be set up
     * before any NpcAI is built.
     */
    private ProtocolManager protocolManager;
    /**
     * The last position that differed from the previous one by 0.1 block or more, and when it was
     * recorded. Both start unset, so the first check only records them.
     */
    private Location lastLocation = null;
    private long lastStationaryTime = 0;
    /**
     * In milliseconds, so an NPC counts as stuck after five seconds without moving.
     */
    private static final long STATIONARY_THRESHOLD = 5000;



    /**
     * veraNpc stays null until setVeraNpc is called, and every method that checks the debug flag
     * dereferences it.
     */
    public NpcAI(NPC npc, double maxRadius) {
        this.npc = npc;
        this.maxRadius = maxRadius;
        this.protocolManager = NorvitiaAIBase.getInstance().getProtocolManager();
    }

    public void setVeraNpc(VeraNpc veraNpc) {
        this.veraNpc = veraNpc;
    }

    public enum TaskType {
        ATTACK_PLAYER,
        MOVE_TO_CHEST,
        IDLE
    }

    /**
     * The type decides how executeTask casts the target: Entity for ATTACK_PLAYER and Location for
     * MOVE_TO_CHEST, while IDLE ignores it. A target of the wrong class makes executeTask throw
     * ClassCastException.
     */
    public class Task {
        private TaskType type;
        private Object target;

        public Task(TaskType type, Object target) {
            this.type = type;
            this.target = target;
        }

        public TaskType getType() {
            return type;
        }

        public Object getTarget() {
            return target;
        }
    }

    /**
     * Adding an option that is already present leaves the set unchanged but still logs when debug
     * is on.
     */
    public void enableOption(Options option) {
        this.activeOptions.add(option);
        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> OPTION ENABLED: " + option.name());
        }
    }

    public void disableOption(Options option) {
        this.activeOptions.remove(option);
        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> OPTION DISABLED: " + option.name());
        }
    }

    public boolean isOptionEnabled(Options option) {
        return this.activeOptions.contains(option);
    }

    /**
     * Replaces any current task without stopping navigation, unlike cancelTask. With debug on, the
     * target's toString is called, so a null target throws here.
     */
    public void setTask(TaskType taskType, Object target) {
        this.currentTask = new Task(taskType, target);
        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> TASK SET: " + taskType + " (" + target.toString() + ")");
        }
    }

    /**
     * Checks run in priority order and at most one action is taken per call: stuck recovery, then
     * any active task, then upkeep, combat, chests and wandering. An active task keeps running
     * until cancelTask clears it. While it runs, items are not collected and equipment is not
     * updated. A despawned NPC, as in an unloaded chunk, does nothing.
     */
    public void update() {
        if (!this.npc.isSpawned()) return;
        // checkStationary is evaluated before the option test, so position tracking advances on
        // every call even when WALK_RANDOMLY is off.
        if (checkStationary() && this.isOptionEnabled(Options.WALK_RANDOMLY)) {
            this.idle();
            return;
        }
        if (this.currentTask != null) {
            executeTask();
            return;
        }

        if (this.isOptionEnabled(Options.COLLECT_ITEMS)) this.collectNearbyItems();
        if (this.isOptionEnabled(Options.UPDATE_EQUIPMENT)) this.updateEquipment();

        Entity target = this.findVisibleTargetInRadius();

        // Combat starts only with a sword or axe in the main hand, so a bow alone never starts an
        // attack. cancelTask runs first so the previous route is dropped before the new target is
        // followed.
        if (this.isOptionEnabled(Options.ATTACK) && target != null && this.hasCombatEquipment()) {
            this.cancelTask();
            this.setTask(TaskType.ATTACK_PLAYER, target);
            executeTask();
            return;
        }

        // moveTo runs before executeTask so the navigator is already moving. Without it,
        // handleMoveToChestMode would see no navigation and give up on the chest in the same call.
        if (this.isOptionEnabled(Options.LOOT_CHESTS)) {
            Location chest = findUnattemptedChest();
            if (chest != null) {
                this.setTask(TaskType.MOVE_TO_CHEST, chest);
                this.moveTo(chest);
                executeTask();
                return;
            }
        }

        // Each call reached with no task, target or chest goes through idle, which drops the
        // current route and queues a fresh search.
        if (this.isOptionEnabled(Options.WALK_RANDOMLY)) {
            this.idle();
        }
    }

    /**
     * Requires currentTask to be non-null, which every caller ensures.
     */
    private void executeTask() {
        switch (this.currentTask.getType()) {
            case ATTACK_PLAYER:
                handleAttackPlayerMode((Entity) this.currentTask.getTarget());
                break;
            case MOVE_TO_CHEST:
                handleMoveToChestMode((Location) this.currentTask.getTarget());
                break;
            case IDLE:
                this.idle();
                break;
        }
    }

    /**
     * Same as setTask, but only the type is logged, so a null target does not throw here.
     */
    public void assignTask(TaskType type, Object target) {
        this.currentTask = new Task(type, target);
        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> TASK ASSIGN: " + type);
        }
    }

    /**
     * Stops the Citizens navigator too, so the NPC halts instead of finishing the old route.
     */
    public void cancelTask() {
        this.currentTask = null;
        this.npc.getNavigator().cancelNavigation();
        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> TASK CANCEL");
        }
    }

    /**
     * Cancelling first means an IDLE task lasts a single call. The search covers up to 50 blocks
     * on each axis and completes on a later tick, so the route is set only when the callback runs.
     */
    public void idle() {
        this.cancelTask();
        findRandomLocationAsync(50, this.npc.getEntity().getLocation()).thenAccept(location -> {
            if (location != null) {
                // The spot is checked again against the navigator, because findNavigableY looks
                // only at blocks.
                if (this.npc.getNavigator().canNavigateTo(location)) {
                    this.npc.getNavigator().setTarget(location);
                    enableSprinting();
                    if (this.veraNpc.isDebugEnabled()) {
                        NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> IDLE:SUCCESS");
                    }
                } else {
                    if (this.veraNpc.isDebugEnabled()) {
                        NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> IDLE:FAILED -> CANNOT NAVIGATE");
                    }
                }
            } else {
                if (this.veraNpc.isDebugEnabled()) {
                    NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> LOCATION NULL");
                }
            }
        });
    }

    /**
     * Example: the NPC is at (10, 64, 10) and is later seen at (10.05, 64, 10). The squared
     * distance is 0.0025, which is below 0.01, so it counts as not moved. Once 5000 ms have passed
     * it returns true on every call until the NPC moves 0.1 block or more, because the timestamp
     * is reset only on movement.
     */
    private boolean checkStationary() {
        if (this.npc != null && this.npc.isSpawned()) {
            Location currentLocation = this.npc.getEntity().getLocation();
            if (lastLocation != null) {
                if (currentLocation.distanceSquared(lastLocation) < 0.01) { 
                    if (System.currentTimeMillis() - lastStationaryTime >= STATIONARY_THRESHOLD) {
                        if (this.veraNpc.isDebugEnabled())
                            NorvitiaAIBase.getInstance().getLogger().warning("NPC (" + this.npc.getId() + ") -> FROZEN ON LOCATION");

                        return true;
                    }
                } else {
                    lastLocation = currentLocation.clone();
                    lastStationaryTime = System.currentTimeMillis();
                }
            } else {
                lastLocation = currentLocation.clone();
                lastStationaryTime = System.currentTimeMillis();
            }
            return false;
        }
        return false;
    }


    /**
     * The sprint flag applies only to player entities. The 1.65 speed modifier is set on the
     * navigator's local parameters for any entity and stays until something changes it.
     */
    private void enableSprinting() {

        if (this.npc.getEntity() instanceof Player) {
            Player npcPlayer = (Player) this.npc.getEntity();

            npcPlayer.setSprinting(true);
        }

        this.npc.getNavigator().getLocalParameters().speedModifier(1.65f);
    }

    /**
     * Does nothing for a null or unreachable location, so callers cannot tell whether a route was
     * set.
     */
    private void moveTo(Location location) {
        if (location != null && this.npc.getNavigator().canNavigateTo(location)) {
            this.npc.getNavigator().setTarget(location);
            enableSprinting();
        }
    }

    /**
     * The true argument is Citizens' aggressive flag for an entity target. An invalid or null
     * target is ignored.
     */
    private void attack(Entity target) {
        if (target != null && target.isValid()) {
            this.npc.getNavigator().setTarget(target, true);
            enableSprinting();
        }
    }

    /**
     * Distance bands: from 5 to 25 blocks with a bow in the main hand the NPC shoots; at 3 blocks
     * or less it melees; between 3 and 5, or beyond 25, nothing happens. Only player-type NPC
     * entities act.
     */
    private void handleCombat(Entity target) {
        if (!(this.npc.getEntity() instanceof Player)) return;

        Player npcPlayer = (Player) this.npc.getEntity();
        double distance = npcPlayer.getLocation().distance(target.getLocation());

        if (distance >= 5.0 && distance <= 25.0 && this.hasBow()) {

            // Puts the last bow in inventory order into the main hand, since getBow keeps
            // overwriting its result.
            npcPlayer.getEquipment().setItemInMainHand(getBow());

            attackWithBow(npcPlayer, target);
        } else if (distance <= 3.0) {
            // The melee weapon leaves its slot and the held item goes into the inventory.
            ItemStack meleeWeapon = getMeleeWeapon();
            if (meleeWeapon != null && !hasCombatEquipment()) {
                ItemStack held = npcPlayer.getEquipment().getItemInMainHand();
                npcPlayer.getInventory().removeItem(meleeWeapon);
                npcPlayer.getEquipment().setItemInMainHand(meleeWeapon);
                npcPlayer.getInventory().addItem(held);
            }
            
            // Movement and the attack itself come from the aggressive navigator target. The call
            // below only plays the hurt effect and changes no health.
            this.attack(target);
            forceDamageAnimation(target);
        }
    }

    private void forceDamageAnimation(Entity target) {
        // A Player is a LivingEntity in Bukkit, so both branches make the same call. Other
        // entities get no effect.
        if (target instanceof Player) {
            ((Player) target).playEffect(EntityEffect.HURT);
        } else if (target instanceof LivingEntity) {
            ((LivingEntity) target).playEffect(EntityEffect.HURT);
        }
    }

    /**
     * Example: at 12 blocks the NPC re-targets and, holding a bow, shoots; at 4 blocks nothing new
     * happens; at 2 blocks handleCombat takes its melee branch.
     */
    private void handleAttackPlayerMode(Entity target) {
        if (target != null && target.isValid()) {
            Location npcLocation = this.npc.getEntity().getLocation();
            double distance = npcLocation.distance(target.getLocation());

            // Between 2.5 and 5 blocks no new order is given, so any navigation already running
            // continues. A target that is no longer valid ends the task. Past 5 blocks a bow in
            // hand shoots while the NPC closes in.
            if (distance > 5) {
                this.npc.getNavigator().setTarget(target, true);
                enableSprinting();
                handleCombat(target);
            } else if (distance <= 2.5) {
                handleCombat(target);
                enableSprinting();
            }
        } else {
            cancelTask();
        }
    }

    /**
     * The chest counts as reached within 3 blocks, which is compared as a squared distance of 9. A
     * chest is marked attempted both when looted and when navigation stopped short of it, so
     * findUnattemptedChest never picks it again.
     */
    private void handleMoveToChestMode(Location chestLocation) {
        if (isNearLocation(this.npc.getEntity().getLocation(), chestLocation, 3.0)) {
            this.lootChest(chestLocation);
            this.attemptedChests.add(chestLocation);
            cancelTask();
        } else if (!npc.getNavigator().isNavigating()) {
            this.attemptedChests.add(chestLocation);
            cancelTask();
            // idle cancels once more, which is harmless because the task is already cleared.
            this.idle();
        } else {
            this.moveTo(chestLocation);
        }
    }

    /**
     * Searches a box reaching 2 blocks each way. An item is picked up only while the inventory has
     * at least one empty slot, and its entity is removed right after addItem.
     */
    private void collectNearbyItems() {
        if (!(this.npc.getEntity() instanceof Player)) return;

        Player npcPlayer = (Player) this.npc.getEntity();
        Location npcLocation = npcPlayer.getLocation();

        List<Item> itemsNearby = npcLocation.getWorld()
                .getNearbyEntities(npcLocation, 2.0, 2.0, 2.0)
                .stream()
                .filter(entity -> entity instanceof Item)
                .map(entity -> (Item) entity)
                .collect(Collectors.toList());

        for (Item item : itemsNearby) {
            ItemStack itemStack = item.getItemStack();

            if (npcPlayer.getInventory().firstEmpty() != -1) {
                npcPlayer.getInventory().addItem(itemStack);
                item.remove();
                if (this.veraNpc.isDebugEnabled()) {
                    NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> PICK ITEM: " + itemStack.getType());
                }
            }
        }
    }

    /**
     * Only player targets are shot. The arrow leaves along the line from the NPC's feet to the
     * target's feet, and its velocity is that unit vector, one block per tick. Each shot takes one
     * arrow from the slot-9 stack, and an amount of 0 leaves the slot empty.
     */
    private void attackWithBow(Player npcPlayer, Entity target) {
        if (!(target instanceof Player)) return;

        Player targetPlayer = (Player) target;

        // Arrows are kept in inventory slot 9
        ItemStack arrows = npcPlayer.getInventory().getItem(9);
        if (arrows == null || arrows.getAmount() == 0) {
            return;
        }

        if (!npcPlayer.getEquipment().getItemInMainHand().getType().equals(Material.BOW)) {
            ItemStack bow = null;
            // Keeps the last bow found, matching getBow.
            for (ItemStack content : npcPlayer.getInventory().getContents()) {
                if (content != null && content.getType().toString().equalsIgnoreCase("BOW")) {
                    bow = content;
                }
            }
            if (bow == null) {
                return;
            }

            // The previous main-hand item goes into the inventory before the bow takes its place.
            ItemStack mainHand = npcPlayer.getEquipment().getItemInMainHand();
            if (mainHand != null) {
                npcPlayer.getInventory().addItem(mainHand);
            }
            npcPlayer.getEquipment().setItemInMainHand(bow);
        }

        npcPlayer.launchProjectile(Arrow.class, targetPlayer.getLocation().toVector().subtract(npcPlayer.getLocation().toVector()).normalize());

        arrows.setAmount(arrows.getAmount() - 1);
    }

    /**
     * True only when the main hand holds a bow. The entity is cast to Player, so a non-player
     * entity throws ClassCastException.
     */
    private boolean hasBow() {
        Player npcPlayer = (Player) this.npc.getEntity();
        return npcPlayer.getEquipment().getItemInMainHand() != null && npcPlayer.getEquipment().getItemInMainHand().getType() == Material.BOW;
    }

    /**
     * Returns the last bow in inventory order, or null when there is none.
     */
    private ItemStack getBow() {
        Player npcPlayer = (Player) this.npc.getEntity();
        ItemStack bow = null;
        for (ItemStack content : npcPlayer.getInventory().getContents()) {
            if (content != null && content.getType().toString().equalsIgnoreCase("BOW")) {
                bow = content;
            }
        }
        return bow;
    }

    /**
     * Matches type names containing SWORD, or ending in _AXE, and returns the last match in the
     * inventory.
     */
    private ItemStack getMeleeWeapon() {
        Player npcPlayer = (Player) this.npc.getEntity();

        ItemStack weapon = null;
        for (ItemStack content : npcPlayer.getInventory().getContents()) {
            if (content != null && (content.getType().toString().contains("SWORD") || content.getType().toString().endsWith("_AXE"))) {
                weapon = content;
            }
        }
        return weapon;
    }


    /**
     * Tries five square offsets of up to wanderRadius on X and Z. Safety is checked at the NPC's
     * current Y, and the Y is then set to the highest block's Y before asking the navigator. Debug
     * mode logs when all five tries fail.
     */
    private void wanderRandomly(int wanderRadius) {
        if (this.npc == null || !this.npc.isSpawned()) return;

        Location currentLocation = this.npc.getEntity().getLocation();
        World world = currentLocation.getWorld();
        int MAX_ATTEMPTS = 5;

        for (int attempts = 0; attempts < MAX_ATTEMPTS; attempts++) {
            double randomX = (Math.random() * 2 - 1) * wanderRadius;
            double randomZ = (Math.random() * 2 - 1) * wanderRadius;

            Location targetLocation = currentLocation.clone().add(randomX, 0, randomZ);

            if (isSafeLocation(targetLocation)) {
                targetLocation.setY(world.getHighestBlockYAt(targetLocation));

                if (this.npc.getNavigator().canNavigateTo(targetLocation)) {
                    this.npc.getNavigator().setTarget(targetLocation);
                    enableSprinting();
                    return;
                }
            }
        }

        if (this.veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().warning("NPC (" + npc.getId() + ") -> FAILED TO FIND VALID RANDOM LOCATION");
        }
    }


    /**
     * The block itself must be exactly AIR, so other air types fail. The block below must be
     * solid, its type name must not contain GLASS, and it must not be a barrier.
     */
    private boolean isSafeLocation(Location location) {
        World world = location.getWorld();
        Block blockAt = world.getBlockAt(location);
        Block blockBelow = blockAt.getRelative(0, -1, 0);

        return blockAt.getType() == Material.AIR && blockBelow.getType().isSolid() &&
                blockBelow.getType() != Material.LAVA &&
                blockBelow.getType() != Material.FIRE &&
                !blockBelow.getType().toString().contains("GLASS") &&
                blockBelow.getType() != Material.BARRIER &&
                blockBelow.getType() != Material.WATER;
    }


    /**
     * This changes targetLocation's Y. On true it holds the first safe spot found scanning down
     * from the block above the highest block. On false it is left at the world's minimum height.
     */
    private boolean findNavigableY(World world, Location targetLocation) {
        int minHeight = world.getMinHeight();

        // Example: if the highest block is a solid block at Y 70, the scan starts at Y 71 and
        // succeeds there at once, because that spot is air above a solid block.
        int highestY = world.getHighestBlockYAt(targetLocation);
        targetLocation.setY(highestY);

        // Scan downwards from the block above the highest block for a safe standing spot
        for (int y = highestY + 1; y >= minHeight; y--) {
            targetLocation.setY(y);

            if (isSafeLocation(targetLocation)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Makes up to 15 tries, each with X and Z offsets drawn uniformly from minus to plus
     * wanderRadius, so the area is a square. It returns the first offset for which findNavigableY
     * succeeds, or null after all tries fail.
     */
    private CompletableFuture<Location> findRandomLocationAsync(int wanderRadius, Location currentLocation) {
        // The search runs on the server thread on the next tick, as world blocks and the navigator
        // may only be used there. The thenAccept callbacks of the returned future run on that
        // thread too, as it completes the future.
        return CompletableFuture.supplyAsync(() -> {
            World world = currentLocation.getWorld();
            int maxAttempts = 15;

            for (int attempts = 0; attempts < maxAttempts; attempts++) {
                double randomX = (Math.random() * 2 - 1) * wanderRadius;
                double randomZ = (Math.random() * 2 - 1) * wanderRadius;

                Location targetLocation = currentLocation.clone().add(randomX, 0, randomZ);

                if (findNavigableY(world, targetLocation)) {
                    if (this.veraNpc.isDebugEnabled()) {
                        NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> VALID LOCATION -> ASYNC MANAGER");
                    }
                    return targetLocation;
                }
            }
            if (this.veraNpc.isDebugEnabled()) {
                NorvitiaAIBase.getInstance().getLogger().warning("NPC (" + npc.getId() + ") -> INVALID LOCATION -> ASYNC MANAGER");
            }
            return null;
        }, task -> Bukkit.getScheduler().scheduleSyncDelayedTask(NorvitiaAIBase.getInstance(), task, 0L));
    }


    /**
     * Example: a maxRadius of 10.5 rounds up to 11, giving a cube 23 blocks on a side, or 12,167
     * lookups. Results are block locations in scan order.
     */
    public List<Location> findChestsNearby() {
        List<Location> chestLocations = new ArrayList<>();
        Location npcLocation = this.npc.getEntity().getLocation();
        World world = npcLocation.getWorld();

        int radius = (int) Math.ceil(maxRadius);

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = world.getBlockAt(npcLocation.clone().add(x, y, z));
                    if (isChest(block)) {
                        chestLocations.add(block.getLocation());
                    }
                }
            }
        }
        return chestLocations;
    }

    /**
     * The cube has side 2r+1. At the radius of 40 used by findUnattemptedChest that is
     * 81³ = 531,441 block lookups per call.
     */
    private List<Location> findChestsInRadius(Location center, int radius) {
        List<Location> chests = new ArrayList<>();
        World world = center.getWorld();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = world.getBlockAt(center.clone().add(x, y, z));
                    if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
                        chests.add(block.getLocation());
                    }
                }
            }
        }
        return chests;
    }


    /**
     * Cheap filters run before canSeeEntity, which may cast thousands of rays. The remaining
     * entities are sorted by squared distance and the nearest is returned, or null when none
     * remain. getFirst is the List method added in Java 21.
     */
    private Entity findVisibleTargetInRadius() {
        if (this.npc == null || !this.npc.isSpawned()) {
            return null;
        }

        Location npcLocation = this.npc.getEntity().getLocation();
        List<Entity> nearbyEntities = npcLocation.getWorld()
                .getNearbyEntities(npcLocation, maxRadius, maxRadius, maxRadius)
                .stream()
                .filter(entity -> !entity.equals(this.npc.getEntity()))
                .filter(this::isValidTarget)
                .filter(this::canSeeEntity)
                .sorted(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(npcLocation)))
                .toList();

        return nearbyEntities.isEmpty() ? null : nearbyEntities.getFirst();
    }

    /**
     * A real player qualifies when online and not in creative mode. A player-type Citizens NPC
     * qualifies when it is any NPC other than this one. Non-player entities never qualify.
     */
    private boolean isValidTarget(Entity entity) {
        if (entity instanceof Player) {
            if(!CitizensAPI.getNPCRegistry().isNPC(entity)) {
                Player player = (Player) entity;
                return player.getGameMode() != GameMode.CREATIVE && player.isOnline();
            } else {
                return this.isTargetableNpc(entity);
            }
        }
        return false;
    }


    /**
     * Returns the first chest in scan order, with the lowest X offset first, then Y, then Z, and
     * not the nearest. Example: a chest at offset (-30, 0, 0) is chosen over one at (1, 0, 0).
     */
    private Location findUnattemptedChest() {
        Location npcLocation = this.npc.getEntity().getLocation();
        List<Location> chests = findChestsInRadius(npcLocation, 40);

        return chests.stream()
                .filter(chest -> !attemptedChests.contains(chest))
                .findFirst()
                .orElse(null);
    }

    /**
     * Counts a main-hand item as a weapon when its type name contains SWORD or ends in _AXE. The
     * entity is cast to Player, so only player-type NPCs pass the cast.
     */
    private boolean hasCombatEquipment() {
        Player playerNpc = (Player) this.npc.getEntity();

        if (playerNpc != null) {
            ItemStack mainHand = playerNpc.getEquipment().getItemInMainHand();

            return mainHand != null && (mainHand.getType().toString().contains("SWORD") || mainHand.getType().toString().endsWith("_AXE"));
        }

        return false;
    }

    /**
     * This casts rays from the standing eye height of 1.62 to a grid of points around the target,
     * up to 16×16×16 = 4096 rays. It returns true on the first ray that meets no block before
     * its target point. Fluids and passable blocks do not block sight.
     */
    private boolean canSeeEntity(Entity entity) {
        if (this.npc == null || !this.npc.isSpawned() || entity == null || !entity.isValid()) {
            return false;
        }

        Location npcLocation = this.npc.getEntity().getLocation().add(0, 1.62, 0);
        World world = npcLocation.getWorld();

        double[] yOffsets = {-0.25, 0, 0.25, 0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 2.25, 2.5, 2.75, 3.0, 3.25, 3.5};
        double[] xzOffsets = {-1.0, -0.75, -0.5, -0.25, 0, 0.25, 0.5, 0.75, 1.0, -1.0, 1.0, -0.75, 0.75, -0.5, 0.5, 0};

        for (double yOffset : yOffsets) {
            for (double xzOffsetX : xzOffsets) {
                for (double xzOffsetZ : xzOffsets) {
                    Location targetPoint = entity.getLocation().add(xzOffsetX, yOffset, xzOffsetZ);

                    Vector direction = targetPoint.toVector().subtract(npcLocation.toVector()).normalize();

                    RayTraceResult result = world.rayTraceBlocks(npcLocation, direction, npcLocation.distance(targetPoint), FluidCollisionMode.NEVER, true);

                    if (result == null || result.getHitBlock() == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any other Citizens NPC is targetable, whatever its own behavior.
     */
    private boolean isTargetableNpc(Entity entity) {
        NPC targetNpc = CitizensAPI.getNPCRegistry().getNPC(entity);
        return targetNpc != null && !targetNpc.equals(this.npc);
    }




    /**
     * Compares squared distances to avoid a square root, so a radius of 3 means a squared distance
     * of at most 9. Bukkit's distanceSquared throws if the two locations are in different worlds.
     */
    private boolean isNearLocation(Location location1, Location location2, double radius) {
        return location1.distanceSquared(location2) <= radius * radius;
    }

    /**
     * Picks uniformly among chests found by findChestsNearby, including chests already attempted.
     * With none found it falls back to the NPC's stored location.
     */
    public Location getRandomChestLocation() {
        List<Location> locations = findChestsNearby();
        if (!locations.isEmpty()) {
            Random random = new Random();
            return locations.get(random.nextInt(locations.size()));
        }

        return this.npc.getStoredLocation();
    }

    /**
     * Returns false when the NPC has no entity, as when it is despawned. The radius is compared
     * squared against the chest block's corner location.
     */
    private boolean isNearChest(NPC npc, Block chestBlock, int radius) {
        if (npc.getEntity() == null) return false;

        Location npcLocation = npc.getEntity().getLocation();
        Location chestLocation = chestBlock.getLocation();

        return npcLocation.distanceSquared(chestLocation) <= radius * radius;
    }

    /**
     * Walks chests in scan order. Each chest within lootRadius is looted, then assignNextTask
     * runs. The first chest out of reach gets a route and ends the loop, so chests after it wait
     * for a later call.
     */
    private void findAndLootChests(NPC npc, int searchRadius, int lootRadius) {
        List<Block> chests = findChestsInRadius(npc, searchRadius);

        for (Block chestBlock : chests) {
            if (isNearChest(npc, chestBlock, lootRadius)) {
                lootChest(chestBlock.getLocation());
                assignNextTask(npc);
                continue;
            } else {
                navigateToChest(npc, chestBlock);
                break;
            }
        }
    }

    /**
     * Same cube scan as the Location overload, but it returns Block objects and centres on the
     * NPC's entity, which must exist.
     */
    private List<Block> findChestsInRadius(NPC npc, int radius) {
        List<Block> chestBlocks = new ArrayList<>();
        Location npcLocation = npc.getEntity().getLocation();
        World world = npcLocation.getWorld();

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = world.getBlockAt(npcLocation.clone().add(x, y, z));
                    if (isChest(block)) {
                        chestBlocks.add(block);
                    }
                }
            }
        }
        return chestBlocks;
    }

    /**
     * Unlike moveTo, this does no reachability check and enables no sprint.
     */
    private void navigateToChest(NPC npc, Block chestBlock) {
        if (npc.getNavigator() != null) {
            npc.getNavigator().setTarget(chestBlock.getLocation());
        }
    }

    /**
     * Acts only while the current task is MOVE_TO_CHEST. A visible target takes priority over the
     * next chest, and the chest comes from getRandomChestLocation, which may repeat one already
     * looted.
     */
    private void assignNextTask(NPC npc) {
        if (this.currentTask != null && this.currentTask.getType() == TaskType.MOVE_TO_CHEST) {
            Entity targetPlayer = this.findVisibleTargetInRadius();
            if (targetPlayer != null) {
                this.assignTask(TaskType.ATTACK_PLAYER, targetPlayer);
            } else {
                Location nextChest = this.getRandomChestLocation();
                if (nextChest != null) {
                    this.assignTask(TaskType.MOVE_TO_CHEST, nextChest);
                } else {
                    this.idle();
                }
            }
        }
    }

    // Sends the chest lid open/close block action to players within 64 blocks
    private void setChestOpened(Block block, boolean opened) {
        PacketContainer libPacket = new PacketContainer(PacketType.Play.Server.BLOCK_ACTION);

        libPacket.getBlockPositionModifier().write(0, new BlockPosition(block.getX(), block.getY(), block.getZ()));
        // The second integer carries the lid state: 1 when opened and 0 when closed.
        libPacket.getIntegers().write(0, 1);
        libPacket.getIntegers().write(1, opened ? 1 : 0);

        // The block type is written into the packet so the client applies the action to that
        // block.
        libPacket.getBlocks().write(0, block.getType());

        // 4096 is 64 squared. The check is strictly less than, so a player exactly 64 blocks away
        // is skipped.
        int distanceSquared = 4096;
        Location loc = block.getLocation();

        // A single try wraps the whole loop, so the first failed send stops delivery to the
        // remaining players.
        try {
            for(Player player : block.getWorld().getPlayers()) {
                if(player.getLocation().distanceSquared(loc) < distanceSquared) {
                    this.protocolManager.sendServerPacket(player, libPacket);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 30 ticks is 1.5 seconds at the normal 20 ticks per second. The close sound and packet reuse
     * the same Block reference.
     */
    private void animateChest(Block block) {
        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
        setChestOpened(block, true);

        Bukkit.getScheduler().scheduleSyncDelayedTask(NorvitiaAIBase.getInstance(), () -> {
            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_CHEST_CLOSE, 1.0f, 1.0f);
            setChestOpened(block, false);
        }, 30L);
    }


    /**
     * Only blocks whose state is a Container are looted. The interact event is fired so listeners
     * see a right click before the chest's inventory is read.
     */
    private void lootChest(Location chestLocation) {
        Block chestBlock = chestLocation.getBlock();
        if (!(chestBlock.getState() instanceof Container)) return;

        Player playerNpc = (Player) this.npc.getEntity();

        if(playerNpc == null) {
            NorvitiaAIBase.getInstance().getLogger().warning("Cannot init lootChest function: NPC is null");
            return;
        }

        PlayerInteractEvent playerInteractEvent = new PlayerInteractEvent(
                playerNpc, Action.RIGHT_CLICK_BLOCK, playerNpc.getEquipment().getItemInMainHand(),
                chestBlock, chestBlock.getFace(chestBlock)
        );

        Bukkit.getPluginManager().callEvent(playerInteractEvent);

        // The state is read again after the event, so the loop sees the inventory as the listeners
        // left it.
        Container chest = (Container) chestBlock.getState();
        Inventory chestInventory = chest.getInventory();

        animateChest(chestBlock);

        // A bow, sword or axe replaces the main-hand item, and the previous item is then added to
        // the inventory, so a stackable one cannot merge into the main-hand slot and be lost.
        // Arrows go to slot 9, the slot attackWithBow reads, and what lay there is added back, so
        // arrows join them. Armor is taken only when it is worn.
        for (ItemStack item : chestInventory.getContents()) {
            if (item != null) {
                Material type = item.getType();

                if (type == Material.BOW) {
                    ItemStack mainHand = playerNpc.getEquipment().getItemInMainHand();
                    playerNpc.getEquipment().setItemInMainHand(item);
                    if (mainHand != null) {
                        playerNpc.getInventory().addItem(mainHand);
                    }
                    chestInventory.remove(item);
                } else if (type == Material.ARROW) {
                    ItemStack slotNine = playerNpc.getInventory().getItem(9);
                    playerNpc.getInventory().setItem(9, item);
                    if (slotNine != null) playerNpc.getInventory().addItem(slotNine);
                    chestInventory.remove(item);
                } else if (type.toString().contains("SWORD") || type.toString().endsWith("_AXE")) {
                    ItemStack mainHand = playerNpc.getEquipment().getItemInMainHand();
                    playerNpc.getEquipment().setItemInMainHand(item);
                    if (mainHand != null) {
                        playerNpc.getInventory().addItem(mainHand);
                    }
                    chestInventory.remove(item);
                } else if (type.toString().contains("HELMET")) {
                    if (equipIfBetter(playerNpc.getEquipment()::getHelmet, playerNpc.getEquipment()::setHelmet, item)) chestInventory.remove(item);
                } else if (type.toString().contains("CHESTPLATE")) {
                    if (equipIfBetter(playerNpc.getEquipment()::getChestplate, playerNpc.getEquipment()::setChestplate, item)) chestInventory.remove(item);
                } else if (type.toString().contains("LEGGINGS")) {
                    if (equipIfBetter(playerNpc.getEquipment()::getLeggings, playerNpc.getEquipment()::setLeggings, item)) chestInventory.remove(item);
                } else if (type.toString().contains("BOOTS")) {
                    if (equipIfBetter(playerNpc.getEquipment()::getBoots, playerNpc.getEquipment()::setBoots, item)) chestInventory.remove(item);
                }
            }
        }
    }

    /**
     * Weapons are handled first, then armor one slot at a time. Each pass takes a fresh contents
     * snapshot, so it sees moves made by the earlier passes.
     */
    private void updateEquipment() {
        if (!(this.npc.getEntity() instanceof Player)) return;

        Player npcPlayer = (Player) this.npc.getEntity();
        Inventory inventory = npcPlayer.getInventory();

        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                // The main hand is re-read for each item, so a swap earlier in the loop raises the
                // bar. Example: holding a wooden sword (59) with stone (131) and iron (250) swords
                // in the inventory, the stone sword replaces the wooden one and the iron sword
                // then replaces the stone one.
                ItemStack currentWeapon = npcPlayer.getEquipment().getItemInMainHand();
                if (item.getType().toString().contains("SWORD") || item.getType().toString().endsWith("_AXE")) {
                    if (currentWeapon == null || isBetterWeapon(item, currentWeapon)) {
                        inventory.removeItem(item);
                        npcPlayer.getEquipment().setItemInMainHand(item);
                        inventory.addItem(currentWeapon);
                        if (this.veraNpc.isDebugEnabled()) {
                            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> ITEM UPDATE: " + item.getType());
                        }
                    }
                }
            }
        }

        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType().toString().contains("HELMET")) {
                if (equipIfBetter(npcPlayer.getEquipment()::getHelmet, npcPlayer.getEquipment()::setHelmet, item)) inventory.removeItem(item);
            }
        }
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType().toString().contains("CHESTPLATE")) {
                if (equipIfBetter(npcPlayer.getEquipment()::getChestplate, npcPlayer.getEquipment()::setChestplate, item)) inventory.removeItem(item);
            }
        }
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType().toString().contains("LEGGINGS")) {
                if (equipIfBetter(npcPlayer.getEquipment()::getLeggings, npcPlayer.getEquipment()::setLeggings, item)) inventory.removeItem(item);
            }
        }
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType().toString().contains("BOOTS")) {
                if (equipIfBetter(npcPlayer.getEquipment()::getBoots, npcPlayer.getEquipment()::setBoots, item)) inventory.removeItem(item);
            }
        }
    }


    /**
     * Maximum durability stands in for strength. Example: diamond (1561) beats iron (250), while a
     * sword and an axe of the same tier tie and are not swapped.
     */
    private boolean isBetterWeapon(ItemStack newWeapon, ItemStack currentWeapon) {
        return newWeapon.getType().getMaxDurability() > currentWeapon.getType().getMaxDurability();
    }


    /**
     * The new item is equipped only into an empty slot or over a strictly less durable one, which
     * then goes into the NPC's inventory. Returns whether it was equipped; the caller then takes
     * the source stack from where it lay.
     */
    private boolean equipIfBetter(Supplier<ItemStack> getCurrent, Consumer<ItemStack> setEquipment, ItemStack newItem) {
        ItemStack currentItem = getCurrent.get();
        if (currentItem == null || isBetterArmor(newItem, currentItem)) {
            setEquipment.accept(newItem);
            if (currentItem != null) ((Player) this.npc.getEntity()).getInventory().addItem(currentItem);
            return true;
        }
        return false;
    }

    /**
     * Example: an iron helmet (165) beats a leather one (55), while chainmail and iron helmets
     * both have 165, so neither replaces the other.
     */
    private boolean isBetterArmor(ItemStack newItem, ItemStack currentItem) {
        return newItem.getType().getMaxDurability() > currentItem.getType().getMaxDurability();
    }


    private boolean isChest(Block block) {
        return block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST;
    }

    
    /**
     * Steps 1.5 blocks straight away from the target. getLocation returns a copy, so the add does
     * not move the entity. If that spot cannot be reached, a random spot within 3 blocks on each
     * axis is tried.
     */
    private void resolveClashWithTarget(Entity target) {
        Location npcLocation = this.npc.getEntity().getLocation();
        Location targetLocation = target.getLocation();

        Vector direction = npcLocation.toVector().subtract(targetLocation.toVector()).normalize();
        Location newLocation = npcLocation.add(direction.multiply(1.5));

        if (this.npc.getNavigator().canNavigateTo(newLocation)) {
            this.npc.getNavigator().setTarget(newLocation);
            enableSprinting();
        } else {
            findRandomLocationAsync(3, this.npc.getEntity().getLocation()).thenAccept(location -> {
                if (location != null && this.npc.getNavigator().canNavigateTo(location)) {
                    this.npc.getNavigator().setTarget(location);
                    enableSprinting();
                }
            });
        }
    }

    /**
     * Same as resolveClashWithTarget, but it steps 2 blocks away and its random fallback reaches 5
     * blocks on each axis.
     */
    private void resolveStuckSituation(Entity target) {
        Location npcLocation = this.npc.getEntity().getLocation();
        Location targetLocation = target.getLocation();

        Vector awayFromTarget = npcLocation.toVector().subtract(targetLocation.toVector()).normalize();

        Location newLocation = npcLocation.add(awayFromTarget.multiply(2));

        if (this.npc.getNavigator().canNavigateTo(newLocation)) {
            this.npc.getNavigator().setTarget(newLocation);
            enableSprinting();
        } else {
            findRandomLocationAsync(5, this.npc.getEntity().getLocation()).thenAccept(location -> {
                if (location != null && this.npc.getNavigator().canNavigateTo(location)) {
                    this.npc.getNavigator().setTarget(location);
                    enableSprinting();
                }
            });
        }
    }


    /**
     * True whenever the navigator is not navigating, including right after the NPC reaches its
     * destination.
     */
    private boolean isNavigationStuck() {
        return !this.npc.getNavigator().isNavigating();
    }

    public boolean hasTask() {
        if (this.currentTask != null) return true;

        return false;
    }

    /**
     * Returns the live Task object, or null when no task is set.
     */
    public Task getCurrentTask()  {
        return this.currentTask;
    }
}
