// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.model.geom;

/** A model part by layer; holds a pose, draws nothing. */
public final class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }
}
