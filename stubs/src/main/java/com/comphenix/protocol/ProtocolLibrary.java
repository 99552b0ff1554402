// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol;

import standin.StandInPlayer;

public final class ProtocolLibrary {
    /** Hands each packet to the stand-in player, who keeps it. */
    private static final ProtocolManager MANAGER = (player, packet) -> ((StandInPlayer) player).packets.add(packet);

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}
