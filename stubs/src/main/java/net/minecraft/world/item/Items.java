// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, as plain Item objects, with their "minecraft:" ids. */
public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();
    private static final Map<Item, String> IDS = new IdentityHashMap<>();
    /** Vanilla items by id ("minecraft:diamond"), for seeding the item registry. */
    public static final Map<String, Item> VANILLA = Collections.unmodifiableMap(BY_ID);

    /**
     * Only the items listed here exist in this stub, so idOf gives null for every other vanilla
     * item, unlike Minecraft, where Items holds them all.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42403_ = register("gunpowder", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties()));
    public static final Item f_42414_ = register("charcoal", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /**
     * The sword, armour pieces and potion here are plain Item objects, so they pass no SwordItem,
     * ArmorItem or PotionItem check and act as no weapon, armour or drink, unlike Minecraft.
     */
    public static final Item f_42430_ = register("golden_sword", new Item(new Item.Properties().durability(32)));
    public static final Item f_42468_ = register("iron_helmet", new Item(new Item.Properties().durability(165)));
    public static final Item f_42469_ = register("iron_chestplate", new Item(new Item.Properties().durability(240)));
    public static final Item f_42470_ = register("iron_leggings", new Item(new Item.Properties().durability(225)));
    public static final Item f_42471_ = register("iron_boots", new Item(new Item.Properties().durability(195)));
    public static final Item f_42472_ = register("diamond_helmet", new Item(new Item.Properties().durability(363)));
    public static final Item f_42473_ = register("diamond_chestplate", new Item(new Item.Properties().durability(528)));
    public static final Item f_42474_ = register("diamond_leggings", new Item(new Item.Properties().durability(495)));
    public static final Item f_42475_ = register("diamond_boots", new Item(new Item.Properties().durability(429)));
    public static final Item f_42480_ = register("netherite_helmet", new Item(new Item.Properties().durability(407)));
    public static final Item f_42481_ = register("netherite_chestplate", new Item(new Item.Properties().durability(592)));
    public static final Item f_42482_ = register("netherite_leggings", new Item(new Item.Properties().durability(555)));
    public static final Item f_42483_ = register("netherite_boots", new Item(new Item.Properties().durability(481)));
    public static final Item f_42585_ = register("blaze_rod", new Item(new Item.Properties()));
    public static final Item f_42587_ = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item f_42613_ = register("fire_charge", new Item(new Item.Properties()));
    static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().m_41487_(1)));
    static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));

    static Item register(String path, Item item) {
        String id = "minecraft:" + path;
        BY_ID.put(id, item);
        IDS.put(item, id);
        // Also into the item registry, unless that is still being made (it may then seed itself from VANILLA).
        if (ForgeRegistries.ITEMS != null) ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }

    /** The "minecraft:" id of a vanilla item, or null for any other item. */
    public static String idOf(Item item) {
        return IDS.get(item);
    }
}
