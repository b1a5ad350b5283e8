// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    // codec
    Codec<S> m_304836_();
}
