/*
 * Tests the spawner block entity by night and by day. Demons it spawns carry its packed position
 * under ORIGIN_POS_TAG, which lets the count pick them out from any other demon in range. A
 * spawner set with a spawn egg spawns nothing in 15 ticks and its full batch by 25. One that
 * respects spawn rules spawns nothing under the day sky and its batch once night falls.
 */
package io.github.dramebex.kimetsucraft.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.block.spawner.KimetsuSpawnerConfig;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KimetsuSpawnerBlockEntityTest {

    /**
     * Counts demons within 16 blocks around the player's box whose origin tag equals pos packed to
     * a long, so demons from another spawner are not counted.
     */
    private static long spawned(KimetsuHost host, BlockPos pos) {
        return host.overworld.m_45976_(BaseDemonEntity.class, host.player.m_20191_().m_82400_(16)).stream()
                .filter(d -> d.getPersistentData().m_128454_(KimetsuSpawnerBlockEntity.ORIGIN_POS_TAG) == pos.m_121878_())
                .count();
    }

    @Test
    void spawnerSetWithADemonEggSpawnsItsBatchWhenItsTimerRunsOut() {
        KimetsuHost host = TestHost.get();
        // Day time 18000 is midnight, so daylight cannot hold the spawn back.
        host.overworld.setDayTime(18000);
        host.player.m_6034_(-400.5, 64, -400.5);
        BlockPos pos = host.player.m_20183_().m_7918_(3, 0, 0);
        host.overworld.m_7731_(pos, ModBlocks.KIMETSU_SPAWNER.get().m_49966_(), 3);
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.DEMON_WEAK_SPAWN_EGG.get()));
        // Using the spawner with the weak demon egg in the main hand sets what it spawns, as a
        // player's right click would.
        ModBlocks.KIMETSU_SPAWNER.get().m_6227_(host.overworld.m_8055_(pos), host.overworld, pos, host.player,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        KimetsuSpawnerBlockEntity spawner = (KimetsuSpawnerBlockEntity) host.overworld.m_7702_(pos);

        host.tick(15);
        assertEquals(0, spawned(host, pos));
        host.tick(10);
        assertEquals(spawner.getConfig().spawnCount(), spawned(host, pos));
        // Removes the spawned demons so they do not linger into later tests.
        host.run("/kc entity demon removeall");
    }

    @Test
    void spawnerThatRespectsSpawnRulesSpawnsNoDemonUnderTheDaySky() {
        KimetsuHost host = TestHost.get();
        host.overworld.setDayTime(6000);
        host.player.m_6034_(-450.5, 64, -450.5);
        BlockPos pos = host.player.m_20183_().m_7918_(3, 0, 0);
        host.overworld.m_7731_(pos, ModBlocks.KIMETSU_SPAWNER.get().m_49966_(), 3);
        KimetsuSpawnerBlockEntity spawner = (KimetsuSpawnerBlockEntity) host.overworld.m_7702_(pos);
        // The test expects 4 demons once night falls, the batch this config sets.
        spawner.setConfig(new KimetsuSpawnerConfig("kimetsucraft:base_demon", "kimetsucraft:demon_weak",
                200, 800, 4, 6, 32, 16, 4, true, true));

        host.tick(25);
        assertEquals(0, spawned(host, pos));
        // Switching to midnight with the same spawner and config shows that daylight held the
        // batch back.
        host.overworld.setDayTime(18000);
        host.tick(25);
        assertEquals(4, spawned(host, pos));
        host.run("/kc entity demon removeall");
    }
}
