// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraftforge.registries.ForgeRegistries;

/** Enchantments live in a stack's tag: "Enchantments" (or "StoredEnchantments" on books), entries {id, lvl}. */
public class EnchantmentHelper {

    // getEnchantments
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (Tag t : list(stack)) {
            if (!(t instanceof CompoundTag entry)) continue;
            Enchantment enchantment = byId(entry.m_128461_("id"));
            // Levels are kept unclamped here, unlike Minecraft, which clamps each to 0..255 when
            // reading this map.
            if (enchantment != null) out.put(enchantment, entry.m_128451_("lvl"));
        }
        return out;
    }

    // getItemEnchantmentLevel
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        String id = idOf(enchantment);
        if (id == null) return 0;
        // On an enchanted book this reads StoredEnchantments, unlike Minecraft, whose
        // getItemEnchantmentLevel reads only the Enchantments list and so gives 0 for a book.
        for (Tag t : list(stack)) {
            if (t instanceof CompoundTag entry && id.equals(normalise(entry.m_128461_("id")))) {
                return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
            }
        }
        return 0;
    }

    // getDamageProtection: sum over the worn stacks
    public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
        int total = 0;
        for (ItemStack stack : stacks) {
            for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) {
                total += e.getKey().damageProtection(e.getValue(), source);
            }
        }
        return total;
    }

    /** One {id, lvl} entry as the tag stores it. */
    public static CompoundTag storeEnchantment(Enchantment enchantment, int level) {
        CompoundTag entry = new CompoundTag();
        String id = idOf(enchantment);
        entry.m_128359_("id", id == null ? "" : id);
        entry.m_128376_("lvl", (short) level);
        return entry;
    }

    private static ListTag list(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return new ListTag();
        String key = stack.m_41720_() instanceof EnchantedBookItem ? "StoredEnchantments" : "Enchantments";
        return tag.m_128437_(key, Tag.TAG_COMPOUND);
    }

    private static String normalise(String id) {
        return id.contains(":") ? id : "minecraft:" + id;
    }

    static String idOf(Enchantment enchantment) {
        ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
        return key == null ? null : key.toString();
    }

    private static Enchantment byId(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(normalise(id));
        return key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
    }
}
