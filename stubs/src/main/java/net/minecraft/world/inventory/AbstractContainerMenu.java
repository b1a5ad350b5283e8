// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** A container menu: the slots a player sees, and moving stacks between them. */
public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>(); // slots
    private final MenuType<?> menuType;
    private final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> menuType() {
        return menuType;
    }

    public int containerId() {
        return containerId;
    }

    // addSlot
    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    // quickMoveStack (shift-click)
    public abstract ItemStack m_7648_(Player player, int index);

    // stillValid
    public abstract boolean m_6875_(Player player);

    // removed: the menu was closed
    public void m_6877_(Player player) {
    }

    // stillValid(access, player, block): the block is still there and the player within 8 blocks
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    // clearContainer: hand the container's stacks (as shown in this menu) back to the player
    protected void m_150411_(Player player, Container container) {
        for (Slot slot : f_38839_) {
            if (slot.container() != container) continue;
            ItemStack stack = slot.m_7993_();
            if (stack.m_41619_()) continue;
            container.m_6836_(slot.containerSlot(), ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    // moveItemStackTo: merge into matching stacks in [start, end), then fill empty slots
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.m_7993_();
                if (there.m_41619_() || !ItemStack.isSameItemSameTags(stack, there)) continue;
                int max = slot.maxStackSize(there);
                int room = max - there.m_41613_();
                if (room <= 0) continue;
                int take = Math.min(room, stack.m_41613_());
                there.grow(take);
                stack.m_41774_(take);
                slot.m_6654_();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            int take = Math.min(slot.maxStackSize(stack), stack.m_41613_());
            slot.set(stack.split(take));
            moved = true;
        }
        return moved;
    }
}
