// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    /** x and z within the chunk (0-15), y in world height. */
    Block getBlock(int x, int y, int z);
}
