package io.github.dramebex.kimetsucraft.client.toast;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.player.Rank;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Toast shown when the player ranks up.
 * Displays a matching Nichirin Blade icon for the player's breath type,
 * the title in the accent color, and the new rank name below.
 */
public class RankUpToast implements Toast {

    private static final ResourceLocation TOAST_TEXTURE =
            new ResourceLocation("minecraft", "textures/gui/toasts.png");
    private static final int DISPLAY_TIME_MS = 5_000;

    private final Component title;
    private final Component description;
    private final ItemStack iconStack;

    private long firstDrawTime;
    private boolean newDisplay = true;

    /**
     * @param newRank      The rank just reached
     * @param breathType   The player's breath type (determines icon)
     * @param accentColor  The color for the title text
     */
    public RankUpToast(Rank newRank, BreathType breathType, int accentColor) {
        String rankName = newRank.name().charAt(0) + newRank.name().substring(1).toLowerCase();
        this.title = Component.m_237115_("toast.kimetsucraft.rank_up.title")
                .m_130938_(s -> s.m_178520_(accentColor).m_131136_(true));
        this.description = Component.m_237110_("toast.kimetsucraft.rank_up.desc", rankName);
        this.iconStack = iconFor(breathType);
    }

    private static ItemStack iconFor(BreathType type) {
        return switch (type) {
            case FLAME   -> new ItemStack(ModItems.FLAME_NICHIRIN.get());
            case WATER   -> new ItemStack(ModItems.WATER_NICHIRIN.get());
            case THUNDER -> new ItemStack(ModItems.THUNDER_NICHIRIN.get());
            default      -> new ItemStack(ModItems.BLACK_NICHIRIN.get());
        };
    }

    @Override
    public Visibility m_7172_(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible) {
        if (newDisplay) {
            firstDrawTime = timeSinceLastVisible;
            newDisplay = false;
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        graphics.m_280218_(TOAST_TEXTURE, 0, 0, 0, 0, m_7828_(), m_94899_());

        // Nichirin icon on the left side of the toast
        graphics.m_280203_(iconStack, 8, 8);

        graphics.m_280614_(toastComponent.m_94929_().f_91062_, title,       30, 7,  0xFFFFFF, false);
        graphics.m_280614_(toastComponent.m_94929_().f_91062_, description, 30, 18, 0xCCCCCC, false);

        return (timeSinceLastVisible - firstDrawTime) >= DISPLAY_TIME_MS
                ? Visibility.HIDE : Visibility.SHOW;
    }
}
