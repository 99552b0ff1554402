// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.ai;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** Walks the NPC toward a target, a step every tick. */
public interface Navigator {
    void setTarget(Location target);

    void setTarget(Entity target, boolean aggressive);

    void cancelNavigation();

    boolean isNavigating();

    boolean canNavigateTo(Location location);

    NavigatorParameters getLocalParameters();
}
