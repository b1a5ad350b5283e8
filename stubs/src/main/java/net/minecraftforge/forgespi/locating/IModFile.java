// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.forgespi.locating;

public class IModFile {
}
