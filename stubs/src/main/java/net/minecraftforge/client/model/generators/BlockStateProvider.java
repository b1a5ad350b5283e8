// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

public class BlockStateProvider {
}
