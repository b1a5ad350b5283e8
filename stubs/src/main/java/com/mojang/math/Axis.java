// Stand-in for Minecraft (not served by a registry here).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = deg -> new Quaternionf().rotationX(deg * (float) (Math.PI / 180));  // XP
    Axis f_252436_ = deg -> new Quaternionf().rotationY(deg * (float) (Math.PI / 180));  // YP
    Axis f_252403_ = deg -> new Quaternionf().rotationZ(deg * (float) (Math.PI / 180));  // ZP

    static Axis m_253057_(Vector3f axis) { // of
        return deg -> new Quaternionf().rotationAxis(deg * (float) (Math.PI / 180), axis);
    }

    Quaternionf m_252977_(float degrees); // rotationDegrees

    default Quaternionf m_252961_(float radians) { // rotation
        return m_252977_((float) Math.toDegrees(radians));
    }
}
