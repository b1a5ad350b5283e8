// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.extensions.common;

public class IClientItemExtensions {
}
