// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceLocation;

/** A recipe made by data generation, ready to be written. */
public interface FinishedRecipe {

    ResourceLocation getId();

    /** Readable description (type, result, inputs). */
    String describe();
}
