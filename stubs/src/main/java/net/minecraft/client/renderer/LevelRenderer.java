// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public static int m_109541_(Level level, BlockPos pos) { // getLightColor
        return LightTexture.m_109885_(15, 15);
    }
}
