/*
 * Overlay that draws a row of water armor icons for a survival-mode player whose breath capability
 * reports WATER. The row starts at a fixed offset from the screen centre and sits on the armor row
 * height, moving up one row when the player has armor. It returns early when option flag f_92062_
 * is set, the game mode is not survival, or there is no player.
 */
package io.github.dramebex.kimetsucraft.client.hud;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class WaterPassiveClientEvents implements IGuiOverlay {

    private static final double ARMOR_HP = 4.0;
    /**
     * ceil(4.0) gives 4 icons, with a floor of 1 even if ARMOR_HP is lowered toward zero.
     */
    private static final int EXTRA_ARMOR_ICONS = Math.max(1, (int) Math.ceil(ARMOR_HP));

    private static final int ICON_SIZE = 9;
    /**
     * A spacing of 8 against a 9 px icon makes neighbours overlap by 1 px.
     */
    private static final int ICON_SPACING = 8;

    private static final int ICONS_Y_OFFSET_WITH_VANILLA_ARMOR = -10;

    private static final ResourceLocation TEX_WATER_ARMOR =
            new ResourceLocation("kimetsucraft", "textures/gui/icons/water_armor_full.png");

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91066_.f_92062_) return;
        if (mc.f_91072_ == null || mc.f_91072_.m_105295_() != GameType.SURVIVAL) return;

        Player player = mc.f_91074_;
        if (player == null) return;

        boolean isWater = player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(cap -> cap.getBreath() == BreathType.WATER)
                .orElse(false);
        if (!isWater) return;

        // Positions are fixed offsets from the screen centre and bottom, not read from other
        // overlays.
        int baseX = (screenWidth / 2) - 91;
        int armorRowY = screenHeight - 49;

        int visiblePlayerArmor = player.m_21230_();
        boolean hasVanillaArmor = visiblePlayerArmor > 0;

        // With a positive armor value the icons move 10 px up, clearing the vanilla armor row.
        int iconsY = hasVanillaArmor
                ? (armorRowY + ICONS_Y_OFFSET_WITH_VANILLA_ARMOR)
                : armorRowY;

        for (int i = 0; i < EXTRA_ARMOR_ICONS; i++) {
            int x = baseX + i * ICON_SPACING;
            // Each icon draws the whole 9x9 texture from UV origin 0,0.
            g.m_280163_(TEX_WATER_ARMOR, x, iconsY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        }
    }
}
