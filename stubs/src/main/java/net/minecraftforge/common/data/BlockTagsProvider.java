// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common.data;

public class BlockTagsProvider {
}
