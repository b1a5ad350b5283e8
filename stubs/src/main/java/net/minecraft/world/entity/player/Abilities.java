// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_; // invulnerable
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean f_35937_; // instabuild
    public boolean f_35938_ = true; // mayBuild
    private float flyingSpeed = 0.05f;
    private float walkingSpeed = 0.1f;

    public void m_35943_(float speed) { this.flyingSpeed = speed; } // setFlyingSpeed
}
