// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;

/** A stack of one item with a count and an optional tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0); // EMPTY

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    // getItem
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    // isEmpty
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    // is(Item)
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    // getCount
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    // setCount
    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void grow(int amount) {
        m_41764_(count + amount);
    }

    // shrink
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    // split: takes up to amount off this stack into a new one
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack out = m_41777_();
        out.m_41764_(taken);
        m_41774_(taken);
        return out;
    }

    public int getMaxStackSize() {
        return m_41720_().maxStackSize();
    }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    /**
     * An empty tag counts as no tag here, unlike Minecraft, where a stack with an empty tag and
     * one with none do not match.
     */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (a.m_41720_() != b.m_41720_()) return false;
        if (a.m_41619_() && b.m_41619_()) return true;
        CompoundTag ta = a.tag != null && !a.tag.m_128456_() ? a.tag : null;
        CompoundTag tb = b.tag != null && !b.tag.m_128456_() ? b.tag : null;
        return ta == null ? tb == null : ta.equals(tb);
    }

    // hasTag
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    // getTag
    public CompoundTag m_41783_() {
        return tag;
    }

    // getOrCreateTag
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    // setTag
    public void m_41751_(CompoundTag tag) {
        if (this != f_41583_) this.tag = tag;
    }

    // enchant: one more {id, lvl} entry in the "Enchantments" list
    public void m_41663_(Enchantment enchantment, int level) {
        ListTag list = m_41784_().m_128437_("Enchantments", Tag.TAG_COMPOUND);
        list.add(EnchantmentHelper.storeEnchantment(enchantment, level));
        tag.m_128365_("Enchantments", list);
    }

    // getHoverName: the item's translated name
    public Component m_41786_() {
        // Any custom name in the stack's tag is ignored here, unlike Minecraft, which shows a name
        // set under display.Name before the item's translated name.
        return Component.m_237115_(m_41720_().descriptionId());
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
