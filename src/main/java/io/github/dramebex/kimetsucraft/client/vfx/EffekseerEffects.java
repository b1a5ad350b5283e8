/*
 * Holds the string keys of the mod's particle effects, grouped by element in nested classes, and
 * builds the colored paths for thunder effects. The vfx classes in this package pass these strings
 * through AAAParticlesManager.getEffectId into EffectRegistry.get and skip the effect when that
 * returns null. Thunder keys are bare names that become full paths only through Thunder.path. The
 * Water, Flame, Demon and Test groups already carry their folder prefix.
 */
package io.github.dramebex.kimetsucraft.client.vfx;

import io.github.dramebex.kimetsucraft.player.ThunderVariant;

import net.minecraft.world.entity.Entity;

public final class EffekseerEffects {
    // Explosion
    public static final String EXPLOSION = "explosion";
    // Kamehameha
    public static final String KAMEHAMEHA = "kamehameha";
    /**
     * Unlike the grouped keys below, these top-level keys carry no folder prefix.
     */
    public static final String BOLA = "bola";
    // Tornado effect
    public static final String TORNADO = "tornado";
    public static final String TORNADO2 = "tornado2";
    public static final String TORNADO3 = "tornado3";
    /**
     * These aliases copy the nested constants, so WATER_SLASH_SURFACE and Water.SLASH_SURFACE are
     * the same string. Changing a nested value changes both names.
     */
    public static final String WATER_SLASH_SURFACE = Water.SLASH_SURFACE;
    public static final String WATER_TORNADO = Water.TORNADO;
    public static final String WATER_SURGING_CURRENT = Water.SURGING_CURRENT;
    public static final String WATER_SURGING_CURRENT_TRAIL = Water.SURGING_CURRENT_TRAIL;
    public static final String FLAME_RENGOKU_EXPLOSION = Flame.RENGOKU_EXPLOSION;
    public static final String TEST_TEST2 = Test.TEST2;

    private EffekseerEffects() {}

    /**
     * Each value already includes the "water/" folder, so it is passed on as is, with no path
     * builder.
     */
    public static final class Water {
        public static final String SLASH_SURFACE = "water/water_slash_surface";
        public static final String TORNADO = "water/waterTornado";
        public static final String SURGING_CURRENT = "water/surging_current";
        public static final String SURGING_CURRENT_TRAIL = "water/surging_current_trail_particles";
        public static final String SURGING_CURRENT_TRAIL_2 = "water/surging_current_trail_particles_2";
        public static final String SURGING_CURRENT_FOOT_STEP = "water/surging_current_foot_step";
        public static final String WATER_WHEEL = "water/water_wheel";
        public static final String DROP_RIPPLE_THRUST = "water/drop_ripple_thrust";
        public static final String FLOWING_DANCE = "water/flowing_dance";
        public static final String DEAD_CALM = "water/dead_calm";
        public static final String CONSTANT_FLUX = "water/constant_flux";
        public static final String HIT_ENTITY = "water/water_hit_entity";
        public static final String WATER_DRAGON_MODEL = "water/water_dragon_model";

        private Water() {}
    }

    /**
     * Constant names do not always match the file names. UNKNOWING_FIRE_FP is
     * "flame/unknowing_fire_2", BLAZING_UNIVERSE_2_FP is "flame/blazing_universe_3" and
     * BLOOMING_UNDULATION is "flame/blooming_undulation_v2", so search by the string value when
     * locating a file.
     */
    public static final class Flame {
        public static final String CHARGE = "flame/charge";
        public static final String RENGOKU_EXPLOSION = "flame/rengoku_explosion";
        public static final String RENGOKU_EXPLOSION_2 = "flame/rengoku_explosion_2";
        public static final String EXPLOSION = "flame/explosion";
        public static final String SPARKS = "flame/sparks";
        public static final String SPARKS_2 = "flame/sparks_2";
        public static final String FLAME_TIGER = "flame/flame_tiger";
        public static final String FLAME_TIGER_EXPLOSION = "flame/flame_tiger_explosion";
        public static final String RENGOKU_SPAWN_DRAGON = "flame/rengoku_spawn_dragon";
        public static final String RENGOKU_INTERVAL_ATTACK_1 = "flame/rengoku_interval_attack_1";
        public static final String RENGOKU_INTERVAL_ATTACK_2 = "flame/rengoku_interval_attack_2";
        public static final String RENGOKU_INTERVAL_ATTACK_3 = "flame/rengoku_interval_attack_3";
        public static final String RENGOKU_INTERVAL_ATTACK_4 = "flame/rengoku_interval_attack_4";
        public static final String HIT_ENTITY = "flame/flame_hit_entity";
        public static final String UNKNOWING_FIRE = "flame/unknowing_fire";
        public static final String UNKNOWING_FIRE_FP = "flame/unknowing_fire_2";
        public static final String EMBER_GUARD = "flame/ember_guard";
        public static final String EMBER_GUARD_PARRY = "flame/ember_guard_parry";
        public static final String RISING_SCORCHING_SUN = "flame/rising_scorching_sun";
        public static final String BLAZING_UNIVERSE = "flame/blazing_universe";
        public static final String BLAZING_UNIVERSE_2 = "flame/blazing_universe_2";
        public static final String BLAZING_UNIVERSE_2_FP = "flame/blazing_universe_3";
        public static final String AURA_1 = "flame/aura_1";
        public static final String AURA_2 = "flame/aura_2";
        public static final String AURA_3 = "flame/aura_3";
        public static final String BLOOMING_UNDULATION = "flame/blooming_undulation_v2";
        public static final String BLAZING_CHAIN_1 = "flame/blazing_chain_1";
        public static final String BLAZING_CHAIN_2 = "flame/blazing_chain_2";
        public static final String AURA_MAX = "flame/aura_max";
        public static final String FLAME_DRAGON_SPAWN = "flame/flame_dragon_spawn";
        public static final String FLAME_DRAGON_ATTACK_INTERVAL_1 = "flame/flame_dragon_attack_interval_1";
        public static final String FLAME_DRAGON_ATTACK_INTERVAL_2 = "flame/flame_dragon_attack_interval_2";
        public static final String FLAME_DRAGON_ATTACK_INTERVAL_3 = "flame/flame_dragon_attack_interval_3";
        public static final String FLAME_DRAGON_ATTACK_INTERVAL_4 = "flame/flame_dragon_attack_interval_4";

        private Flame() {}
    }

    /**
     * Keys here carry no folder. Every lookup must go through path or forCaster, or the result
     * lacks the "thunder/blue/" or "thunder/gold/" prefix that the vfx classes here add.
     */
    public static final class Thunder {
        public static final String THUNDERCLAP_TRAIL = "thunderclap_trail";
        public static final String HEKIREKI_ISSEN = "hekireki_issen";
        public static final String HEKIREKI_ISSEN_DASH = "hekireki_issen_dash";
        public static final String THUNDER_SWARM_TRAIL = "thunder_swarm_trail";
        public static final String THUNDER_SWARM_CONE = "thunder_swarm_cone";
        public static final String THUNDER_SWARM_CONE_PARTICLES = "thunder_swarm_cone_particles";
        public static final String THUNDER_SWARM_CONE_EXPLOSION = "thunder_swarm_cone_explosion";
        public static final String THUNDERCLAP_CHARGE = "thunderclap_charge";
        public static final String THUNDERCLAP_AURACHARGE = "thunderclap_auracharge";
        public static final String THUNDERCLAP_SCREEN = "thunderclap_screen";
        public static final String RUMBLE_SLASH = "rumble_slash";
        public static final String RUMBLE_FALL = "rumble_fall";
        /**
         * DistantThunderVfx plays this as the body that follows the entity, and plays the
         * trail-sparks key below once per tick at its position.
         */
        public static final String DISTANT_THUNDER_ZIGZAG = "distant_thunder_zigzag";
        public static final String DISTANT_THUNDER_ZIGZAG_TRAIL_SPARKS =
                "distant_thunder_zigzag_trail_sparks";
        public static final String RUMBLE_CHAIN = "rumble_chain";
        public static final String ELECTRIC_HIT = "electric_hit";
        public static final String SIXFOLD_IMPACT = "sixfold_impact";
        public static final String SIXFOLD_TRAIL = "sixfold_trail";
        /**
         * The value's suffix differs from the constant name, so look the file up by the string,
         * not by PARALYSIS.
         */
        public static final String PARALYSIS = "paralysis_effek";
        public static final String HEAT_LIGHTNING_SLASH = "heat_lightning_slash";
        /**
         * HeatLightningVfx plays the tether once per bolt, five at a time, and the cage once per
         * target.
         */
        public static final String HEAT_LIGHTNING_TETHER = "heat_lightning_tether";
        public static final String HEAT_LIGHTNING_CAGE = "heat_lightning_cage";
        public static final String HONOIKAZUCHI_VFX1 = "honoikazuchi_vfx1";
        public static final String HONOIKAZUCHI_VFX2 = "honoikazuchi_vfx2";
        /**
         * HonoikazuchiDragonVfx plays the dragon-run key as the emitter that follows the caster.
         */
        public static final String HONOIKAZUCHI_DRAGON_RUN = "honoikazuchi_dragon_run";
        public static final String HONOIKAZUCHI_DRAGON_FINISHER = "honoikazuchi_dragon_finisher";
        public static final String HIT_ENTITY = "thunder_hit_entity";
        public static final String RICE_SPIRIT = "rice_spirit_codex";

        private Thunder() {}

        /**
         * Only BLUE selects the blue folder; every other variant, and null, falls to gold. For
         * example, path(DISTANT_THUNDER_ZIGZAG, BLUE) gives "thunder/blue/distant_thunder_zigzag",
         * and any other variant gives "thunder/gold/distant_thunder_zigzag".
         */
        public static String path(String effect, ThunderVariant variant) {
            return (variant == ThunderVariant.BLUE ? "thunder/blue/" : "thunder/gold/") + effect;
        }

        /**
         * Same as path, with the variant read from the caster through ThunderVariant.of, so the
         * effect color follows that entity.
         */
        public static String forCaster(String effect, Entity caster) {
            return path(effect, ThunderVariant.of(caster));
        }
    }

    /**
     * The folder here is "demons/", plural, while the class name is singular.
     */
    public static final class Demon {
        public static final String BLOOD_AREA = "demons/blood_area";
        public static final String BLOOD_SLASH = "demons/blood_slash";
        public static final String BLOOD_SLASH_EXPLOSION = "demons/blood_slash_explosion";
        public static final String DEMON_BITE = "demons/demon_bite";

        private Demon() {}
    }

    /**
     * TEST2 is also exposed at the top level as TEST_TEST2.
     */
    public static final class Test {
        public static final String TEST2 = "test/test2";

        private Test() {}
    }
}
