// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final FlowingFluid f_76193_ = new FlowingFluid("water"); // WATER

    static {
        f_76193_.addTag(FluidTags.f_13131_);
    }
}
