// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;

import org.bukkit.Material;

/**
 * Unlike ProtocolLib's, this holds no game packet: each modifier is its own list, not the packet's
 * fields.
 */
public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<BlockPosition> blockPositions = new StructureModifier<>();
    private final StructureModifier<Integer> integers = new StructureModifier<>();
    private final StructureModifier<Material> blocks = new StructureModifier<>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<BlockPosition> getBlockPositionModifier() {
        return blockPositions;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<Material> getBlocks() {
        return blocks;
    }
}
