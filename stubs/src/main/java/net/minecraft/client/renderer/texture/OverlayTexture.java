// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 655360; // NO_OVERLAY (u 0, v 10)
}
