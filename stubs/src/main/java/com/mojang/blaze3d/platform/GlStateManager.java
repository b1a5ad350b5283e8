// Stand-in for Minecraft (not served by a registry here).
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
