// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack lying in the level. */
public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE_STAND_IN = EntityType.Builder
            .<ItemEntity>m_20704_(ItemEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25f, 0.25f)
            .m_20712_("minecraft:item");
    private ItemStack stack = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE_STAND_IN, level);
        m_6034_(x, y, z);
        this.stack = stack;
    }


    @Override
    public String toString() { return "ItemEntity[" + stack + "]"; }

    @Override
    protected void m_8097_() { }
    /**
     * Save data is neither read nor written here, so the stack is lost on reload, unlike
     * Minecraft, which stores it under "Item".
     */
    @Override
    protected void m_7378_(CompoundTag tag) { }
    @Override
    protected void m_7380_(CompoundTag tag) { }
}
