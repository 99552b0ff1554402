// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.api.ai;

public class NavigatorParameters {
    private volatile float speedModifier = 1;

    public NavigatorParameters speedModifier(float speedModifier) {
        this.speedModifier = speedModifier;
        return this;
    }

    public float speedModifier() {
        return speedModifier;
    }
}
