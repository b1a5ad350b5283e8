// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.model.geom;

/** A baked model part (nothing is baked or drawn). */
public final class ModelPart {
    public ModelPart(ModelLayerLocation layer) {
    }
}
