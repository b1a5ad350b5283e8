/*
 * Draws the forge's container screen. The constructor fixes the panel at 176 by 148 and places the
 * inventory label 94 pixels above its bottom edge. The background method draws the texture
 * centered. The draw method dims the game, lets the parent draw slots and labels, and then draws
 * the hovered slot's tooltip last so it sits on top.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.menu.NichirinForgeMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * GUI do Forno de Nichirin.
 */
public class NichirinForgeScreen extends AbstractContainerScreen<NichirinForgeMenu> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("kimetsucraft", "textures/gui/nichirin_forge.png");

    public NichirinForgeScreen(NichirinForgeMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = 176;
        this.f_97727_ = 148;
        // 148 - 94 puts the inventory label at y = 54 within the panel.
        this.f_97731_ = f_97727_ - 94; // ajusta label do inventario
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = (f_96543_ - f_97726_) / 2;
        int y = (f_96544_ - f_97727_) / 2;
        // The texture region drawn is 176 by 148 from its top-left corner, the same size as the
        // panel.
        guiGraphics.m_280218_(TEXTURE, x, y, 0, 0, f_97726_, f_97727_);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics); // escurece o fundo do jogo
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY); // tooltips dos slots
    }
}
