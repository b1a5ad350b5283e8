// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

import java.util.ArrayDeque;
import java.util.Deque;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Stores a state handler and the animation it last set. Whoever ticks calls process(state): the handler runs and
 * picks the RawAnimation; STOP clears the current animation. No keyframes are played.
 */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    public enum State { RUNNING, TRANSITIONING, PAUSED, STOPPED }

    protected final T animatable;
    protected final String name;
    protected int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected RawAnimation currentRawAnimation;
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected final Deque<AnimationProcessor.QueuedAnimation> animationQueue = new ArrayDeque<>();
    protected State animationState = State.STOPPED;
    protected double animationSpeed = 1.0;
    protected double tickOffset;
    private PlayState lastPlayState = PlayState.STOP;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public AnimationController(T animatable, AnimationStateHandler<T> handler) {
        this(animatable, "base_controller", 0, handler);
    }

    public String getName() { return name; }
    public T getAnimatable() { return animatable; }
    public AnimationStateHandler<T> getStateHandler() { return stateHandler; }
    public AnimationProcessor.QueuedAnimation getCurrentAnimation() { return currentAnimation; }
    public RawAnimation getCurrentRawAnimation() { return currentRawAnimation; }
    public State getAnimationState() { return animationState; }
    public PlayState getLastPlayState() { return lastPlayState; }
    public void setAnimationSpeed(double speed) { this.animationSpeed = speed; }
    public AnimationController<T> transitionLength(int ticks) { this.transitionLength = ticks; return this; }

    /** Runs the state handler for this tick. */
    public PlayState process(AnimationState<T> state) {
        state.withController(this);
        lastPlayState = stateHandler.handle(state);
        if (lastPlayState == PlayState.STOP) {
            currentAnimation = null;
            currentRawAnimation = null;
            animationQueue.clear();
            animationState = State.STOPPED;
        }
        return lastPlayState;
    }

    public void setAnimation(RawAnimation raw) {
        if (raw == null || raw.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (raw.equals(currentRawAnimation) && animationState != State.STOPPED) return;
        currentRawAnimation = raw;
        animationQueue.clear();
        for (RawAnimation.Stage s : raw.getAnimationStages()) {
            animationQueue.add(new AnimationProcessor.QueuedAnimation(
                    new Animation(s.animationName(), s.additionalTicks(), s.loopType()), s.loopType()));
        }
        currentAnimation = animationQueue.poll();
        animationState = State.RUNNING;
    }

    /** Moves on to the next queued stage (when the current one has played). */
    public void nextStage() {
        AnimationProcessor.QueuedAnimation next = animationQueue.poll();
        if (next != null) currentAnimation = next;
    }

    public boolean isCurrentAnimation(RawAnimation raw) { return raw != null && raw.equals(currentRawAnimation); }

    public boolean hasAnimationFinished() { return animationState == State.STOPPED; }

    public void forceAnimationReset() { currentRawAnimation = null; }

    public void stop() {
        animationState = State.STOPPED;
    }
}
