package io.github.dramebex.kimetsucraft.client.screen;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Temporarily overrides the window's effective GUI scale for popup screens.
 * The player's own GUI scale option is remembered on the first change and
 * applied again by {@link #restore}.
 */
public final class GuiScaleOverride {

    private static final int UNSET = Integer.MIN_VALUE;
    private int originalGuiScaleOption = UNSET;

    /** Force the given GUI scale option; returns whether scale changed. */
    boolean force(Minecraft minecraft, int targetGuiScaleOption) {
        return apply(minecraft, targetGuiScaleOption);
    }

    /** Force scale and resync a popup's cached dimensions to the new window. */
    public void force(Screen screen, Minecraft minecraft, int targetGuiScaleOption) {
        if (force(minecraft, targetGuiScaleOption)) {
            syncDimensions(screen, minecraft);
        }
    }

    /**
     * Clamp the current effective GUI scale into {@code [minScale, maxScale]}.
     *
     * <p>Returns whether scale changed. Unlike {@link #force}, scales already
     * inside the range are kept.</p>
     */
    boolean clampEffective(Minecraft minecraft, int minScale, int maxScale) {
        if (minecraft == null) {
            return false;
        }
        int currentScale = (int) Math.round(minecraft.m_91268_().m_85449_());
        int targetScale = Math.max(minScale, Math.min(maxScale, currentScale));
        return apply(minecraft, targetScale);
    }

    void clampEffective(Screen screen, Minecraft minecraft, int minScale, int maxScale) {
        if (clampEffective(minecraft, minScale, maxScale)) {
            syncDimensions(screen, minecraft);
        }
    }

    /** Restore the player's own scale; returns whether scale changed. */
    public boolean restore(Minecraft minecraft) {
        if (originalGuiScaleOption == UNSET || minecraft == null) {
            return false;
        }
        int targetScale = calculateScale(minecraft, originalGuiScaleOption);
        boolean changed = setEffectiveScale(minecraft, targetScale);
        originalGuiScaleOption = UNSET;
        return changed;
    }

    private boolean apply(Minecraft minecraft, int targetGuiScaleOption) {
        if (minecraft == null) {
            return false;
        }

        if (originalGuiScaleOption == UNSET) {
            originalGuiScaleOption = minecraft.f_91066_.m_231928_().m_231551_();
        }

        int targetScale = calculateScale(minecraft, targetGuiScaleOption);
        return setEffectiveScale(minecraft, targetScale);
    }

    private static int calculateScale(Minecraft minecraft, int guiScaleOption) {
        return minecraft.m_91268_().m_85385_(guiScaleOption, minecraft.m_91390_());
    }

    private static boolean setEffectiveScale(Minecraft minecraft, int targetScale) {
        Window window = minecraft.m_91268_();
        if ((int) Math.round(window.m_85449_()) == targetScale) {
            return false;
        }
        window.m_85378_(targetScale);
        return true;
    }

    private static void syncDimensions(Screen screen, Minecraft minecraft) {
        Window window = minecraft.m_91268_();
        screen.f_96543_ = window.m_85445_();
        screen.f_96544_ = window.m_85446_();
    }
}
