/*
 * Declares the mod's custom sound events in one Forge DeferredRegister, so each public field is a
 * RegistryObject handle that resolves to its SoundEvent only after the register has been processed
 * during registry events. Fields are created in source order during static initialization by the
 * private register helper, which builds a kimetsucraft id from the name and queues a supplier.
 * Callers either pass the handles along, and TechniqueSoundDispatcher then reads only their ids,
 * or call get() when the SoundEvent itself is needed.
 */
package io.github.dramebex.kimetsucraft.sound;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {

    /**
     * Must be declared before every register call below, because static fields initialize top to
     * bottom and register would otherwise read a null SOUND_EVENTS. Its namespace string has to
     * match the literal used inside register so that registry entries and ids agree.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "kimetsucraft");

    /**
     * Each name given to register becomes both the registry entry name and the path of the id; for
     * example, register("level_up") yields kimetsucraft:level_up.
     */
    public static final RegistryObject<SoundEvent> LEVEL_UP = register("level_up");
    public static final RegistryObject<SoundEvent> RANK_UP = register("rank_up");

    /**
     * Names across all groups share the one kimetsucraft namespace, so each name may appear only
     * once in this class; prefixes such as water_ keep the groups apart.
     */
    public static final RegistryObject<SoundEvent> WATER_SURFACE_SLASH =
            register("water_surface_slash");
    public static final RegistryObject<SoundEvent> WATER_SURGING_CURRENT =
            register("water_surging_current");
    public static final RegistryObject<SoundEvent> WATER_FLOWING_DANCE =
            register("water_flowing_dance");
    public static final RegistryObject<SoundEvent> WATER_WHEEL =
            register("water_wheel");
    public static final RegistryObject<SoundEvent> WATER_WHIRLPOOL =
            register("water_whirlpool");
    public static final RegistryObject<SoundEvent> WATER_DROP_RIPPLE_THRUST =
            register("water_drop_ripple_thrust");
    public static final RegistryObject<SoundEvent> WATER_CONSTANT_FLUX =
            register("water_constant_flux");
    public static final RegistryObject<SoundEvent> WATER_DEAD_CALM =
            register("water_dead_calm");

    /**
     * The chain sound is registered as two separate events, _1 and _2, so a caller picks one
     * handle or the other rather than one event covering both.
     */
    public static final RegistryObject<SoundEvent> FLAME_BLAZING_CHAIN_1 =
            register("flame_blazing_chain_1");
    public static final RegistryObject<SoundEvent> FLAME_BLAZING_CHAIN_2 =
            register("flame_blazing_chain_2");
    public static final RegistryObject<SoundEvent> FLAME_UNKNOWING_FIRE =
            register("flame_unknowing_fire");
    public static final RegistryObject<SoundEvent> FLAME_EMBER_GUARD =
            register("flame_ember_guard");
    public static final RegistryObject<SoundEvent> FLAME_EMBER_GUARD_PARRY =
            register("flame_ember_guard_parry");
    public static final RegistryObject<SoundEvent> FLAME_EMBER_GUARD_FAIL =
            register("flame_ember_guard_fail");
    public static final RegistryObject<SoundEvent> FLAME_RISING_SCORCHING_SUN =
            register("flame_rising_scorching_sun");
    public static final RegistryObject<SoundEvent> FLAME_BLAZING_UNIVERSE_LAUNCH =
            register("flame_blazing_universe_launch");
    public static final RegistryObject<SoundEvent> FLAME_BLAZING_UNIVERSE_DIVE =
            register("flame_blazing_universe_dive");
    public static final RegistryObject<SoundEvent> FLAME_BLAZING_UNIVERSE_IMPACT =
            register("flame_blazing_universe_impact");
    public static final RegistryObject<SoundEvent> FLAME_BLOOMING_UNDULATION =
            register("flame_blooming_undulation");
    public static final RegistryObject<SoundEvent> FLAME_TIGER_LAUNCH =
            register("flame_tiger_launch");
    public static final RegistryObject<SoundEvent> FLAME_TIGER_TRAVEL =
            register("flame_tiger_travel");
    public static final RegistryObject<SoundEvent> FLAME_TIGER_BREATH_BURST =
            register("flame_tiger_breath_burst");
    public static final RegistryObject<SoundEvent> FLAME_RENGOKU_FIRE_SPAWN =
            register("flame_rengoku_fire_spawn");
    public static final RegistryObject<SoundEvent> FLAME_RENGOKU_DRAGON_SPAWN =
            register("flame_rengoku_dragon_spawn");
    public static final RegistryObject<SoundEvent> FLAME_RENGOKU_EMBESTIDA =
            register("flame_rengoku_embestida");
    public static final RegistryObject<SoundEvent> FLAME_RENGOKU_BITE_AND_EXPLOSION =
            register("flame_rengoku_bite_and_explosion");

    public static final RegistryObject<SoundEvent> THUNDER_THUNDERCLAP_CHARGE =
            register("thunder_thunderclap_charge");
    public static final RegistryObject<SoundEvent> THUNDER_THUNDERCLAP_CHARGE_BURST =
            register("thunder_thunderclap_charge_burst");
    public static final RegistryObject<SoundEvent> THUNDER_THUNDERCLAP_DASH =
            register("thunder_thunderclap_dash");
    public static final RegistryObject<SoundEvent> THUNDER_RICE_SPIRIT =
            register("thunder_rice_spirit");
    public static final RegistryObject<SoundEvent> THUNDER_SWARM_AFTERIMAGE =
            register("thunder_swarm_afterimage");
    public static final RegistryObject<SoundEvent> THUNDER_SWARM_JUMP =
            register("thunder_swarm_jump");
    public static final RegistryObject<SoundEvent> THUNDER_SWARM_DIVE_LOOP =
            register("thunder_swarm_dive_loop");
    public static final RegistryObject<SoundEvent> THUNDER_SWARM_IMPACT_BURST =
            register("thunder_swarm_impact_burst");
    public static final RegistryObject<SoundEvent> THUNDER_DISTANT_THUNDER_TRAVEL =
            register("thunder_distant_thunder_travel");
    public static final RegistryObject<SoundEvent> THUNDER_DISTANT_THUNDER_ARRIVE =
            register("thunder_distant_thunder_arrive");
    public static final RegistryObject<SoundEvent> THUNDER_HEAT_LIGHTNING_SLASH =
            register("thunder_heat_lightning_slash");
    public static final RegistryObject<SoundEvent> THUNDER_HEAT_LIGHTNING_CAGE =
            register("thunder_heat_lightning_cage");
    public static final RegistryObject<SoundEvent> THUNDER_HEAT_LIGHTNING_PULSE =
            register("thunder_heat_lightning_pulse");
    public static final RegistryObject<SoundEvent> THUNDER_RUMBLE_LEAP =
            register("thunder_rumble_leap");
    public static final RegistryObject<SoundEvent> THUNDER_RUMBLE_SLASH =
            register("thunder_rumble_slash");
    public static final RegistryObject<SoundEvent> THUNDER_RUMBLE_SLASH_IMPACT =
            register("thunder_rumble_slash_impact");
    public static final RegistryObject<SoundEvent> THUNDER_RUMBLE_STRIKE =
            register("thunder_rumble_strike");
    public static final RegistryObject<SoundEvent> THUNDER_RUMBLE_CHAIN =
            register("thunder_rumble_chain");
    public static final RegistryObject<SoundEvent> THUNDER_SIXFOLD_DASH =
            register("thunder_sixfold_dash");
    /**
     * Unlike the other fields, this is an immutable List.of whose indexes 0 to 3 hold
     * thunder_sixfold_copy_1 to thunder_sixfold_copy_4 in that order; the arguments are evaluated
     * left to right, so registration order matches the index.
     */
    public static final List<RegistryObject<SoundEvent>> THUNDER_SIXFOLD_COPY = List.of(
            register("thunder_sixfold_copy_1"),
            register("thunder_sixfold_copy_2"),
            register("thunder_sixfold_copy_3"),
            register("thunder_sixfold_copy_4")
    );
    public static final RegistryObject<SoundEvent> THUNDER_SIXFOLD_ELECTRIC_BED =
            register("thunder_sixfold_electric_bed");
    public static final RegistryObject<SoundEvent> THUNDER_HONOIKAZUCHI_EMERGE_ROAR =
            register("thunder_honoikazuchi_emerge_roar");
    public static final RegistryObject<SoundEvent> THUNDER_HONOIKAZUCHI_PORTAL =
            register("thunder_honoikazuchi_portal");
    public static final RegistryObject<SoundEvent> THUNDER_HONOIKAZUCHI_CHARGE =
            register("thunder_honoikazuchi_charge");
    public static final RegistryObject<SoundEvent> THUNDER_HONOIKAZUCHI_FINISHER =
            register("thunder_honoikazuchi_finisher");
    public static final RegistryObject<SoundEvent> THUNDER_HONOIKAZUCHI_EXPLOSION =
            register("thunder_honoikazuchi_explosion");

    /**
     * DemonTechniqueSounds passes DEMON_PREDATOR_LEAP and DEMON_FRENZIED_CLAWS to the dispatcher
     * as handles, which needs only their ids, but calls get() on DEMON_BLOOD_AREA, so that one
     * must be registered before it is played.
     */
    public static final RegistryObject<SoundEvent> DEMON_PREDATOR_LEAP =
            register("demon_predator_leap");
    public static final RegistryObject<SoundEvent> DEMON_FRENZIED_CLAWS =
            register("demon_frenzied_claws");
    public static final RegistryObject<SoundEvent> DEMON_BLOOD_AREA =
            register("demon_blood_area");
    /**
     * This clap, not DEMON_BLOOD_SLASH, is what DemonTechniqueSounds plays for the blood slash
     * technique once its scheduled delay has passed.
     */
    public static final RegistryObject<SoundEvent> DEMON_BLOOD_SLASH_CLAP =
            register("demon_blood_slash_clap");
    public static final RegistryObject<SoundEvent> DEMON_BLOOD_SLASH =
            register("demon_blood_slash");
    public static final RegistryObject<SoundEvent> DEMON_BLOOD_SLASH_EXPLOSION =
            register("demon_blood_slash_explosion");

    /**
     * Menu sounds go through the same helper and namespace, so they resolve at the same time as
     * the technique sounds.
     */
    public static final RegistryObject<SoundEvent> MENU_FUSUMA_OPEN = register("menu_fusuma_open");
    public static final RegistryObject<SoundEvent> MENU_FUSUMA_CLOSE = register("menu_fusuma_close");
    public static final RegistryObject<SoundEvent> MENU_CLICK = register("menu_click");

    /**
     * The class holds only static handles; the private constructor keeps it from being
     * instantiated elsewhere.
     */
    private ModSounds() {
    }

    /**
     * Builds the id eagerly but defers creating the SoundEvent to the supplier, which the
     * DeferredRegister calls during registration; until then the returned handle has an id but no
     * value.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("kimetsucraft", name);
        // The bare name is the entry name within SOUND_EVENTS, while the supplier's id carries the
        // namespace, so both stay consistent only while the two kimetsucraft literals match.
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
