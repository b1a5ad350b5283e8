// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
}
