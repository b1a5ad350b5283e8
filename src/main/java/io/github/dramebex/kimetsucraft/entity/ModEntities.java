/*
 * Declares the mod's twelve entity types as deferred registrations under the kimetsucraft
 * namespace. Each type is built lazily by a supplier lambda from its class's (type, level)
 * constructor. ENTITY_TYPES has to be attached to the mod event bus before registry events fire,
 * and get() on each RegistryObject only works after that; ModEntityAttributes relies on this order
 * when it reads five of these types. Apart from the id, the builder chains differ only in
 * category, the m_20699_ pair, the m_20717_ value and one extra call on two of the types.
 */
package io.github.dramebex.kimetsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    private ModEntities() {
    }

    /**
     * Must stay above the RegistryObject fields, because their initialisers call register on it
     * during static initialisation, which runs in declaration order.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "kimetsucraft");

    /**
     * The id passed to m_20712_ repeats the registry name with the kimetsucraft prefix, so keep
     * the two in step when renaming. The lambda means GeckoVisualEntity::new is only used when the
     * registry asks for the value.
     */
    public static final RegistryObject<EntityType<GeckoVisualEntity>> GECKO_VISUAL =
            ENTITY_TYPES.register(
                    "gecko_visual",
                    () -> EntityType.Builder.<GeckoVisualEntity>m_20704_(GeckoVisualEntity::new, MobCategory.MISC)
                            .m_20699_(1.8f, 1.8f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_("kimetsucraft:gecko_visual")
            );

    /**
     * Water dragon uses the same chain as the gecko visual, with only its class and id changed.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.WaterDragonEntity>> WATER_DRAGON =
            ENTITY_TYPES.register(
                    "water_dragon",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.WaterDragonEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.WaterDragonEntity::new, MobCategory.MISC)
                            .m_20699_(1.8f, 1.8f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_("kimetsucraft:water_dragon")
            );

    /**
     * Training dummy, combat dummy, demon slayer NPC and testing NPC share the 0.6 by 1.95 pair
     * and an m_20717_ value of 3, and all four also get attribute suppliers in
     * ModEntityAttributes.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity>> TRAINING_DUMMY =
            ENTITY_TYPES.register(
                    "training_dummy",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(64)
                            .m_20717_(3)
                            .m_20712_("kimetsucraft:training_dummy")
            );

    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.CombatDummyEntity>> COMBAT_DUMMY =
            ENTITY_TYPES.register(
                    "combat_dummy",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.CombatDummyEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.CombatDummyEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(64)
                            .m_20717_(3)
                            .m_20712_("kimetsucraft:combat_dummy")
            );

    /**
     * The only entry in MobCategory.CREATURE; BASE_DEMON is the only one in MONSTER, and every
     * other type uses MISC.
     */
    public static final RegistryObject<EntityType<DemonSlayerNpcEntity>> DEMON_SLAYER_NPC =
            ENTITY_TYPES.register(
                    "demon_slayer_npc",
                    () -> EntityType.Builder.<DemonSlayerNpcEntity>m_20704_(DemonSlayerNpcEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(64)
                            .m_20717_(3)
                            .m_20712_("kimetsucraft:demon_slayer_npc")
            );

    /**
     * Flame tiger is the only chain that adds m_20719_(), and its 0.7 by 1.4 pair appears nowhere
     * else here.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.FlameTigerEntity>> FLAME_TIGER =
            ENTITY_TYPES.register(
                    "flame_tiger",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.FlameTigerEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.FlameTigerEntity::new, MobCategory.MISC)
                            .m_20699_(0.7f, 1.4f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20719_()
                            .m_20712_("kimetsucraft:flame_tiger")
            );

    /**
     * The only chain with m_20716_(); it otherwise matches the player-sized NPC types except that
     * its m_20717_ value is 1.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity>> THUNDER_SWARM_AFTERIMAGE =
            ENTITY_TYPES.register(
                    "thunder_swarm_afterimage",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20716_()
                            .m_20712_("kimetsucraft:thunder_swarm_afterimage")
            );

    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity>> TESTING_NPC =
            ENTITY_TYPES.register(
                    "testing_npc",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity>m_20704_(io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity::new, MobCategory.MISC)
                            .m_20699_(0.6f, 1.95f)
                            .m_20702_(64)
                            .m_20717_(3)
                            .m_20712_("kimetsucraft:testing_npc")
            );

    /**
     * Base demon has the only m_20699_ pair taller than 2. Like the NPC and dummy types, it has an
     * m_20717_ value of 3 and an attribute entry in ModEntityAttributes.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity>> BASE_DEMON =
            ENTITY_TYPES.register(
                    "base_demon",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity>m_20704_(
                            io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.75f, 2.68f)
                            .m_20702_(64)
                            .m_20717_(3)
                            .m_20712_("kimetsucraft:base_demon")
            );

    /**
     * Uses the smallest pair here, 0.25 by 0.25, and the highest m_20717_ value, 10.
     */
    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.SplashWisteriaPoisonEntity>> SPLASH_WISTERIA_POISON =
            ENTITY_TYPES.register(
                    "splash_wisteria_poison",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.SplashWisteriaPoisonEntity>m_20704_(
                            io.github.dramebex.kimetsucraft.entity.SplashWisteriaPoisonEntity::new, MobCategory.MISC)
                            .m_20699_(0.25f, 0.25f)
                            .m_20702_(64)
                            .m_20717_(10)
                            .m_20712_("kimetsucraft:splash_wisteria_poison")
            );

    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.BloodSlashEntity>> BLOOD_SLASH =
            ENTITY_TYPES.register(
                    "blood_slash",
                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.BloodSlashEntity>m_20704_(
                            io.github.dramebex.kimetsucraft.entity.BloodSlashEntity::new, MobCategory.MISC)
                            .m_20699_(1.3f, 1.3f)
                            .m_20702_(64)
                            .m_20717_(1)
                            .m_20712_("kimetsucraft:blood_slash")
            );

	    /**
	     * Blood area's 1.0 by 0.2 pair is the only one wider than it is tall; like blood slash
	     * above, it keeps m_20717_ at 1.
	     */
	    public static final RegistryObject<EntityType<io.github.dramebex.kimetsucraft.entity.BloodAreaEntity>> BLOOD_AREA =
	            ENTITY_TYPES.register(
	                    "blood_area",
	                    () -> EntityType.Builder.<io.github.dramebex.kimetsucraft.entity.BloodAreaEntity>m_20704_(
	                            io.github.dramebex.kimetsucraft.entity.BloodAreaEntity::new, MobCategory.MISC)
	                            .m_20699_(1.0f, 0.2f)
	                            .m_20702_(64)
	                            .m_20717_(1)
	                            .m_20712_("kimetsucraft:blood_area")
	            );
}
