// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.eventbus.api;

public @interface SubscribeEvent {
}
