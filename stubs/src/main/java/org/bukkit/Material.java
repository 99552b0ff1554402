// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit;

/** The blocks and items in use, with the game's maximum durability and whether the block is solid. */
public enum Material {
    AIR, WATER, LAVA, FIRE, BARRIER(0, true), GRASS_BLOCK(0, true), STONE(0, true), CHEST(0, true), TRAPPED_CHEST(0, true),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    GOLDEN_HELMET(77), GOLDEN_CHESTPLATE(112), GOLDEN_LEGGINGS(105), GOLDEN_BOOTS(91),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429),
    NETHERITE_HELMET(407), NETHERITE_CHESTPLATE(592), NETHERITE_LEGGINGS(555), NETHERITE_BOOTS(481),
    WOODEN_SWORD(59), IRON_SWORD(250), IRON_AXE(250), IRON_PICKAXE(250), BOW(384), ARROW, BREAD, GOLDEN_APPLE;

    private final short maxDurability;
    private final boolean solid;

    Material() {
        this(0, false);
    }

    Material(int maxDurability) {
        this(maxDurability, false);
    }

    Material(int maxDurability, boolean solid) {
        this.maxDurability = (short) maxDurability;
        this.solid = solid;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public boolean isSolid() {
        return solid;
    }

    /** Items that wear out stack to 1, the rest to 64. */
    public int getMaxStackSize() {
        return maxDurability > 0 ? 1 : 64;
    }
}
