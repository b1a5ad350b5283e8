// Stand-in for Minecraft (not served by a registry here).
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = deg -> new Quaternionf().rotationX(deg * (float) (Math.PI / 180));  // XP
    Axis f_252436_ = deg -> new Quaternionf().rotationY(deg * (float) (Math.PI / 180));  // YP
    Axis f_252403_ = deg -> new Quaternionf().rotationZ(deg * (float) (Math.PI / 180));  // ZP

    Quaternionf m_252977_(float degrees); // rotationDegrees
}
