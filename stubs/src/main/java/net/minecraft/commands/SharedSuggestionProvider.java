// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
