// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One place of a menu, showing one index of a container. */
public class Slot {
    private final Container container;
    private final int slot;
    private final int x;
    private final int y;
    int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public Container container() {
        return container;
    }

    public int containerSlot() {
        return slot;
    }

    public int index() {
        return index;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    // getItem
    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    // hasItem
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    // mayPlace
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** The most this slot holds of the given stack. */
    public int maxStackSize(ItemStack stack) {
        return Math.min(64, stack.getMaxStackSize());
    }

    public void set(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    // setByPlayer
    public void m_269060_(ItemStack stack) {
        set(stack);
    }

    // setChanged: tell the container (its listeners run)
    public void m_6654_() {
        container.m_6596_();
    }

    /** Takes up to amount out of the slot. */
    public ItemStack remove(int amount) {
        ItemStack taken = m_7993_().split(amount);
        m_6654_();
        return taken;
    }

    // onTake
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }
}
