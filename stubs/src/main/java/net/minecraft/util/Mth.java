// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

/** Small maths helpers; angles in radians for sin/cos, degrees for the wrap/rotLerp helpers. */
public final class Mth {
    /**
     * Unlike Minecraft, whose sin and cos read a 65536-entry table, these return exact Math.sin
     * and Math.cos values.
     */
    private Mth() {}

    // sin
    public static float m_14031_(float rad) { return (float) Math.sin(rad); }

    // cos
    public static float m_14089_(float rad) { return (float) Math.cos(rad); }

    // sqrt
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    // floor(double)
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    // floor(float)
    public static int m_14143_(float v) { return (int) Math.floor(v); }

    // clamp(int)
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    // clamp(float)
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    // clamp(double)
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    // lerp(float)
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    // lerp(double)
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    // wrapDegrees(float) into [-180, 180)
    public static float m_14177_(float deg) {
        float w = deg % 360.0F;
        if (w >= 180.0F) w -= 360.0F;
        if (w < -180.0F) w += 360.0F;
        return w;
    }

    // wrapDegrees(double) into [-180, 180)
    public static double m_14175_(double deg) {
        double w = deg % 360.0;
        if (w >= 180.0) w -= 360.0;
        if (w < -180.0) w += 360.0;
        return w;
    }

    // rotLerp: shortest way between two angles in degrees
    public static float m_14189_(float t, float from, float to) { return from + t * m_14177_(to - from); }
}
