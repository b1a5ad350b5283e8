/*
 * Spawns GeckoLib visual entities with the fx gecko command and reads the current animation from
 * their main controller. The first test checks that idle plays when no animation is named and that
 * the visual is removed after ten seconds of ticks. The second checks that a named animation from
 * the model's files plays and that a player animation's one-shot length is loaded.
 */
package io.github.dramebex.kimetsucraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class GeckoVisualEntityTest {

    @Test
    void spawnedVisualPlaysIdleThenExpiresAfterItsDuration() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(0.5, 64, -400.5);
        host.run("/kc fx gecko spawn water_dragon");
        GeckoVisualEntity visual = host.overworld.m_45976_(GeckoVisualEntity.class, host.player.m_20191_().m_82400_(8)).get(0);

        // The controller is found through the animation manager registered under the entity's own
        // id.
        var main = visual.getAnimatableInstanceCache().getManagerForId(visual.m_19879_())
                .getAnimationControllers().get(GeckoVisualEntity.MAIN_CONTROLLER);
        assertEquals("idle", main.getCurrentAnimation().animation().name());

        // Ten seconds at 20 ticks a second is 200 ticks, after which the visual must be gone.
        host.tick(10 * 20);
        assertTrue(visual.m_213877_());
    }

    @Test
    void anAnimationOfTheModelsAnimationFilesPlaysAndThePlayerAnimationsAreLoaded() {
        KimetsuHost host = TestHost.get();
        host.player.m_6034_(0.5, 64, -440.5);
        host.run("/kc fx gecko spawn npc_model die");
        GeckoVisualEntity visual = host.overworld.m_45976_(GeckoVisualEntity.class, host.player.m_20191_().m_82400_(8)).get(0);
        var main = visual.getAnimatableInstanceCache().getManagerForId(visual.m_19879_())
                .getAnimationControllers().get(GeckoVisualEntity.MAIN_CONTROLLER);
        assertEquals("die", main.getCurrentAnimation().animation().name());
        visual.m_146870_();

        // The basic_attack_1 player animation must report a one-shot length of 20 ticks.
        assertEquals(20, PlayerAnimClient.oneShotTicks(new ResourceLocation("kimetsucraft", "player_animation/basic_attack_1")));
    }
}
