// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Vector3f;

/** Render state calls; nothing is drawn. */
public class RenderSystem {
    /**
     * Every method here except runAsFancy has an empty body and changes no state, where Minecraft
     * sets the matching GL and shader state.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {}
    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
                                         GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableDepthTest() {}
    public static void clear(int mask, boolean checkError) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderLights(Vector3f a, Vector3f b) {}
    public static void runAsFancy(Runnable r) { r.run(); }

    public static void setShaderColor(float r, float g, float b, float a) {}
}
