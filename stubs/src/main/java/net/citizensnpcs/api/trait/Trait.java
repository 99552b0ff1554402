// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.trait;

/** Data or behaviour attached to an NPC. */
public abstract class Trait {
}
