// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {
    /** A copy of the entity's location. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    /** False once removed or despawned. */
    boolean isValid();

    void remove();

    /** Throws IllegalArgumentException for a velocity that is not finite. */
    void setVelocity(Vector velocity);

    Vector getVelocity();

    void playEffect(EntityEffect effect);
}
