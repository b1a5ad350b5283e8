// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.brewing;

public class BrewingRecipeRegistry {
}
