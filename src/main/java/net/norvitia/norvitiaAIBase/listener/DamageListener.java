/*
 * Connects damage on Citizens NPCs to this plugin's VeraNpc wrappers. For an entity-on-entity hit,
 * it finds the wrapper by Citizens id and points the NPC's AI at the attacking player or the
 * player who shot the arrow. It then applies damage and knockback through the wrapper. Citizens'
 * own NPCDamageEvent goes to damageNPC with no attacker. Both handlers log when debug is on and
 * warn when Citizens knows the NPC but the manager does not.
 */
package net.norvitia.norvitiaAIBase.listener;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCDamageEvent;
import net.citizensnpcs.api.npc.NPC;
import net.norvitia.norvitiaAIBase.NorvitiaAIBase;
import net.norvitia.norvitiaAIBase.ai.NpcAI;
import net.norvitia.norvitiaAIBase.npc.NPCManager;
import net.norvitia.norvitiaAIBase.npc.VeraNpc;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DamageListener implements Listener {

    /**
     * Copied once at construction; the listener is built in onEnable after the manager exists.
     */
    private final NPCManager npcManager;

    public DamageListener() {
        npcManager = NorvitiaAIBase.getInstance().getNpcManager();
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Citizens NPCs are Player entities, so real players pass this test too; getNPC returns
        // null for them and the handler stops.
        if (event.getEntity() instanceof Player) {
            NPC npc = CitizensAPI.getNPCRegistry().getNPC(event.getEntity());
            if (npc == null) {
                return;
            }

            // The Citizens id is the manager's key, so a Citizens NPC this plugin did not create
            // yields null and reaches the warning at the end.
            VeraNpc veraNpc = npcManager.getVeraNpc(npc.getId());
            if (veraNpc != null && veraNpc.isDebugEnabled()) {
                NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> DAMAGED");
            }

            if (veraNpc != null) {
                NpcAI npcAI = veraNpc.getNpcAI();

                if (event.getDamager() instanceof Player) {
                    // An NPC already running ATTACK_PLAYER keeps its task even if a different
                    // player hits it: attacking A and hit by B, it stays on A. Any other task is
                    // cancelled and replaced.
                    if (npcAI.getCurrentTask() != null) {
                        if (npcAI.getCurrentTask().getType() != NpcAI.TaskType.ATTACK_PLAYER) {
                            npcAI.cancelTask();
                            npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) event.getDamager());
                        }
                    } else {
                        // With no current task, the new attack task is assigned right after the
                        // cancel.
                        npcAI.cancelTask();
                        npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) event.getDamager());
                    }
                    // The wrapper takes the damage first and the knockback second; every branch
                    // uses the same 0.5 and 0.4 knockback arguments.
                    veraNpc.damageNPC(npc, event.getDamage(), event.getDamager());
                    veraNpc.applyKnockback(npc, event.getDamager(), 0.5, 0.4);
                } else if (event.getDamager() instanceof Player && CitizensAPI.getNPCRegistry().isNPC(event.getDamager())) {
                    if (npcAI.getCurrentTask() != null) {
                        if (npcAI.getCurrentTask().getType() != NpcAI.TaskType.ATTACK_PLAYER) {
                            npcAI.cancelTask();
                            npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) event.getDamager());
                        }
                    } else {
                        npcAI.cancelTask();
                        npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) event.getDamager());
                    }
                    veraNpc.damageNPC(npc, event.getDamage(), event.getDamager());
                    veraNpc.applyKnockback(npc, event.getDamager(), 0.5, 0.4);
                } else if (event.getDamager() instanceof Arrow) {
                    Arrow arrow = (Arrow) event.getDamager();

                    // Arrows shot by non-players, such as skeletons or dispensers, match no
                    // branch, so the NPC neither retargets nor takes wrapper damage.
                    if (arrow.getShooter() instanceof Player) {
                        if (npcAI.getCurrentTask() != null) {
                            if (npcAI.getCurrentTask().getType() != NpcAI.TaskType.ATTACK_PLAYER) {
                                npcAI.cancelTask();
                                npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) arrow.getShooter());
                            }
                        } else {
                            npcAI.cancelTask();
                            npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) arrow.getShooter());
                        }

                        // damageNPC still receives the arrow as damager, while the task target and
                        // knockback source below are the shooter.
                        veraNpc.damageNPC(npc, event.getDamage(), event.getDamager());
                        veraNpc.applyKnockback(npc, (Player) arrow.getShooter(), 0.5, 0.4);
                    } else if (arrow.getShooter() instanceof Player && CitizensAPI.getNPCRegistry().isNPC((Entity) arrow.getShooter())) {
                        if (npcAI.getCurrentTask() != null) {
                            if (npcAI.getCurrentTask().getType() != NpcAI.TaskType.ATTACK_PLAYER) {
                                npcAI.cancelTask();
                                npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) arrow.getShooter());
                            }
                        } else {
                            npcAI.cancelTask();
                            npcAI.assignTask(NpcAI.TaskType.ATTACK_PLAYER, (Player) arrow.getShooter());
                        }
                        veraNpc.damageNPC(npc, event.getDamage(), event.getDamager());
                        veraNpc.applyKnockback(npc, (Entity) arrow.getShooter(), 0.5, 0.4);
                    }
                }
            } else {
                NorvitiaAIBase.getInstance().getLogger().warning("Failed to fetch VeraNpc from NPCManager!");
            }
        }
    }

    @EventHandler
    public void onNPCDamage(NPCDamageEvent event) {
        NPC npc = event.getNPC();
        // This event carries no attacker, so the AI task is left alone and damageNPC gets null in
        // its place.
        VeraNpc veraNpc = npcManager.getVeraNpc(npc.getId());

        if (veraNpc != null && veraNpc.isDebugEnabled()) {
            NorvitiaAIBase.getInstance().getLogger().info("NPC (" + npc.getId() + ") -> TASK DAMAGED (NPC_EVENT)");
        }

        if (veraNpc != null) {
            veraNpc.damageNPC(npc, event.getDamage(), null);
        } else {
            NorvitiaAIBase.getInstance().getLogger().warning("Failed to fetch VeraNpc from NPCManager!");
        }
    }
}
