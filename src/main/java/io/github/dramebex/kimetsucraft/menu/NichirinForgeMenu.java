/*
 * Runs a three-input forge screen. Whenever the input container changes, updateResult checks for
 * an imperfect nichirin ingot, scarlet iron sand and a diamond, and sets the result container to
 * one nichirin ingot or clears it. Taking from the result slot goes through
 * NichirinForgeResultSlot, which uses one of each input and calls updateResult again.
 * Shift-clicking the result instead crafts in bulk inside m_7648_, which also sends recipe items
 * from the player inventory to their input slots.
 */
package io.github.dramebex.kimetsucraft.menu;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class NichirinForgeMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    /**
     * Each menu instance creates both containers itself, so the block stores none of their
     * contents.
     */
    private final SimpleContainer inputSlots = new SimpleContainer(3);
    private final SimpleContainer resultContainer = new SimpleContainer(1);

    /**
     * These are menu slot indices, not container indices. The ranges are half-open: HOTBAR_END 40
     * is one past the last slot (39), and INV_START to HOTBAR_START covers the 27 main-inventory
     * slots 4-30.
     */
    private static final int INPUT_SLOT_0 = 0; // imperfect nichirin ingot
    private static final int INPUT_SLOT_1 = 1; // scarlet iron sand
    private static final int INPUT_SLOT_2 = 2; // diamond
    private static final int OUTPUT_SLOT = 3;
    private static final int INV_START = 4;
    private static final int INV_END = 31;
    private static final int HOTBAR_START = 31;
    private static final int HOTBAR_END = 40;

    /**
     * Reads nothing from buf and hands the other constructor a fixed access value instead of one
     * tied to a placed block.
     */
    public NichirinForgeMenu(int containerId, Inventory playerInv, FriendlyByteBuf buf) {
        this(containerId, playerInv, ContainerLevelAccess.f_39287_);
    }

    /**
     * Slots must be added in this order, because the index constants and m_7648_ expect inputs at
     * 0-2, output at 3, main inventory at 4-30 and hotbar at 31-39. For example, main-inventory
     * row 1, column 2 maps to player inventory index 2 + 9 + 9 = 20, drawn at x 8 + 36 = 44, y 66
     * + 18 = 84. Hotbar column c maps to index c at y 124.
     */
    public NichirinForgeMenu(int containerId, Inventory playerInv, ContainerLevelAccess access) {
        // This looks up the registered menu type, so ModMenuTypes must have registered before any
        // menu is built.
        super(ModMenuTypes.NICHIRIN_FORGE.get(), containerId);
        this.access = access;

        // Input slots: imperfect nichirin ingot, scarlet iron sand, diamond
        this.m_38897_(new Slot(inputSlots, INPUT_SLOT_0, 30, 28));
        this.m_38897_(new Slot(inputSlots, INPUT_SLOT_1, 56, 28));
        this.m_38897_(new Slot(inputSlots, INPUT_SLOT_2, 82, 28));
        // Output slot
        this.m_38897_(new NichirinForgeResultSlot(resultContainer, inputSlots, 0, 140, 28, this));

        // Player inventory
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 66 + row * 18));
        // Player hotbar
        for (int col = 0; col < 9; ++col)
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 124));

        // Listen for input changes to update result
        inputSlots.m_19164_(container -> updateResult());
    }

    /**
     * Package-private so NichirinForgeResultSlot can call it. Every slot is tested against all
     * three items, so the recipe matches in any slot order, and the else-if chain counts each
     * stack toward one kind only. The result is always a single ingot, however large the input
     * stacks are.
     */
    void updateResult() {
        boolean hasIngot = false;
        boolean hasSand = false;
        boolean hasDiamond = false;

        for (int i = 0; i < 3; i++) {
            var s = inputSlots.m_8020_(i);
            if (s.m_150930_(ModItems.IMPERFECT_NICHIRIN_INGOT.get())) hasIngot = true;
            else if (s.m_150930_(ModBlocks.SCARLET_IRON_SAND.get().m_5456_())) hasSand = true;
            else if (s.m_150930_(Items.f_42415_)) hasDiamond = true;
        }

        if (hasIngot && hasSand && hasDiamond) {
            resultContainer.m_6836_(0, new ItemStack(ModItems.NICHIRIN_INGOT.get()));
        } else {
            resultContainer.m_6836_(0, ItemStack.f_41583_);
        }
    }

    private boolean hasValidRecipe() {
        return !resultContainer.m_8020_(0).m_41619_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        var slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        var slotStack = slot.m_7993_();
        var copy = slotStack.m_41777_();

        // Bulk craft. If slots 0, 1 and 2 hold 5, 3 and 8, craftable is 3, and a stack of 3 ingots
        // is offered to slots 4-39. If only 2 of them fit, 1 is left over, moved is 2, and each
        // input shrinks by 2.
        if (index == OUTPUT_SLOT) {
            // Craft as many as the inputs allow, consume the moved amount of each input
            int ingotCount = inputSlots.m_8020_(INPUT_SLOT_0).m_41613_();
            int sandCount = inputSlots.m_8020_(INPUT_SLOT_1).m_41613_();
            int diamondCount = inputSlots.m_8020_(INPUT_SLOT_2).m_41613_();
            int craftable = Math.min(ingotCount, Math.min(sandCount, diamondCount));
            if (craftable <= 0) return ItemStack.f_41583_;

            var resultStack = slotStack.m_41777_();
            resultStack.m_41764_(craftable);
            if (!this.m_38903_(resultStack, INV_START, HOTBAR_END, true)) return ItemStack.f_41583_;

            // The move call shrinks resultStack by the amount it placed, so this difference is the
            // number actually crafted.
            int moved = craftable - resultStack.m_41613_();
            if (moved <= 0) return ItemStack.f_41583_;
            inputSlots.m_8020_(INPUT_SLOT_0).m_41774_(moved);
            inputSlots.m_8020_(INPUT_SLOT_1).m_41774_(moved);
            inputSlots.m_8020_(INPUT_SLOT_2).m_41774_(moved);
            // The result is cleared and rebuilt from the reduced inputs, so it stays empty once
            // any input runs out.
            resultContainer.m_6836_(0, ItemStack.f_41583_);
            updateResult();
            // The returned copy carries the crafted count, not the single item shown in the result
            // slot.
            var returned = copy.m_41777_();
            returned.m_41764_(moved);
            return returned;
        }

        // Recipe items go only to their own input slot. Other items swap between the main
        // inventory (4-30) and the hotbar (31-39).
        if (index >= INV_START) {
            // From player inventory: shift-click places into matching input slot
            if (slotStack.m_150930_(ModItems.IMPERFECT_NICHIRIN_INGOT.get())) {
                if (!this.m_38903_(slotStack, INPUT_SLOT_0, INPUT_SLOT_0 + 1, false))
                    return ItemStack.f_41583_;
            } else if (slotStack.m_150930_(ModBlocks.SCARLET_IRON_SAND.get().m_5456_())) {
                if (!this.m_38903_(slotStack, INPUT_SLOT_1, INPUT_SLOT_1 + 1, false))
                    return ItemStack.f_41583_;
            } else if (slotStack.m_150930_(Items.f_42415_)) {
                if (!this.m_38903_(slotStack, INPUT_SLOT_2, INPUT_SLOT_2 + 1, false))
                    return ItemStack.f_41583_;
            } else if (index < HOTBAR_START) {
                if (!this.m_38903_(slotStack, HOTBAR_START, HOTBAR_END, false))
                    return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(slotStack, INV_START, HOTBAR_START, false))
                    return ItemStack.f_41583_;
            }
        } else {
            // Items from input slots 0-2 go back to any player slot from 4 to 39.
            if (!this.m_38903_(slotStack, INV_START, HOTBAR_END, false))
                return ItemStack.f_41583_;
        }

        // A source slot that was emptied gets the clearing stack, and one that was partly moved is
        // flagged as changed.
        if (slotStack.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();

        // If the count did not change, nothing moved, so the method reports no move. Otherwise the
        // slot's m_142406_ handler runs and the original copy is returned.
        if (slotStack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, slotStack);
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(access, player, ModBlocks.NICHIRIN_FORGE.get());
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Only inputSlots is handed back through the access, because the result container's stack
        // is derived from the inputs.
        this.access.m_39292_((level, pos) -> this.m_150411_(player, this.inputSlots));
    }
}
