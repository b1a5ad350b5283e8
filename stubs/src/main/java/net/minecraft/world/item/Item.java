// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

/** An item kind: stack size and durability from its properties; behaviour in overridable hooks. */
public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    // asItem
    @Override
    public Item m_5456_() {
        return this;
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public int maxDamage() {
        return maxDamage;
    }

    // use: right click in the air; nothing by default
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    // useOn: right click on a block; nothing by default
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    // interactLivingEntity: right click on a living entity; nothing by default
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // finishUsingItem: the use duration is over; returns what is left in the hand
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    // getUseAnimation
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    // getUseDuration: ticks of use before finishUsingItem; 0 = not usable over time
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    // appendHoverText
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    // getDefaultInstance
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** The registry id ("minecraft:diamond", "kimetsucraft:flame_nichirin"), or null before registration. */
    public String id() {
        String vanilla = Items.idOf(this);
        if (vanilla != null) return vanilla;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? null : key.toString();
    }

    /** "item.<namespace>.<path>", the key of the item's name. */
    public String descriptionId() {
        String id = id();
        return "item." + (id == null ? "unregistered" : id.replace(':', '.'));
    }

    // Forge: client-side render hooks (no client rendering here)
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    @Override
    public String toString() {
        String id = id();
        return id != null ? id : getClass().getSimpleName();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        // stacksTo
        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
