// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

public interface ProtocolManager {
    void sendServerPacket(Player receiver, PacketContainer packet);
}
