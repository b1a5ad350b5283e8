/*
 * Declares the mod's items on one Forge DeferredRegister under the kimetsucraft namespace, each as
 * a RegistryObject whose supplier builds the item only when the register runs. Nothing is
 * registered until ITEMS is attached to a mod event bus, and until then the RegistryObject fields
 * hold no value. The items fall into four groups: sword variants built on GeckoSwordItem with a
 * NichirinTier, plain materials, two consumables and an admin configurator tool. The rest are
 * ProfileSpawnEggItem eggs, each pairing an entity type from ModEntities with a profile id string
 * and two hex int values.
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.entity.ModEntities;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static holder whose field initialisers run in declaration order when the class first loads, so
 * ITEMS exists before any register call below uses it.
 */
public class ModItems {

    /**
     * Each register call below joins this namespace with its path, so "black_nichirin" becomes
     * kimetsucraft:black_nichirin; a duplicate path would clash at registration.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "kimetsucraft");

    /**
     * The only sword on NichirinTier.BASIC with damage modifier 2, while the refined swords use 3.
     * The id string is passed twice, as registry path and to GeckoSwordItem, so a rename touches
     * both.
     */
    public static final RegistryObject<Item> BLACK_NICHIRIN = ITEMS.register("black_nichirin", () ->
            new GeckoSwordItem("black_nichirin", NichirinTier.BASIC, 2, -2.4f, new Item.Properties()));

    /**
     * The configurator's use and entity-interaction behaviour lives in NpcConfiguratorItem; here
     * it is only built with m_41487_(1).
     */
    public static final RegistryObject<Item> NPC_CONFIGURATOR = ITEMS.register("npc_configurator", () ->
            new NpcConfiguratorItem(new Item.Properties().m_41487_(1)));

    // ──────────────────────────────────────────────────────────────
    // NICHIRIN SWORDS
    // ──────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> FLAME_NICHIRIN = ITEMS.register("flame_nichirin", () ->
            new GeckoSwordItem("flame_nichirin", NichirinTier.REFINED, 3, -2.4f, new Item.Properties()));

    /**
     * The water and thunder swords repeat the flame sword's REFINED tier and its 3 and -2.4f
     * modifiers exactly, differing only in id.
     */
    public static final RegistryObject<Item> WATER_NICHIRIN = ITEMS.register("water_nichirin", () ->
            new GeckoSwordItem("water_nichirin", NichirinTier.REFINED, 3, -2.4f, new Item.Properties()));

    public static final RegistryObject<Item> THUNDER_NICHIRIN = ITEMS.register("thunder_nichirin", () ->
            new GeckoSwordItem("thunder_nichirin", NichirinTier.REFINED, 3, -2.4f, new Item.Properties()));

    // ──────────────────────────────────────────────────────────────
    // MATERIALS
    // ──────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> RAW_NICHIRIN_ORE = ITEMS.register("raw_nichirin_ore", () ->
            new Item(new Item.Properties()));

    /**
     * The material entries are bare Item instances with default Properties, so they carry no
     * behaviour of their own.
     */
    public static final RegistryObject<Item> IMPERFECT_NICHIRIN_INGOT = ITEMS.register("imperfect_nichirin_ingot", () ->
            new Item(new Item.Properties()));

    public static final RegistryObject<Item> NICHIRIN_INGOT = ITEMS.register("nichirin_ingot", () ->
            new Item(new Item.Properties()));

    public static final RegistryObject<Item> BLOOD_GEM = ITEMS.register("blood_gem", () ->
            new Item(new Item.Properties()));

    public static final RegistryObject<Item> WISTERIA_DUST = ITEMS.register("wisteria_dust", () ->
            new Item(new Item.Properties()));

    // ──────────────────────────────────────────────────────────────
    // WISTERIA CONSUMABLES
    // ──────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> WISTERIA_ELIXIR = ITEMS.register("wisteria_elixir", () ->
            new WisteriaElixirItem(new Item.Properties().m_41487_(1)));

    /**
     * The splash poison passes 16 to m_41487_ where the elixir passes 1; that call is the only
     * difference in their Properties.
     */
    public static final RegistryObject<Item> SPLASH_WISTERIA_POISON = ITEMS.register("splash_wisteria_poison", () ->
            new SplashWisteriaPoisonItem(new Item.Properties().m_41487_(16)));

    // ──────────────────────────────────────────────────────────────
    // SPAWN EGGS — DEMON SLAYERS
    // ──────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> GIYU_SPAWN_EGG = ITEMS.register("giyu_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:giyu", 0x0072C4, 0x07E3EB,
            (new Item.Properties())
    ));

    /**
     * All slayer eggs share the DEMON_SLAYER_NPC entity type, and only the kimetsucraft: profile
     * id and the two ints change between them. This one uses generic_water_slayer, where the Giyu
     * egg above uses giyu.
     */
    public static final RegistryObject<Item> WATER_SLAYER_SPAWN_EGG = ITEMS.register("water_slayer_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:generic_water_slayer", 0x14B9EC, 0x0E4684,
            (new Item.Properties())
    ));

    public static final RegistryObject<Item> RENGOKU_SPAWN_EGG = ITEMS.register("rengoku_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:rengoku", 0xFF2F0F, 0xD97200,
            (new Item.Properties())
    ));

    public static final RegistryObject<Item> FLAME_SLAYER_SPAWN_EGG = ITEMS.register("flame_slayer_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:generic_flame_slayer", 0xE45E12, 0x982C14,
            (new Item.Properties())
    ));

    public static final RegistryObject<Item> ZENITSU_SPAWN_EGG = ITEMS.register("zenitsu_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:zenitsu", 0xF2C230, 0xFFF6A0,
            (new Item.Properties())
    ));

    public static final RegistryObject<Item> THUNDER_SLAYER_SPAWN_EGG = ITEMS.register("thunder_slayer_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.DEMON_SLAYER_NPC, "kimetsucraft:generic_thunder_slayer", 0xE8B23C, 0x7A4A12,
            (new Item.Properties())
    ));

    // ──────────────────────────────────────────────────────────────
    // SPAWN EGGS — DEMONS
    // ──────────────────────────────────────────────────────────────

    public static final RegistryObject<Item> DEMON_WEAK_SPAWN_EGG = ITEMS.register("demon_weak_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.BASE_DEMON, "kimetsucraft:demon_weak", 0x7E2B35, 0x3A3A3A,
            (new Item.Properties())
    ));

    /**
     * Demon eggs switch to the BASE_DEMON type; the weak, normal and strong eggs differ only in
     * profile id and ints.
     */
    public static final RegistryObject<Item> DEMON_NORMAL_SPAWN_EGG = ITEMS.register("demon_normal_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.BASE_DEMON, "kimetsucraft:demon_normal", 0xB01624, 0x260A0D,
            (new Item.Properties())
    ));

    public static final RegistryObject<Item> DEMON_STRONG_SPAWN_EGG = ITEMS.register("demon_strong_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.BASE_DEMON, "kimetsucraft:demon_strong", 0x110604, 0xFF2000,
            (new Item.Properties())
    ));

    /**
     * This is the only egg that passes null as its profile id, so its spawn result rests on how
     * ProfileSpawnEggItem handles a null id.
     */
    public static final RegistryObject<Item> DEMON_RANDOM_SPAWN_EGG = ITEMS.register("demon_random_spawn_egg", () -> new ProfileSpawnEggItem(
            ModEntities.BASE_DEMON, null, 0xB51E45, 0x2B2034,
            (new Item.Properties())
    ));

}
