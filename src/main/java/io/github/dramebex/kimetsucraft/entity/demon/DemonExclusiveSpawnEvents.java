package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.GameplayConfig;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Exklusives Spawning: Wenn aktiviert, unterdrückt dieses Ereignis natürliche Spawns und
 * Spawns bei der Chunk-Generierung von Monstern ({@link MobCategory#MONSTER}), die keine
 * Dämonen sind.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DemonExclusiveSpawnEvents {

    private DemonExclusiveSpawnEvents() {}

    @SubscribeEvent
    public static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!GameplayConfig.COMMON.demonExclusiveSpawn.get()) return;
        Mob mob = event.getEntity();
        if (mob instanceof BaseDemonEntity) return;
        // Nur Monster werden blockiert. Spawning anderer Kategorien bleibt normal.
        if (mob.m_6095_().m_20674_() != MobCategory.MONSTER) return;
        // Andere Spawn-Arten (z. B. Spawner) weiterlaufen lassen.
        MobSpawnType type = event.getSpawnType();
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION) return;
        event.setSpawnCancelled(true);
    }
}
