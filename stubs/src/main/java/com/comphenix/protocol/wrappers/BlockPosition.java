// Stand-in for ProtocolLib, which runs only inside a live server: only the members that NorvitiaAIBase calls.
package com.comphenix.protocol.wrappers;

public record BlockPosition(int x, int y, int z) {
}
