// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    protected boolean f_24897_; // jump

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24901_() { f_24897_ = true; } // jump

    public void m_8124_() { // tick
        mob.m_6862_(f_24897_);
        f_24897_ = false;
    }
}
