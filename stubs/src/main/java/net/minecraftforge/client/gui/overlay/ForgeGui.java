// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

// The HUD: overlays add to leftHeight/rightHeight as they stack bars above the hotbar.
public class ForgeGui extends Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    public ForgeGui(Minecraft mc) {
        super(mc);
    }

    public Minecraft getMinecraft() {
        return f_92986_;
    }
}
