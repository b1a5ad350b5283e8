// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

/** Keeps the main camera and the post effect name; renders nothing. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private ResourceLocation postEffect;

    public Camera m_109153_() { return mainCamera; } // getMainCamera

    public void m_109128_(ResourceLocation effect) { this.postEffect = effect; } // loadEffect

    public void m_109086_() { this.postEffect = null; } // shutdownEffect

    public static ShaderInstance m_172811_() { return null; } // getPositionColorShader
}
