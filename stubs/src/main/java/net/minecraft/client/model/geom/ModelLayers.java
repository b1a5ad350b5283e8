// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171155_ = new ModelLayerLocation(new ResourceLocation("minecraft", "armor_stand"), "main"); // ARMOR_STAND? (as used: humanoid dummy)
}
