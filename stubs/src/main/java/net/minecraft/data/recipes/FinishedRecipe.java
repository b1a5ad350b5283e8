// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;


/** A recipe made by data generation, ready to be written. */
public interface FinishedRecipe {

    /** Readable description (type, result, inputs). */
    String describe();
}
