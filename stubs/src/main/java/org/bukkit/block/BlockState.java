// Stand-in for the Bukkit API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package org.bukkit.block;

/** A snapshot of a block; two states of one block are equal. */
public interface BlockState {
}
