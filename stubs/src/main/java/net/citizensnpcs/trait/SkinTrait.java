// Stand-in for the Citizens API (no registry here serves it): only the members that NorvitiaAIBase and the stand-in server call.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

/** The skin a player NPC shows: a player's skin by name, or a texture with its signature. */
public class SkinTrait extends Trait {
    private String skinName, signature, texture;

    public void setSkinName(String skinName, boolean forceUpdate) {
        this.skinName = skinName;
    }

    public void setSkinPersistent(String skinName, String signature, String data) {
        this.skinName = skinName;
        this.signature = signature;
        this.texture = data;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getSignature() {
        return signature;
    }

    public String getTexture() {
        return texture;
    }
}
