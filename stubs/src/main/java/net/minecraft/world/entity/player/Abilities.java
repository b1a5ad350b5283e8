// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_; // instabuild
    private float flyingSpeed = 0.05f;

    public void m_35943_(float speed) { this.flyingSpeed = speed; } // setFlyingSpeed
}
