// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final String name;
    private final FluidState source;
    private final Set<TagKey<Fluid>> tags = new HashSet<>();

    protected Fluid(String name) {
        this.name = name;
        this.source = new FluidState(this, true);
    }

    public String name() {
        return name;
    }

    public FluidState defaultFluidState() {
        return source;
    }

    // getSource(falling)
    public FluidState m_76068_(boolean falling) {
        // The falling flag is ignored; in Minecraft it sets the FALLING value of the returned
        // source state.
        return source;
    }

    // getTickDelay
    public int m_6718_(LevelReader level) {
        return this == Fluids.EMPTY ? 0 : 5;
    }

    public boolean isInTag(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public void addTag(TagKey<Fluid> tag) {
        tags.add(tag);
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
