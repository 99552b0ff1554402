// Stand-in for a Minecraft server's world: a flat one, solid ground up to a height and air above, holding
// the blocks set on it, chest inventories and entities. A chunk counts as loaded once a block in it is set
// or an entity is put into it. Safe to read from other threads.
package standin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Chunk;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/**
 * Answers World calls from its maps: materials set through StandInBlock.setType override the
 * computed ground, and a chest block gets its 27-slot inventory on first getState, dropped when
 * setType gives another material.
 */
public class StandInWorld implements World {
    private final String name;
    private final int groundHeight;
    private final Map<Long, Material> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Inventory> chestInventories = new ConcurrentHashMap<>();
    private final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();
    final List<Entity> entities = new CopyOnWriteArrayList<>();
    public final List<Sound> sounds = new CopyOnWriteArrayList<>();

    public StandInWorld(String name, int groundHeight) {
        this.name = name;
        this.groundHeight = groundHeight;
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    private static long chunkKey(int x, int z) {
        return (long) (x >> 4) << 32 | ((z >> 4) & 0xFFFFFFFFL);
    }

    Material typeAt(int x, int y, int z) {
        Material set = blocks.get(key(x, y, z));
        if (set != null) {
            return set;
        }
        return y >= getMinHeight() && y <= groundHeight ? Material.GRASS_BLOCK : Material.AIR;
    }

    void add(Entity entity) {
        Location location = entity.getLocation();
        loadedChunks.add(chunkKey(location.getBlockX(), location.getBlockZ()));
        entities.add(entity);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public int getHighestBlockYAt(Location location) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && typeAt(location.getBlockX(), y, location.getBlockZ()) == Material.AIR) {
            y--;
        }
        return y;
    }

    @Override
    public int getMinHeight() {
        // Both height bounds are fixed, whatever the world; a real world reports its dimension's
        // range.
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return entities.stream().filter(entity -> {
            Location at = entity.getLocation();
            return Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z;
        }).toList();
    }

    @Override
    public List<Player> getPlayers() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInEntity.ItemEntity dropped = new StandInEntity.ItemEntity(location, item.clone());
        add(dropped);
        return dropped;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only records the sound; location, volume and pitch are ignored and no player hears it,
        // unlike Bukkit.
        sounds.add(sound);
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return loadedChunks.stream().map(k -> new StandInChunk(this, (int) (k >> 32), (int) (long) k)).toArray(Chunk[]::new);
    }

    /** Walks the ray in steps of a twentieth of a block to the first solid block; fluids and passable blocks are not solid. */
    @Override
    public RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks) {
        // Ignores the fluid mode and passable flag and samples points 0.05 apart, so a clipped
        // block can be missed; Bukkit's trace tests every block crossed.
        Vector step = direction.clone().normalize().multiply(0.05);
        Location at = start.clone();
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.05, at.add(step)) {
            Block block = getBlockAt(at);
            if (block.getType().isSolid()) {
                return new RayTraceResult(block);
            }
        }
        return null;
    }

    record StandInChunk(StandInWorld world, int chunkX, int chunkZ) implements Chunk {
        @Override
        public Block getBlock(int x, int y, int z) {
            return world.getBlockAt(chunkX * 16 + x, y, chunkZ * 16 + z);
        }
    }

    /** A block position; two of one position are equal. */
    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        @Override
        public Material getType() {
            return world.typeAt(x, y, z);
        }

        @Override
        public void setType(Material type) {
            // No physics updates run here, unlike Bukkit's setType(Material).
            world.blocks.put(key(x, y, z), type);
            world.loadedChunks.add(chunkKey(x, z));
            if (type != Material.CHEST && type != Material.TRAPPED_CHEST) {
                world.chestInventories.remove(key(x, y, z));
            }
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return world.getBlockAt(x + modX, y + modY, z + modZ);
        }

        @Override
        public BlockFace getFace(Block block) {
            return Arrays.stream(BlockFace.values())
                    .filter(face -> getRelative(face.getModX(), face.getModY(), face.getModZ()).equals(block))
                    .findFirst().orElse(null);
        }

        /** A chest's state holds the chest's own 27-slot inventory; other blocks have a plain state. */
        @Override
        public BlockState getState() {
            Material type = getType();
            if (type != Material.CHEST && type != Material.TRAPPED_CHEST) {
                return new StandInState(this);
            }
            Inventory inventory = world.chestInventories.computeIfAbsent(key(x, y, z), k -> new StandInInventory(27, 27));
            return new StandInChest(this, inventory);
        }
    }

    record StandInState(StandInBlock block) implements BlockState {
    }

    record StandInChest(StandInBlock block, Inventory inventory) implements Chest {
        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
