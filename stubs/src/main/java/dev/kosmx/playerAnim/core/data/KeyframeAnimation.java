// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.core.data;

/** Timing of a keyframe animation (no keyframes are kept). */
public final class KeyframeAnimation {
    public final int beginTick;
    public final int endTick;
    public final int stopTick;
    public final boolean isInfinite;
    public final int returnToTick;

    public KeyframeAnimation(int beginTick, int endTick, int stopTick, boolean isInfinite, int returnToTick) {
        this.beginTick = beginTick;
        this.endTick = endTick;
        this.stopTick = stopTick;
        this.isInfinite = isInfinite;
        this.returnToTick = returnToTick;
    }

    public int getLength() { return stopTick; }
}
