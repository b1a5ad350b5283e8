// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

/** A failed game test check. */
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
