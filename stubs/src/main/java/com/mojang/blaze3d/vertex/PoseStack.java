// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A real matrix stack (code may read it); nothing is drawn with it. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }   // pose
        public Matrix3f m_252943_() { return normal; } // normal
    }

    public void m_85836_() { // pushPose
        Pose top = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /**
     * Popping the last remaining pose throws here, whereas Minecraft's popPose removes it without
     * this check.
     */
    public void m_85849_() { // popPose
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        stack.removeLast();
    }

    public Pose m_85850_() { return stack.getLast(); } // last

    public void m_252880_(float x, float y, float z) { stack.getLast().pose.translate(x, y, z); } // translate

    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); } // translate

    public void m_85841_(float x, float y, float z) { // scale
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1f);
            return;
        }
        float ix = 1f / x, iy = 1f / y, iz = 1f / z;
        // For unequal factors the normal is scaled by the cube root of 1/(xyz) times each inverse,
        // whereas Minecraft uses the inverse cube root here.
        float n = (float) Math.cbrt(ix * iy * iz);
        p.normal.scale(n * ix, n * iy, n * iz);
    }

    public void m_252781_(Quaternionf q) { // mulPose
        Pose p = stack.getLast();
        p.pose.rotate(q);
        p.normal.rotate(q);
    }

    public void m_252931_(Matrix4f m) { stack.getLast().pose.mul(m); } // mulPoseMatrix
}
