// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
    private final float x, y, z;

    public Vec3f(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }

    public Float getX() { return x; }
    public Float getY() { return y; }
    public Float getZ() { return z; }
}
