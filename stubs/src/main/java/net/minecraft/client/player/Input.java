// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.player;

/** Movement input of the client player for one tick. */
public class Input {
    public float f_108566_; // leftImpulse
    public float f_108567_; // forwardImpulse
    public boolean f_108572_; // jumping
    public boolean f_108573_; // shiftKeyDown
}
