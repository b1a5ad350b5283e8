// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final BooleanProperty f_61362_ = BooleanProperty.create("waterlogged"); // WATERLOGGED
}
