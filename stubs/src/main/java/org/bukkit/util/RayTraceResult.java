// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.util;

import org.bukkit.block.Block;

public class RayTraceResult {
    private final Block hitBlock;

    public RayTraceResult(Block hitBlock) {
        this.hitBlock = hitBlock;
    }

    public Block getHitBlock() {
        return hitBlock;
    }
}
