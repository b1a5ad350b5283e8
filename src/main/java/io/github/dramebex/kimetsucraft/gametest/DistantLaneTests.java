/*
 * Measures the Thunder Distant Thunder technique in a built arena: a still zombie caster faces a
 * target placed a given distance along positive x. After a short delay it casts the technique,
 * samples the caster's offset from the origin on each of the next 38 ticks, and records the ticks
 * on which the target is damaged. It then checks the route against BalanceModelAccess.positions
 * and the hit ticks against BalanceModelAccess.hitTicks, filtered by the 10-tick invulnerability
 * gate.
 */
package io.github.dramebex.kimetsucraft.gametest;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.MobBreathData;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

final class DistantLaneTests {

    static void measure(GameTestHelper helper, int distance) {
        TechniqueId id = TechniqueId.THUNDER_DISTANT_THUNDER;
        ServerLevel level = helper.m_177100_();
        // Forces chunks 30 to 36 by 30 to 34, covering the arena blocks, to stay loaded; the same
        // set is released after the checks.
        for (int cx = 30; cx <= 36; cx++) {
            for (int cz = 30; cz <= 34; cz++) {
                level.m_8602_(cx, cz, true);
            }
        }
        Vec3 origin = new Vec3(512.5, 64.0, 512.5);
        // Lays one block state at y 63 and another across y 64 to 69 over x 480 to 576 and z 492
        // to 532, so the route runs over a uniform area.
        for (int x = 480; x <= 576; x++) {
            for (int z = 492; z <= 532; z++) {
                level.m_46597_(
                        new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
                for (int y = 64; y <= 69; y++) {
                    level.m_46597_(
                            new BlockPos(x, y, z),
                            Blocks.f_50016_.m_49966_());
                }
            }
        }
        Zombie caster = new Zombie(EntityType.f_20501_, level);
        // Removing every goal from both of the caster's goal selectors stops it moving or turning
        // on its own.
        caster.f_21345_.m_262460_(goal -> true);
        caster.f_21346_.m_262460_(goal -> true);
        caster.m_146884_(origin);
        // Yaw -90 faces positive x, toward the target placed at origin plus distance.
        caster.m_146922_(-90.0F);
        caster.m_5616_(caster.m_146908_());
        caster.m_6853_(true);
        caster.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        level.m_7967_(caster);
        Zombie target = new Zombie(EntityType.f_20501_, level);
        target.m_21557_(true);
        target.m_146884_(origin.m_82520_(distance, 0.0, 0.0));
        // Health is raised to 1000 so repeated hits never kill the target before the last hit is
        // counted.
        target.m_21051_(Attributes.f_22276_).m_22100_(1000.0);
        target.m_21051_(Attributes.f_22284_).m_22100_(0.0);
        target.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        target.m_21153_(1000.0F);
        level.m_7967_(target);
        // The technique is run with this breath data instead of a player's, at level 50 and with
        // 12 in both listed stats.
        MobBreathData cap = MobBreathData.builder()
                .breath(BreathType.THUNDER)
                .breathLevel(50)
                .stat(StatType.DEXTERITY, 12)
                .stat(StatType.CONCENTRATION, 12)
                .techniques(id)
                .build();
        helper.m_177306_(10L, () -> ServerScheduler.schedule(1, () -> {
            // Direction and velocity are reset just before casting so any drift during the wait
            // does not change the route.
            caster.m_146922_(-90.0F);
            caster.m_5616_(caster.m_146908_());
            caster.m_20256_(Vec3.f_82478_);
            FormTimingTests.DamageRecorder recorder =
                    new FormTimingTests.DamageRecorder(caster, target);
            MinecraftForge.EVENT_BUS.register(recorder);
            List<Vec3> positions = new ArrayList<>();
            Techniques.get(id).executor().accept(caster, cap);
            // Samples are taken 1 to 38 ticks after the cast, as offsets from the origin, to match
            // the model's frames.
            for (int tick = 1; tick <= 38; tick++) {
                ServerScheduler.schedule(tick,
                        () -> positions.add(caster.m_20182_().m_82546_(origin)));
            }
            // Checks run 151 ticks later, after the sampled route, with the recorder unregistered
            // and both zombies removed first.
            helper.m_177306_(151L, () -> {
                MinecraftForge.EVENT_BUS.unregister(recorder);
                caster.m_146870_();
                target.m_146870_();
                for (int cx = 30; cx <= 36; cx++) {
                    for (int cz = 30; cz <= 34; cz++) {
                        level.m_8602_(cx, cz, false);
                    }
                }
                List<Vec3> expected = BalanceModelAccess.positions(38);
                helper.m_246336_(positions.size() == 38, "Missing route samples");
                for (int i = 0; i < positions.size(); i++) {
                    // Sample i was taken at tick i + 1, so it is compared with model entry i + 1,
                    // skipping entry 0.
                    helper.m_246336_(positions.get(i).m_82554_(expected.get(i + 1)) < 1.0E-5,
                            "Distant route tick " + (i + 1) + " expected="
                                    + expected.get(i + 1) + " actual=" + positions.get(i));
                }
                List<Integer> hitTicks = new ArrayList<>();
                // Starting at -20 lets the first hit always pass.
                int lastHit = -20;
                for (int tick : BalanceModelAccess.hitTicks(distance)) {
                    // Keeps only hits at least 10 ticks after the last kept one, mirroring the
                    // invulnerability gate: model ticks 3, 8, 14, 20 give 3, 14.
                    if (tick - lastHit >= 10) {
                        hitTicks.add(tick);
                        lastHit = tick;
                    }
                }
                helper.m_246336_(recorder.ticks.equals(hitTicks),
                        "Distant expected=" + hitTicks + " actual=" + recorder.ticks);
                helper.m_177412_();
            });
        }));
    }
}
