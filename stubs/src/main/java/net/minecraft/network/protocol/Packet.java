// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.network.protocol;

/** A vanilla packet for a listener of type T (data only here). */
public interface Packet<T> {
}
