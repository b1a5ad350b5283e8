// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
