/*
 * Builds Citizens player NPCs in one of two ways: by skin name, or by a texture and signature pair
 * stored persistently under the NPC's name. Each method registers a player-type NPC and spawns it
 * at the given location. It touches the skin only if the spawn succeeded and a skin trait is
 * already present.
 */
package net.norvitia.norvitiaAIBase.npc;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;

public class NPCCreator {

    public NPCCreator() {
    }

    public NPC createNpc(String name, Location location, String skinName) {
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, name);
        npc.spawn(location);
        if (npc.isSpawned() && npc.getTrait(SkinTrait.class) != null) {
            SkinTrait skinTrait = npc.getOrAddTrait(SkinTrait.class);
            skinTrait.setSkinName(skinName, true);
        }
        npc.setBukkitEntityType(EntityType.PLAYER); // Ensure it's set as a player
        npc.setAlwaysUseNameHologram(false);
        return npc;
    }

    public NPC createNpc(String name, Location location, String texture, String signature) {
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, name);
        npc.spawn(location);
        if (npc.isSpawned() && npc.getTrait(SkinTrait.class) != null) {
            SkinTrait skinTrait = npc.getOrAddTrait(SkinTrait.class);
            // The call takes name, then signature, then texture, unlike this method's
            // texture-then-signature parameter order.
            skinTrait.setSkinPersistent(name, signature, texture);
        }
        return npc;
    }

}
