// Stand-in for GeckoLib 4 (not served by a registry here).
package software.bernie.geckolib.core.animation;

/** A named animation clip with its length in ticks (0 when unknown) and loop type. */
public record Animation(String name, double length, LoopType loopType) {
    public enum LoopType {
        DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP;
    }
}
