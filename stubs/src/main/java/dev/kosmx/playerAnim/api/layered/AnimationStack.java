// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Layers by priority. */
public class AnimationStack implements IAnimation {
    private record Entry(int priority, IAnimation layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public void addAnimLayer(int priority, IAnimation layer) {
        layers.add(new Entry(priority, layer));
        layers.sort(Comparator.comparingInt(Entry::priority));
    }

    public boolean removeLayer(IAnimation layer) { return layers.removeIf(e -> e.layer() == layer); }

    public boolean removeLayer(int priority) { return layers.removeIf(e -> e.priority() == priority); }

    @Override
    public boolean isActive() { return layers.stream().anyMatch(e -> e.layer().isActive()); }

    /**
     * Ticks inactive layers too, unlike PlayerAnimator, which ticks only active ones.
     */
    @Override
    public void tick() { for (Entry e : layers) e.layer().tick(); }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f v = value0;
        for (Entry e : layers) if (e.layer().isActive()) v = e.layer().get3DTransform(modelName, type, tickDelta, v);
        return v;
    }
}
