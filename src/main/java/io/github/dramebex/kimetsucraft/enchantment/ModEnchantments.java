/*
 * Creates a Forge deferred register for enchantments in the "kimetsucraft" namespace and adds one
 * entry, "slayers_focus", which is built by the SlayersFocusEnchantment constructor.
 */
package io.github.dramebex.kimetsucraft.enchantment;

import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Deferred register for all KimetsuCraft enchantments, registered under
 * {@link ForgeRegistries#ENCHANTMENTS}.
 */
public final class ModEnchantments {
    private ModEnchantments() {}

    /**
     * Forge creates no entries until this register is attached to the mod event bus.
     */
    public static final DeferredRegister<Enchantment> ENCHANTMENTS =
        DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "kimetsucraft");

    /**
     * The constructor reference runs lazily during registration, so calling get() before then
     * fails.
     */
    public static final RegistryObject<Enchantment> SLAYERS_FOCUS = ENCHANTMENTS.register(
        "slayers_focus",
        SlayersFocusEnchantment::new
    );
}
