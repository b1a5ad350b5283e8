/*
 * Registers the ICombatState capability type on the mod event bus, so Forge knows the type behind
 * CombatStateProvider.CAPABILITY before entities look it up.
 */
package io.github.dramebex.kimetsucraft.combat;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class CombatCapabilityRegistration {

    @SubscribeEvent
    public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
        event.register(ICombatState.class);
    }
}
