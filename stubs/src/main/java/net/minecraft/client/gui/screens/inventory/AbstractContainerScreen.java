// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected int f_97731_;       // inventoryLabelY
    protected int leftPos;
    protected int topPos;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // Null here, while Minecraft sets it to the player inventory's display name.
        this.playerInventoryTitle = null;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        leftPos = (f_96543_ - f_97726_) / 2;
        topPos = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public T getMenu() { return menu; }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY); // renderBg

    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {} // renderTooltip

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the background, widgets and labels are drawn here; Minecraft's version also draws
        // the slots, their hover highlight and the carried item.
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderLabels(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() { return false; }

    // removed: closing the screen closes the menu for the player on the server (one process: the local one)
    @Override
    public void m_7861_() {
        net.minecraft.server.level.ServerPlayer player = net.minecraftforge.network.NetworkHooks.localServerPlayer.get();
        if (player != null) menu.m_6877_(player);
    }
}
