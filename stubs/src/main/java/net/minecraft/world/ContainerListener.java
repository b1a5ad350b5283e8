// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
