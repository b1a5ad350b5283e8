// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Stores a state handler and the animation it last set. Whoever ticks calls process(state): the handler runs and
 * picks the RawAnimation (its first stage becomes the current animation); STOP clears it. No keyframes are played.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected RawAnimation currentRawAnimation;
    protected AnimationProcessor.QueuedAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }

    public AnimationProcessor.QueuedAnimation getCurrentAnimation() { return currentAnimation; }

    /** Runs the state handler for this tick. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        PlayState result = stateHandler.handle(state);
        if (result == PlayState.STOP) stop();
        return result;
    }

    public void setAnimation(RawAnimation raw) {
        if (raw == null || raw.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (raw.equals(currentRawAnimation)) return;
        currentRawAnimation = raw;
        RawAnimation.Stage first = raw.getAnimationStages().get(0);
        currentAnimation = new AnimationProcessor.QueuedAnimation(
                new Animation(first.animationName(), 0, first.loopType()), first.loopType());
    }

    public void stop() {
        currentRawAnimation = null;
        currentAnimation = null;
    }
}
