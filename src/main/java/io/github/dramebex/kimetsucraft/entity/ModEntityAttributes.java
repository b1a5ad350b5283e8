/*
 * Answers the mod-bus attribute creation event by pairing five types from ModEntities with the
 * attribute builder each class's createAttributes() returns, finished by m_22265_(). This event
 * fires after registration, so the RegistryObject get() calls here already resolve.
 */
package io.github.dramebex.kimetsucraft.entity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {
    private ModEntityAttributes() {
    }

    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Default attribute suppliers for the mod's living entity types.
        event.put(ModEntities.TRAINING_DUMMY.get(), io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity.createAttributes().m_22265_());
        event.put(ModEntities.COMBAT_DUMMY.get(), io.github.dramebex.kimetsucraft.entity.CombatDummyEntity.createAttributes().m_22265_());
        event.put(ModEntities.DEMON_SLAYER_NPC.get(), DemonSlayerNpcEntity.createAttributes().m_22265_());
        event.put(ModEntities.TESTING_NPC.get(), io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity.createAttributes().m_22265_());
        // Types registered in ModEntities but missing here, such as GECKO_VISUAL, get no default
        // attributes from this handler.
        event.put(ModEntities.BASE_DEMON.get(), io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity.createAttributes().m_22265_());
    }
}
