/*
 * Result slot of the nichirin forge. It rejects every stack placed into it, and when its item is
 * taken it removes one from each input slot, recomputes the result, then runs the inherited take
 * handling.
 */
package io.github.dramebex.kimetsucraft.menu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class NichirinForgeResultSlot extends Slot {
    private final Container inputSlots;
    private final NichirinForgeMenu menu;

    public NichirinForgeResultSlot(Container resultContainer, Container inputSlots, int slot, int x, int y, NichirinForgeMenu menu) {
        super(resultContainer, slot, x, y);
        this.inputSlots = inputSlots;
        this.menu = menu;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_142406_(Player player, ItemStack stack) {
        // Consume 1 of each input
        inputSlots.m_8020_(0).m_41774_(1);
        inputSlots.m_8020_(1).m_41774_(1);
        inputSlots.m_8020_(2).m_41774_(1);
        // This runs after the inputs shrink, so the result empties as soon as any input is used
        // up.
        menu.updateResult();
        super.m_142406_(player, stack);
    }
}
