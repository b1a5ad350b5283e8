// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * These constants carry no GL value, unlike Minecraft's, which each hold one.
     */
    public enum SourceFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, DST_COLOR }
    public enum DestFactor { ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA, SRC_COLOR, ONE_MINUS_SRC_COLOR, DST_ALPHA, DST_COLOR }
}
