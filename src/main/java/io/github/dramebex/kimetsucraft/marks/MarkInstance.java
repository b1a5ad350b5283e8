/*
 * Level and expiry tick of one mark.
 */
package io.github.dramebex.kimetsucraft.marks;

public record MarkInstance(int level, long expiresAt) {
    /** expiresAt == -1 ⇒ permanent */
    public static final long PERMANENT = -1L;
    /**
     * Expiry is inclusive: expiresAt 100 is active at tick 100 but not at 101.
     */
    public boolean isActive(long gameTime) {
        return level > 0 && (expiresAt == PERMANENT || gameTime <= expiresAt);
    }
}
