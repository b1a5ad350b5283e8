// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.api.layered.modifier;

/** Ticks the wrapped animation speed times per tick (whole ticks, with carry). */
public class SpeedModifier extends AbstractModifier {
    public float speed;
    private float delta;

    public SpeedModifier(float speed) {
        if (!Float.isFinite(speed)) throw new IllegalArgumentException("Speed must be a finite number");
        this.speed = speed;
    }

    public SpeedModifier() { this(1); }

    @Override
    public void tick() {
        delta += speed;
        while (delta >= 1f) {
            delta -= 1f;
            super.tick();
        }
    }
}
