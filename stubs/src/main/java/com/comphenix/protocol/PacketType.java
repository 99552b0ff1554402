// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static final class Play {
        public static final class Server {
            public static final PacketType BLOCK_ACTION = new PacketType("BLOCK_ACTION");
        }
    }
}
