// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
