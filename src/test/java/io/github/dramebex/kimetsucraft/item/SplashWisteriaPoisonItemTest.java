/*
 * Checks that a thrown splash wisteria poison poisons only the nearer of two demons and hurts it
 * with wisteria damage credited to the player. The night time set first keeps sunlight out of the
 * damage. Two weak demons are spawned and given z values 5.5 and 30.5, with the player facing +z.
 * A LivingHurtEvent listener records every damage source that hits the nearer demon while one
 * potion is used and the world runs 40 ticks.
 */
package io.github.dramebex.kimetsucraft.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.damage.ModDamageTypes;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class SplashWisteriaPoisonItemTest {

    @Test
    void thrownPoisonGivesNearbyDemonsWisteriaDamageFromTheThrower() {
        KimetsuHost host = TestHost.get();
        host.overworld.setDayTime(18000); // night: no sunlight damage
        host.player.m_6034_(700.5, 64, 0.5);
        host.player.m_146922_(0); // facing +z
        host.player.m_146926_(10);
        host.run("/kc entity demon spawn weak 2");
        // The x > 690 filter keeps only the demons spawned around this test's spot, so demons
        // elsewhere in the shared world are skipped. The list must hold at least two, or get(1)
        // throws.
        List<BaseDemonEntity> demons = host.overworld.entityList().stream()
                .filter(e -> e instanceof BaseDemonEntity && e.m_20185_() > 690).map(e -> (BaseDemonEntity) e).toList();
        BaseDemonEntity near = demons.get(0), far = demons.get(1);
        near.m_6034_(700.5, 64, 5.5);
        far.m_6034_(700.5, 64, 30.5);
        List<DamageSource> hits = new ArrayList<>();
        Consumer<LivingHurtEvent> listener = ev -> { if (ev.getEntity() == near) hits.add(ev.getSource()); };
        // Registering before the throw and unregistering in finally means the listener stops
        // collecting even when an assertion inside the try fails.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingHurtEvent.class, listener);
        try {
            host.run("give kimetsucraft:splash_wisteria_poison 2");
            host.run("use");
            // Two potions are given and one is used, so a held count of 1 shows the throw consumed
            // exactly one.
            assertEquals(1, host.player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
            host.tick(40);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
        assertTrue(near.isWisteriaPoisoned());
        assertFalse(far.isWisteriaPoisoned());
        // A hurt event alone is not enough: the source must be of the DEMON_WISTERIA type, and its
        // m_7639_ must be the player.
        assertTrue(hits.stream().anyMatch(s -> s.m_276093_(ModDamageTypes.DEMON_WISTERIA) && s.m_7639_() == host.player));
        // The spawned demons are removed so they cannot affect later tests that share the host.
        host.run("/kc entity demon removeall");
    }
}
