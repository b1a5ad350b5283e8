/*
 * Sets up a deferred register for menu types under "kimetsucraft" and puts one entry in it, the
 * nichirin forge type, which NichirinForgeMenu reads when it is built.
 */
package io.github.dramebex.kimetsucraft.menu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "kimetsucraft");

    /**
     * The factory binds to the constructor that takes a FriendlyByteBuf.
     */
    public static final RegistryObject<MenuType<NichirinForgeMenu>> NICHIRIN_FORGE =
            MENU_TYPES.register("nichirin_forge",
                    () -> IForgeMenuType.create(NichirinForgeMenu::new));
}
