// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    // getResource
    Optional<Resource> m_213713_(ResourceLocation location);
}
