// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Block getRelative(int modX, int modY, int modZ);

    /** The face of this block that the given block touches, SELF for this block, null if not adjacent. */
    BlockFace getFace(Block block);

    BlockState getState();
}
