// Stand-in for a Minecraft server's player entity, used both for the players who join the stand-in server
// and for the entities of Citizens' player NPCs. It keeps the messages and packets it receives and whom it
// was told to hide or show.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class StandInPlayer extends StandInEntity implements Player {
    /** The slots of the main hand (the held hotbar slot), boots, leggings, chestplate and helmet. */
    private static final int MAIN_HAND = 0, BOOTS = 36, LEGGINGS = 37, CHESTPLATE = 38, HELMET = 39;

    private final String name;
    private final boolean online;
    private final boolean op;
    private volatile boolean sprinting;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final StandInInventory inventory = new StandInInventory(41, 36);
    public final List<String> messages = new CopyOnWriteArrayList<>();
    public final List<Object> packets = new CopyOnWriteArrayList<>();
    /** "hide NAME" and "show NAME", in the order the player was told. */
    public final List<String> visibility = new CopyOnWriteArrayList<>();

    public StandInPlayer(String name, Location location, boolean online, boolean op) {
        super(location);
        this.name = name;
        this.online = online;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        if (StandInServer.echo) {
            System.out.println("[" + name + "] " + message.replaceAll("§.", ""));
        }
    }

    /** A permission that no plugin declares belongs to operators, as on a server. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    /**
     * Health and, below, food are fixed at their full value of 20; a server lowers them with
     * damage and hunger.
     */
    @Override
    public double getHealth() {
        return 20;
    }

    @Override
    public int getFoodLevel() {
        return 20;
    }

    @Override
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** A server resends the inventory to the player's client; the stand-in has no client. */
    @Override
    public void updateInventory() {
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        // Only recorded, here and in showPlayer; the players' sight of each other does not change,
        // unlike on Bukkit.
        visibility.add("hide " + player.getName());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        visibility.add("show " + player.getName());
    }

    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity) {
        // An arrow is always made, so asking for another projectile class fails at the cast, where
        // Bukkit spawns the type asked for.
        StandInEntity.ArrowEntity arrow = new StandInEntity.ArrowEntity(getLocation(), this);
        arrow.setVelocity(velocity);
        ((StandInWorld) getWorld()).add(arrow);
        return projectile.cast(arrow);
    }

    @Override
    public EntityEquipment getEquipment() {
        return new EntityEquipment() {
            private ItemStack get(int slot) {
                ItemStack item = inventory.getItem(slot);
                return item == null ? new ItemStack(Material.AIR) : item;
            }

            @Override
            public ItemStack getItemInMainHand() {
                // Slot 0 stands for the main hand whichever hotbar slot is held; Bukkit reads the
                // held slot.
                return get(MAIN_HAND);
            }

            @Override
            public void setItemInMainHand(ItemStack item) {
                inventory.setItem(MAIN_HAND, item);
            }

            @Override
            public ItemStack getHelmet() {
                return get(HELMET);
            }

            @Override
            public void setHelmet(ItemStack helmet) {
                inventory.setItem(HELMET, helmet);
            }

            @Override
            public ItemStack getChestplate() {
                return get(CHESTPLATE);
            }

            @Override
            public void setChestplate(ItemStack chestplate) {
                inventory.setItem(CHESTPLATE, chestplate);
            }

            @Override
            public ItemStack getLeggings() {
                return get(LEGGINGS);
            }

            @Override
            public void setLeggings(ItemStack leggings) {
                inventory.setItem(LEGGINGS, leggings);
            }

            @Override
            public ItemStack getBoots() {
                return get(BOOTS);
            }

            @Override
            public void setBoots(ItemStack boots) {
                inventory.setItem(BOOTS, boots);
            }
        };
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
