// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import net.minecraft.resources.ResourceLocation;

/** A recipe made by data generation, ready to be written. */
public interface FinishedRecipe {
    // getId
    ResourceLocation m_6445_();

    /** Readable description (type, result, inputs). */
    String describe();
}
