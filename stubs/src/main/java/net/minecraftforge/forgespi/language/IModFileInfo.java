// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.forgespi.language;

public class IModFileInfo {
}
