// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
}
