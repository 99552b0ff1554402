/*
 * Behaviours passed to createAINpc; the test command passes all five.
 */
package net.norvitia.norvitiaAIBase.ai;

public enum Options {
    ATTACK,
    WALK_RANDOMLY,
    COLLECT_ITEMS, UPDATE_EQUIPMENT, LOOT_CHESTS;
}
