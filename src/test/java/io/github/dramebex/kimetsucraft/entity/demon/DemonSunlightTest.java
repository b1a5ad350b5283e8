/*
 * Listens on the Forge event bus for hurt events whose source is the mod's demon sunlight damage
 * type. It spawns a weak demon in three cases: at night, at noon with a helmet, and at noon with
 * nothing on its head. Only the last case should record a sunlight hit on that demon and cost it
 * health.
 */
package io.github.dramebex.kimetsucraft.entity.demon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.damage.ModDamageTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class DemonSunlightTest {

    private final KimetsuHost host = TestHost.get();

    /**
     * Earlier demons are removed before spawning, so the first demon in the entity list is the new
     * one.
     */
    private BaseDemonEntity spawnDemonAt(long dayTime) {
        host.overworld.setDayTime(dayTime);
        host.player.m_6034_(500.5, 64, 0.5);
        host.run("/kc entity demon removeall");
        host.run("/kc entity demon spawn weak");
        return host.overworld.entityList().stream().filter(BaseDemonEntity.class::isInstance)
                .map(BaseDemonEntity.class::cast).findFirst().orElseThrow();
    }

    @Test
    void aDemonInDaylightBurnsButNotAtNightNorUnderAHelmet() {
        List<LivingHurtEvent> sunHits = new ArrayList<>();
        Consumer<LivingHurtEvent> listener = e -> {
            // Only sunlight damage is recorded, so other hurt events on the demons do not affect
            // the checks.
            if (e.getSource().m_276093_(ModDamageTypes.DEMON_SUNLIGHT)) sunHits.add(e);
        };
        MinecraftForge.EVENT_BUS.addListener(listener);

        spawnDemonAt(18000);
        host.tick(25);
        // One list collects hits across all three cases, so it must still be empty until the
        // bare-headed noon demon.
        assertTrue(sunHits.isEmpty());

        BaseDemonEntity helmeted = spawnDemonAt(6000);
        // Filling the head slot must keep the noon demon from burning over the next 25 ticks.
        helmeted.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        host.tick(25);
        assertTrue(sunHits.isEmpty());

        BaseDemonEntity noon = spawnDemonAt(6000);
        float health = noon.m_21223_();
        host.tick(25);
        // The hit must be on this demon itself, not just on any entity in the list.
        assertTrue(sunHits.stream().anyMatch(e -> e.getEntity() == noon));
        assertTrue(noon.m_21223_() < health);
        MinecraftForge.EVENT_BUS.unregister(listener);
        host.run("/kc entity demon removeall");
    }
}
