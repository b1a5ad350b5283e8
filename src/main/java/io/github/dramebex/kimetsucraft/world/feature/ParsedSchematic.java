package io.github.dramebex.kimetsucraft.world.feature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A schematic read by {@link SchemSchematicLoader}: its size and the blocks it places,
 * each at a position relative to the schematic's corner.
 */
public final class ParsedSchematic {

    private final int width;
    private final int height;
    private final int length;
    private final List<Entry> blocks;

    public ParsedSchematic(int width, int height, int length, List<Entry> blocks) {
        this.width = width;
        this.height = height;
        this.length = length;
        this.blocks = List.copyOf(blocks);
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getLength() { return length; }

    public List<Entry> getBlocks() { return blocks; }

    /** X of the center column, used as the placement origin. */
    public int getCenterX() { return width / 2; }

    /** Z of the center column, used as the placement origin. */
    public int getCenterZ() { return length / 2; }

    public record Entry(BlockPos relativePos, BlockState state) {}
}
