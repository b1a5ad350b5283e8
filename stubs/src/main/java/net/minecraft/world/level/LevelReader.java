// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Reads blocks, heights, light and collisions. */
public interface LevelReader extends BlockGetter {
    // isClientSide
    boolean m_5776_();

    // getHeight(type, x, z): y just above the top block of the column
    int getHeight(Heightmap.Types type, int x, int z);

    // getHeightmapPos
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), getHeight(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // canSeeSky
    boolean m_45527_(BlockPos pos);

    // getBrightness(layer, pos)
    int getBrightness(LightLayer layer, BlockPos pos);

    int getSkyDarken();

    // getMaxLocalRawBrightness
    default int m_46803_(BlockPos pos) {
        return Math.max(0, Math.max(getBrightness(LightLayer.SKY, pos) - getSkyDarken(), getBrightness(LightLayer.BLOCK, pos)));
    }

    // isEmptyBlock
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    // isLoaded / hasChunkAt
    default boolean m_46805_(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    // getBlockStates(box): every block the box touches
    default Stream<BlockState> m_45556_(AABB box) {
        List<BlockState> out = new ArrayList<>();
        int x0 = Mth.m_14107_(box.f_82288_), x1 = Mth.m_14107_(box.f_82291_);
        int y0 = Mth.m_14107_(box.minY), y1 = Mth.m_14107_(box.maxY);
        int z0 = Mth.m_14107_(box.f_82290_), z1 = Mth.m_14107_(box.f_82293_);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    out.add(m_8055_(new BlockPos(x, y, z)));
        return out.stream();
    }

    // noCollision(entity)
    default boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    // noCollision(entity, box): no block collision shape overlaps the box
    boolean m_45756_(Entity entity, AABB box);

    // getBlockCollisions (called by this name only): the block collision shapes (in world coordinates) overlapping the box
    Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box);
}
