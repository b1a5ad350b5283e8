// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A list of stages: animation names with how each one plays. */
public final class RawAnimation {
    public record Stage(String animationName, Animation.LoopType loopType, int additionalTicks) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String name) { return then(name, Animation.LoopType.PLAY_ONCE); }
    public RawAnimation thenLoop(String name) { return then(name, Animation.LoopType.LOOP); }
    public RawAnimation thenPlayAndHold(String name) { return then(name, Animation.LoopType.HOLD_ON_LAST_FRAME); }

    public RawAnimation then(String name, Animation.LoopType loopType) {
        // additionalTicks is always 0 here, since no thenWait(ticks) exists as in GeckoLib.
        stages.add(new Stage(name, loopType, 0));
        return this;
    }

    public List<Stage> getAnimationStages() { return stages; }

    @Override
    public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }

    @Override
    public int hashCode() { return Objects.hash(stages); }

    @Override
    public String toString() { return "RawAnimation" + stages; }
}
