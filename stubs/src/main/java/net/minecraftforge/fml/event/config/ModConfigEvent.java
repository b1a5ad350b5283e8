// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.event.config;

public class ModConfigEvent {
}
