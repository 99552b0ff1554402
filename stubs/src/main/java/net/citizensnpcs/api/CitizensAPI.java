// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {
    private static NPCRegistry registry;

    private CitizensAPI() {
    }

    /** Set by the stand-in server when it loads Citizens. */
    public static void setNPCRegistry(NPCRegistry registry) {
        CitizensAPI.registry = registry;
    }

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }
}
