/*
 * Registers the mod's two creative tabs through a DeferredRegister, which Forge needs registered
 * on the mod event bus before these RegistryObjects resolve. Each tab's builder supplier sets a
 * translated title, an icon stack and a display lambda that adds entries in list order. The main
 * tab expands the wisteria wood blocks through addWoodSet and ends with one enchanted book per
 * SLAYERS_FOCUS level.
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.enchantment.ModEnchantments;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {

    /**
     * Both tabs below go into this register under the kimetsucraft namespace, with nichirin_tab
     * and kimetsucraft as their registry paths.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "kimetsucraft");

    /**
     * The icon and display lambdas put off the ModItems get() calls until the tab is drawn or
     * filled, because those RegistryObjects hold nothing until item registration has run.
     */
    public static final RegistryObject<CreativeModeTab> NICHIRIN_TAB = CREATIVE_TABS.register("nichirin_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.kimetsucraft.nichirin"))
                    .m_257737_(() -> new ItemStack((ItemLike) ModItems.FLAME_NICHIRIN.get()))
                    .m_257501_((params, output) -> {
                        // Entries appear in the tab in the order they are added: flame, water,
                        // thunder, black.
                        output.m_246326_((ItemLike) ModItems.FLAME_NICHIRIN.get());
                        output.m_246326_((ItemLike) ModItems.WATER_NICHIRIN.get());
                        output.m_246326_((ItemLike) ModItems.THUNDER_NICHIRIN.get());
                        output.m_246326_((ItemLike) ModItems.BLACK_NICHIRIN.get());
                    })
                    .m_257652_()
    );

    /**
     * Uses the nichirin ingot stack as its icon, and its list mixes entries from ModBlocks and
     * ModItems.
     */
    public static final RegistryObject<CreativeModeTab> KIMETSUCRAFT_TAB = CREATIVE_TABS.register("kimetsucraft",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.kimetsucraft.kimetsucraft"))
                    .m_257737_(() -> new ItemStack((ItemLike) ModItems.NICHIRIN_INGOT.get()))
                    .m_257501_((params, output) -> {
                        output.m_246326_((ItemLike) ModBlocks.NICHIRIN_ORE.get());
                        output.m_246326_((ItemLike) ModBlocks.SCARLET_IRON_SAND.get());
                        output.m_246326_((ItemLike) ModBlocks.NICHIRIN_FORGE.get());
                        output.m_246326_((ItemLike) ModBlocks.KIMETSU_SPAWNER.get());
                        output.m_246326_((ItemLike) ModItems.RAW_NICHIRIN_ORE.get());
                        output.m_246326_((ItemLike) ModItems.IMPERFECT_NICHIRIN_INGOT.get());
                        output.m_246326_((ItemLike) ModItems.NICHIRIN_INGOT.get());
                        // Expands to the fifteen wisteria wood blocks, placed between the ingots
                        // and the flowers.
                        addWoodSet(output, ModBlocks.WISTERIA_SET);
                        output.m_246326_((ItemLike) ModBlocks.PURPLE_WISTERIA_FLOWER.get());
                        output.m_246326_((ItemLike) ModBlocks.INDIGO_WISTERIA_FLOWER.get());
                        output.m_246326_((ItemLike) ModBlocks.WISTERIA_ESSENCE_JAR.get());
                        output.m_246326_((ItemLike) ModItems.WISTERIA_DUST.get());
                        output.m_246326_((ItemLike) ModItems.WISTERIA_ELIXIR.get());
                        output.m_246326_((ItemLike) ModItems.SPLASH_WISTERIA_POISON.get());
                        output.m_246326_((ItemLike) ModItems.BLOOD_GEM.get());
                        output.m_246326_((ItemLike) ModItems.NPC_CONFIGURATOR.get());
                        // The first six spawn eggs come in pairs, each followed by its matching
                        // _SLAYER egg, and the four demon eggs come after them.
                        output.m_246326_((ItemLike) ModItems.GIYU_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.WATER_SLAYER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.RENGOKU_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.FLAME_SLAYER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.ZENITSU_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.THUNDER_SLAYER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.DEMON_WEAK_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.DEMON_NORMAL_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.DEMON_STRONG_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) ModItems.DEMON_RANDOM_SPAWN_EGG.get());
                        // Adds one book per level, looping from the value of m_44702_ up to and
                        // including m_6586_; if these give 1 and 3, books for levels 1, 2 and 3
                        // are added in that order, and if the first is larger than the second,
                        // none are added.
                        Enchantment slayersFocus = (Enchantment) ModEnchantments.SLAYERS_FOCUS.get();
                        for (int level = slayersFocus.m_44702_(); level <= slayersFocus.m_6586_(); level++) {
                            // These go in through m_246342_ rather than m_246326_ because each one
                            // is a ready ItemStack carrying its enchantment, not a bare ItemLike.
                            output.m_246342_(EnchantedBookItem.m_41161_(new EnchantmentInstance(slayersFocus, level)));
                        }
                    })
                    .m_257652_()
    );

    /**
     * Adds all fifteen blocks of a WoodSet in a fixed order: log and wood with their stripped
     * forms, planks, stairs, slab, fence and gate, door, trapdoor, button and pressure plate, then
     * both kinds of leaves. A new WoodSet accessor shows in the tab only if it is also added here.
     */
    private static void addWoodSet(CreativeModeTab.Output output, ModBlocks.WoodSet set) {
        output.m_246326_((ItemLike) set.log().get());
        output.m_246326_((ItemLike) set.strippedLog().get());
        output.m_246326_((ItemLike) set.wood().get());
        output.m_246326_((ItemLike) set.strippedWood().get());
        output.m_246326_((ItemLike) set.planks().get());
        output.m_246326_((ItemLike) set.stairs().get());
        output.m_246326_((ItemLike) set.slab().get());
        output.m_246326_((ItemLike) set.fence().get());
        output.m_246326_((ItemLike) set.fenceGate().get());
        output.m_246326_((ItemLike) set.door().get());
        output.m_246326_((ItemLike) set.trapdoor().get());
        output.m_246326_((ItemLike) set.button().get());
        output.m_246326_((ItemLike) set.pressurePlate().get());
        output.m_246326_((ItemLike) set.leaves().get());
        output.m_246326_((ItemLike) set.hangingLeaves().get());
    }
}
