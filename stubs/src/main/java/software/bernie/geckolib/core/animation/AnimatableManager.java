// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable instance, registered on creation. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private double lastUpdateTime;
    private boolean isFirstTick = true;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> c : registrar.controllers) controllers.put(c.getName(), (AnimationController) c);
    }

    public Map<String, AnimationController<T>> getAnimationControllers() { return controllers; }

    public AnimationController<T> getController(String name) { return controllers.get(name); }

    public double getLastUpdateTime() { return lastUpdateTime; }
    public boolean isFirstTick() { return isFirstTick; }

    /** Runs every controller's state handler once, as a render frame or tick would. */
    public void tickControllers(T animatable, double animationTick, boolean isMoving) {
        AnimationState<T> state = new AnimationState<>(animatable, 0f, 0f, 0f, isMoving);
        state.animationTick = animationTick;
        tickControllers(state);
    }

    /** Runs every controller with the given state (it ends up naming the last controller, as in a frame). */
    public void tickControllers(AnimationState<T> state) {
        lastUpdateTime = state.getAnimationTick();
        isFirstTick = false;
        for (AnimationController<T> c : controllers.values()) c.process(state);
    }

    public static final class ControllerRegistrar {
        private final java.util.List<AnimationController<?>> controllers = new java.util.ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            java.util.Collections.addAll(this.controllers, controllers);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            controllers.removeIf(c -> c.getName().equals(name));
            return this;
        }
    }
}
