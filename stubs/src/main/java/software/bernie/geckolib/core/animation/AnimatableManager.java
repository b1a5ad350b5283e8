// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** The controllers of one animatable instance, registered on creation. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar();
        animatable.registerControllers(registrar);
        for (AnimationController<?> c : registrar.controllers) controllers.put(c.getName(), (AnimationController) c);
    }

    public Map<String, AnimationController<T>> getAnimationControllers() { return controllers; }

    /** Runs every controller's state handler once, as a render frame or tick would. */
    public void tickControllers(T animatable, double animationTick, boolean isMoving) {
        // GeckoLib has no tickControllers; its AnimationProcessor drives the controllers each
        // render frame.
        AnimationState<T> state = new AnimationState<>(animatable, 0f, 0f, 0f, isMoving);
        state.animationTick = animationTick;
        tickControllers(state);
    }

    /** Runs every controller with the given state (it ends up naming the last controller, as in a frame). */
    public void tickControllers(AnimationState<T> state) {
        for (AnimationController<T> c : controllers.values()) c.process(state);
    }

    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers = new ArrayList<>();

        public ControllerRegistrar add(AnimationController<?>... controllers) {
            Collections.addAll(this.controllers, controllers);
            return this;
        }
    }
}
