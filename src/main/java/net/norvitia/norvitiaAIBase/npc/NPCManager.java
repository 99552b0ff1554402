package net.norvitia.norvitiaAIBase.npc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.citizensnpcs.api.npc.NPC;
import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.ai.NpcAI;
import net.norvitia.norvitiaAIBase.ai.Options;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Keeps every NPC this plugin created, keyed by its Citizens id.
 */
public class NPCManager {

    private final HashMap<Integer, VeraNpc> npcCache;
    private final NPCCreator npcCreator;

    public NPCManager() {
        this.npcCache = new HashMap<>();
        this.npcCreator = new NPCCreator();

        NorvitiaAIBase.getInstance().getLogger().info("NPCManager successfully initialized.");
    }

    /**
     * The name also serves as the skin name.
     */
    public VeraNpc createAINpc(String name, Location location, boolean debug, Options... options) {
        return createAINpc(name, name, location, debug, options);
    }

    /**
     * Order matters here. The AI gets its back-reference before any option is enabled, and the NPC
     * is cached before its cycles start.
     */
    public VeraNpc createAINpc(String name, String skinName, Location location, boolean debug, Options... options) {
        NPC npc = npcCreator.createNpc(name, location, skinName);

        npc.setAlwaysUseNameHologram(false);

        NpcAI npcAI = new NpcAI(npc, 200D);
        VeraNpc veraNpc = new VeraNpc(npcAI, npc, location, name, skinName, debug);

        npcAI.setVeraNpc(veraNpc);
        Arrays.stream(options).toList().forEach(npcAI::enableOption);

        npcCache.put(npc.getId(), veraNpc);
        veraNpc.startCycle();

        registerNpcInTablist(npc);

        if (veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> INIT");
        }

        return veraNpc;
    }

    /**
     * Expects the id to be cached, because the lookup result is used directly. Cycles stop first
     * so no scheduled task runs against a destroyed NPC.
     */
    public void removeNpc(Integer id) {
        VeraNpc veraNpc = npcCache.get(id);
        veraNpc.stopCycle();
        removeNpcFromTablist(veraNpc.getNpc());
        npcCache.remove(id);
        veraNpc.getNpc().despawn();
        veraNpc.getNpc().destroy();
    }

    public void removeNpc(VeraNpc veraNpc) {
        veraNpc.stopCycle();
        removeNpcFromTablist(veraNpc.getNpc());
        npcCache.remove(veraNpc.getNpc().getId());
        veraNpc.getNpc().despawn();
        veraNpc.getNpc().destroy();
    }

    /**
     * Runs 10 ticks (half a second) later so the spawned entity exists. The hide/show pair
     * re-sends the NPC to every online player.
     */
    private void registerNpcInTablist(NPC npc) {
        Bukkit.getScheduler().scheduleSyncDelayedTask(NorvitiaAIBase.getInstance(), () -> {
            Player playerNpc = (Player) npc.getEntity();
            if (playerNpc != null) {
                Bukkit.getOnlinePlayers().forEach(player -> {
                    player.hidePlayer(NorvitiaAIBase.getInstance(), playerNpc);
                    player.showPlayer(NorvitiaAIBase.getInstance(), playerNpc);
                });
            }

        }, 10L);
    }

    /**
     * Also runs 10 ticks later, on the entity the NPC had when this was called, since both callers
     * despawn the NPC right after. It is skipped if the NPC had no entity.
     */
    private void removeNpcFromTablist(NPC npc) {
        Player playerNpc = (Player) npc.getEntity();
        Bukkit.getScheduler().scheduleSyncDelayedTask(NorvitiaAIBase.getInstance(), () -> {
            if (playerNpc != null) Bukkit.getOnlinePlayers().forEach(player -> player.hidePlayer(NorvitiaAIBase.getInstance(), playerNpc));
        }, 10L);
    }

    /**
     * Returns the live map, not a copy, so changes affect the manager.
     */
    public HashMap<Integer, VeraNpc> getNpcCache() {
        return npcCache;
    }

    public VeraNpc getVeraNpc(Integer id) {
        return npcCache.get(id);
    }
    /**
     * Scans a snapshot of the cached values. Returns the last spawned NPC whose entity equals the
     * argument, or null if none match.
     */
    public VeraNpc getVeraNpcByEntity(Entity entity) {
        VeraNpc veraNpc = null;
        ArrayList<VeraNpc> list = new ArrayList<>();
        npcCache.forEach((id, cachedNpc) -> {
            list.add(cachedNpc);
        });

        for (VeraNpc npc : list) {
            if (npc.getNpc().isSpawned() && npc.getNpc().getEntity().equals(entity)) veraNpc = npc;
        }

        return veraNpc;
    }

    /**
     * True if any spawned cached NPC's entity equals the argument. It keeps scanning after a match.
     */
    public boolean isNpc(Entity entity) {
        AtomicBoolean isNpc = new AtomicBoolean(false);
        npcCache.forEach((id, veraNpc) -> {
            if (veraNpc.getNpc().isSpawned() && veraNpc.getNpc().getEntity().equals(entity)) {
                isNpc.set(true);
            }
        });
        return isNpc.get();
    }

    public NPCCreator getNpcCreator() {
        return npcCreator;
    }
}
