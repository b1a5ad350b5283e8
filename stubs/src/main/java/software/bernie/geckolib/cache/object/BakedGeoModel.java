// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.cache.object;

import java.util.List;

/** A loaded model: its top-level bones. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
