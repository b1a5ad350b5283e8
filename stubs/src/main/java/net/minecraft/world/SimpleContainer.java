// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A fixed number of slots; listeners hear every change. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    public void m_19164_(ContainerListener listener) { listeners.add(listener); } // addListener

    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        // Minecraft caps an oversized stack at the container's max stack size; this stub stores it
        // unchanged.
        items[slot] = stack == null ? ItemStack.f_41583_ : stack;
        m_6596_();
    }
    @Override public void m_6596_() {
        for (ContainerListener l : new ArrayList<>(listeners)) l.containerChanged(this);
    }
}
