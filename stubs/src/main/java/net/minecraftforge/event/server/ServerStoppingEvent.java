// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}
