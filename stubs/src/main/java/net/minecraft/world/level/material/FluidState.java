// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;
    /**
     * There is only a source flag here, while Minecraft's fluid state also holds a level and a
     * falling property.
     */
    private final boolean source;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
    }

    // getType
    public Fluid m_76152_() {
        return type;
    }

    // isEmpty
    public boolean m_76178_() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        return source && !m_76178_();
    }

    // is(TagKey)
    public boolean m_205070_(TagKey<Fluid> tag) {
        return type.isInTag(tag);
    }

    @Override
    public String toString() {
        return type + (source ? "" : "[flowing]");
    }
}
