// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;

/** Reads and writes blocks, finds entities; the common face of levels. */
public interface LevelAccessor extends LevelReader, EntityGetter, LevelSimulatedReader {
    // setBlock(pos, state, flags): flags 1 = neighbours, 2 = clients, 16 = no shape updates
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    // isStateAtPosition
    @Override
    default boolean isStateAtPosition(BlockPos pos, Predicate<BlockState> predicate) {
        return predicate.test(m_8055_(pos));
    }

    // getHeightmapPos
    @Override
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return LevelReader.super.m_5452_(type, pos);
    }

    // getRandom
    RandomSource m_213780_();

    // getServer
    MinecraftServer m_7654_();

    // getDifficulty
    Difficulty m_46791_();

    // getCurrentDifficultyAt
    DifficultyInstance m_6436_(BlockPos pos);

    // scheduleTick(pos, fluid, delay): fluids do not flow in the stand-in
    default void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    // gameEvent(entity, event, pos)
    default void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    }

    // gameEvent(event, pos, context)
    default void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }

    // levelEvent(type, pos, data): effects only
    default void m_46796_(int type, BlockPos pos, int data) {
    }

    // playSound(player, pos, sound, source, volume, pitch): silent
    default void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // addParticle: nothing shown
    default void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
