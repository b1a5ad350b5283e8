// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

/** A loaded model: its top-level bones. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
    public Optional<GeoBone> getBone(String name) {
        for (GeoBone b : topLevelBones) {
            Optional<GeoBone> f = find(b, name);
            if (f.isPresent()) return f;
        }
        return Optional.empty();
    }

    private static Optional<GeoBone> find(GeoBone bone, String name) {
        if (bone.getName().equals(name)) return Optional.of(bone);
        for (GeoBone c : bone.getChildBones()) {
            Optional<GeoBone> f = find(c, name);
            if (f.isPresent()) return f;
        }
        return Optional.empty();
    }
}
