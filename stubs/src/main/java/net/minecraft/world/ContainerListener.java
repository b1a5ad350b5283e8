// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void m_5757_(Container container); // containerChanged
}
