/*
 * Describes an NPC's six equipment slots, its item drops and the chance that worn equipment drops,
 * built through a fluent Builder. Builder setters overwrite a slot, so the last call for a slot
 * wins; the armor-set helpers just chain the four armor setters. build passes each slot stack
 * through m_41777_ and copies the drop list with List.copyOf, after which getForSlot, hasEquipment
 * and hasDrops read the fixed values. DropEntry normalizes its counts and chance when created.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Npc の装備品・ドロップアイテム設定
 *
 * <p>各 Npc プロファイルで装備品とドロップアイテムを定義する。
 *
 * @param mainHand 右手装備
 * @param offHand 左手装備
 * @param helmet ヘルメット
 * @param chestplate チェストプレート
 * @param leggings レギンス
 * @param boots ブーツ
 * @param drops ドロップ設定リスト
 * @param dropChance 装備品のドロップ確率（0.0～1.0、デフォルト0.085）
 */
public record EquipmentConfig(
        ItemStack mainHand,
        ItemStack offHand,
        ItemStack helmet,
        ItemStack chestplate,
        ItemStack leggings,
        ItemStack boots,
        List<DropEntry> drops,
        float dropChance
) {

    /**
     * Builder を生成
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * ドロップエントリ
     *
     * @param item ドロップするアイテム
     * @param minCount 最小数量
     * @param maxCount 最大数量
     * @param chance ドロップ確率（0.0～1.0）
     */
    public record DropEntry(
            Item item,
            int minCount,
            int maxCount,
            float chance
    ) {
        /**
         * Normalizes in order: minCount is raised to at least 1, then maxCount is raised to at
         * least the new minCount, and chance is clamped to 0..1. For example, (item, 0, -2, 1.5f)
         * becomes (item, 1, 1, 1.0f), and (item, 5, 3, 0.5f) becomes (item, 5, 5, 0.5f).
         */
        public DropEntry {
            minCount = Math.max(1, minCount);
            maxCount = Math.max(minCount, maxCount);
            chance = Math.max(0f, Math.min(1f, chance));
        }

        /**
         * 固定数量のドロップ
         */
        public static DropEntry of(Item item, int count, float chance) {
            // Uses the same value for min and max to give a fixed count, which is still subject to
            // the floor of 1.
            return new DropEntry(item, count, count, chance);
        }

        /**
         * 数量範囲指定のドロップ
         */
        public static DropEntry ofRange(Item item, int minCount, int maxCount, float chance) {
            return new DropEntry(item, minCount, maxCount, chance);
        }

        /**
         * 1個ドロップ
         */
        public static DropEntry of(Item item, float chance) {
            // Single item; chains to the fixed-count form with a count of 1.
            return of(item, 1, chance);
        }
    }

    /**
     * Builderパターンで EquipmentConfig を構築
     */
    public static class Builder {
        /**
         * Every slot starts as ItemStack.f_41583_ until a setter replaces it.
         */
        private ItemStack mainHand = ItemStack.f_41583_;
        private ItemStack offHand = ItemStack.f_41583_;
        private ItemStack helmet = ItemStack.f_41583_;
        private ItemStack chestplate = ItemStack.f_41583_;
        private ItemStack leggings = ItemStack.f_41583_;
        private ItemStack boots = ItemStack.f_41583_;
        private final List<DropEntry> drops = new ArrayList<>();
        /**
         * Drop chance for worn equipment, separate from the chance held on each DropEntry.
         */
        private float dropChance = 0.085f;

        /**
         * Item overloads wrap the item in a new ItemStack. ItemStack overloads store the given
         * stack, which build later passes through m_41777_.
         */
        public Builder mainHand(Item item) {
            this.mainHand = new ItemStack(item);
            return this;
        }

        public Builder mainHand(ItemStack stack) {
            this.mainHand = stack;
            return this;
        }

        public Builder offHand(Item item) {
            this.offHand = new ItemStack(item);
            return this;
        }

        public Builder offHand(ItemStack stack) {
            this.offHand = stack;
            return this;
        }

        public Builder helmet(Item item) {
            this.helmet = new ItemStack(item);
            return this;
        }

        public Builder helmet(ItemStack stack) {
            this.helmet = stack;
            return this;
        }

        public Builder chestplate(Item item) {
            this.chestplate = new ItemStack(item);
            return this;
        }

        public Builder chestplate(ItemStack stack) {
            this.chestplate = stack;
            return this;
        }

        public Builder leggings(Item item) {
            this.leggings = new ItemStack(item);
            return this;
        }

        public Builder leggings(ItemStack stack) {
            this.leggings = stack;
            return this;
        }

        public Builder boots(Item item) {
            this.boots = new ItemStack(item);
            return this;
        }

        public Builder boots(ItemStack stack) {
            this.boots = stack;
            return this;
        }

        /**
         * フルダイヤモンドアーマーを装備する（アーマー4点セット）。
         */
        public Builder fullDiamondArmor() {
            // Sets the four armor slots from Items constants and replaces any earlier armor
            // setters. A slot setter called afterwards replaces these in turn.
            return helmet(Items.f_42472_)
                    .chestplate(Items.f_42473_)
                    .leggings(Items.f_42474_)
                    .boots(Items.f_42475_);
        }

        /**
         * Same four-slot chain with a different set of Items constants.
         */
        public Builder fullIronArmor() {
            return helmet(Items.f_42468_)
                    .chestplate(Items.f_42469_)
                    .leggings(Items.f_42470_)
                    .boots(Items.f_42471_);
        }

        public Builder fullNetheriteArmor() {
            return helmet(Items.f_42480_)
                    .chestplate(Items.f_42481_)
                    .leggings(Items.f_42482_)
                    .boots(Items.f_42483_);
        }

        /**
         * ドロップを追加（固定数量、確率指定）
         *
         * @param item ドロップアイテム
         * @param count 数量（固定）
         * @param chance ドロップ確率（0.0～1.0）
         */
        public Builder addDrop(Item item, int count, float chance) {
            // Entries keep insertion order. Adding the same item twice keeps two separate entries.
            drops.add(DropEntry.of(item, count, chance));
            return this;
        }

        /**
         * ドロップを追加（数量範囲指定）
         *
         * @param item ドロップアイテム
         * @param minCount 最小数量
         * @param maxCount 最大数量
         * @param chance ドロップ確率（0.0～1.0）
         */
        public Builder addDropRange(Item item, int minCount, int maxCount, float chance) {
            drops.add(DropEntry.ofRange(item, minCount, maxCount, chance));
            return this;
        }

        /**
         * ドロップを追加（1個、確率指定）
         */
        public Builder addDrop(Item item, float chance) {
            return addDrop(item, 1, chance);
        }

        /**
         * 確定ドロップを追加（確率100%）
         */
        public Builder addGuaranteedDrop(Item item, int count) {
            return addDrop(item, count, 1.0f);
        }

        /**
         * 確定ドロップを追加（1個、確率100%）
         */
        public Builder addGuaranteedDrop(Item item) {
            // The chain runs addGuaranteedDrop(item, 1), then addDrop(item, 1, 1.0f), then
            // DropEntry.of.
            return addGuaranteedDrop(item, 1);
        }

        /**
         * 装備品のドロップ確率を設定
         *
         * @param chance ドロップ確率（0.0～1.0 に制限、デフォルト0.085）
         */
        public Builder equipmentDropChance(float chance) {
            // Clamped only here; the record constructor takes dropChance as given. For example,
            // 1.2 becomes 1.0 and -0.3 becomes 0.
            this.dropChance = Math.max(0f, Math.min(1f, chance));
            return this;
        }

        public EquipmentConfig build() {
            // List.copyOf gives an unmodifiable list, so drops added to this builder later don't
            // reach a config that is already built.
            return new EquipmentConfig(
                    mainHand.m_41777_(),
                    offHand.m_41777_(),
                    helmet.m_41777_(),
                    chestplate.m_41777_(),
                    leggings.m_41777_(),
                    boots.m_41777_(),
                    List.copyOf(drops),
                    dropChance
            );
        }
    }

    /**
     * 指定スロットの装備を取得
     *
     * @param slot 装備スロット
     * @return 装備スロットの ItemStack
     */
    public ItemStack getForSlot(EquipmentSlot slot) {
        // The switch covers all six slot constants with no default, mapping each one to its
        // matching field.
        return switch (slot) {
            case MAINHAND -> mainHand;
            case OFFHAND -> offHand;
            case HEAD -> helmet;
            case CHEST -> chestplate;
            case LEGS -> leggings;
            case FEET -> boots;
        };
    }

    /**
     * Npc に装備が設定されているか判定
     */
    public boolean hasEquipment() {
        // True as soon as any one slot stack is not m_41619_. Neither dropChance nor drops plays a
        // part.
        return !mainHand.m_41619_() || !offHand.m_41619_()
                || !helmet.m_41619_() || !chestplate.m_41619_()
                || !leggings.m_41619_() || !boots.m_41619_();
    }

    /**
     * Npc にドロップ設定があるか判定
     */
    public boolean hasDrops() {
        // Only the drop list counts, so an entry whose chance was clamped to 0 still makes this
        // true.
        return !drops.isEmpty();
    }
}
