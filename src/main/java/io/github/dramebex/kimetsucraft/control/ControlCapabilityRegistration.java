/*
 * Registers the IControlEffects capability type on the mod event bus so the CAPABILITY token in
 * ControlEffectsProvider can resolve to it.
 */
package io.github.dramebex.kimetsucraft.control;

import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** ثبت Capability کنترل. */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ControlCapabilityRegistration {

  @SubscribeEvent
  public static void onRegisterCaps(RegisterCapabilitiesEvent event) {
    event.register(IControlEffects.class);
  }
}
