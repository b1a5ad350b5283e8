// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    protected FlowingFluid(String name) {
        super(name);
    }
}
