// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.flag;

/** The known feature flags; none beyond vanilla's base set here. */
public class FeatureFlagRegistry {
    private final FeatureFlagSet all = new FeatureFlagSet();

    // allFlags
    public FeatureFlagSet m_247355_() {
        return all;
    }
}
