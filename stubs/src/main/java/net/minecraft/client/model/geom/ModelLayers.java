// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.model.geom;

public class ModelLayers {
}
