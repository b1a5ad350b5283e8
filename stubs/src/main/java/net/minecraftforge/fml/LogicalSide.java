// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;
}
