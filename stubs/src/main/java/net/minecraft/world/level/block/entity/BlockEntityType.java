// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;
    private String registryName;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    /** Registry name ("mod:id") from the block entity type registry; null before registration. */
    public String registryName() {
        if (registryName == null) {
            ResourceLocation key = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(this);
            if (key != null) registryName = key.toString();
        }
        return registryName;
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + registryName + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        // of
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            // A block named twice throws here through Set.of, unlike Minecraft's
            // ImmutableSet.copyOf, which keeps one.
            return new Builder<>(factory, Set.of(blocks));
        }

        // build (the data-fixer type is not used)
        public BlockEntityType<T> m_58966_(Object dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
