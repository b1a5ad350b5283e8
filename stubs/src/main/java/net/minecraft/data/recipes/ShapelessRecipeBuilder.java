// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

public class ShapelessRecipeBuilder {
}
