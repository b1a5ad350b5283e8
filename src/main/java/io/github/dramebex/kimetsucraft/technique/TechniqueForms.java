/*
 * Maps each technique id to its form number within its breathing style and a flag marking it as an
 * ultimate. It turns that number into a Roman numeral or an English ordinal label. The map is
 * filled once in the static block, and get, roman and label only read it afterwards. Ids without
 * an entry, such as the demon techniques and NONE, get null from get and an empty string from
 * label.
 */
package io.github.dramebex.kimetsucraft.technique;

import java.util.EnumMap;
import java.util.Map;

public final class TechniqueForms {

    /**
     * number is the form index within its style, and ultimate adds the "(ULTIMATE)" suffix in
     * label.
     */
    public record Form(int number, boolean ultimate) {}

    /**
     * Index 0 is empty, so a form number indexes its numeral directly. Usable numbers run from 1
     * to 12.
     */
    private static final String[] NUMERALS = {
        "", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII"};

    private static final String[] ORDINALS = {
        "", "FIRST", "SECOND", "THIRD", "FOURTH", "FIFTH", "SIXTH",
        "SEVENTH", "EIGHTH", "NINTH", "TENTH", "ELEVENTH", "TWELFTH"};

    /**
     * The map is keyed by id, so form numbers can repeat across styles while each id holds exactly
     * one form.
     */
    private static final Map<TechniqueId, Form> FORMS = new EnumMap<>(TechniqueId.class);

    static {
        // Water
        put(TechniqueId.WATER_SURFACE_SLASH, 1, false);
        put(TechniqueId.WATER_SURGING_CURRENT, 2, false);
        put(TechniqueId.WATER_WHEEL, 3, false);
        put(TechniqueId.WATER_FLOWING_DANCE, 4, false);
        put(TechniqueId.WATER_DROP_RIPPLE_THRUST, 5, false);
        put(TechniqueId.WATER_WHIRLPOOL, 6, false);
        put(TechniqueId.WATER_CONSTANT_FLUX, 7, false);
        put(TechniqueId.WATER_DEAD_CALM, 11, true);

        // Flame
        put(TechniqueId.FLAME_BLAZING_CHAIN, 1, false);
        put(TechniqueId.FLAME_UNKNOWING_FIRE, 2, false);
        put(TechniqueId.FLAME_EMBER_GUARD, 3, false);
        put(TechniqueId.FLAME_RISING_SCORCHING_SUN, 4, false);
        put(TechniqueId.FLAME_BLAZING_UNIVERSE, 5, false);
        put(TechniqueId.FLAME_BLOOMING_UNDULATION, 6, false);
        put(TechniqueId.FLAME_TIGER, 7, false);
        put(TechniqueId.FLAME_RENGOKU, 9, true);

        // Thunder
        put(TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH, 1, false);
        put(TechniqueId.THUNDER_RICE_SPIRIT, 2, false);
        put(TechniqueId.THUNDER_SWARM, 3, false);
        put(TechniqueId.THUNDER_DISTANT_THUNDER, 4, false);
        put(TechniqueId.THUNDER_HEAT_LIGHTNING, 5, false);
        put(TechniqueId.THUNDER_RUMBLE_AND_FLASH, 6, false);
        put(TechniqueId.THUNDER_HONOIKAZUCHI, 7, true);
        put(TechniqueId.THUNDER_SIXFOLD, 8, false);
    }

    private TechniqueForms() {}

    private static void put(TechniqueId id, int number, boolean ultimate) {
        FORMS.put(id, new Form(number, ultimate));
    }

    public static Form get(TechniqueId id) {
        return id == null ? null : FORMS.get(id);
    }

    /**
     * roman(11) gives "XI", while 0, negative numbers and numbers of 13 or more give an empty
     * string.
     */
    public static String roman(int number) {
        return (number > 0 && number < NUMERALS.length) ? NUMERALS[number] : "";
    }

    /**
     * WATER_DEAD_CALM gives "ELEVENTH FORM (ULTIMATE)" and FLAME_TIGER gives "SEVENTH FORM". An
     * unmapped or null id gives an empty string.
     */
    public static String label(TechniqueId id) {
        Form form = get(id);
        if (form == null || form.number() <= 0 || form.number() >= ORDINALS.length) {
            return "";
        }
        return ORDINALS[form.number()] + " FORM" + (form.ultimate() ? " (ULTIMATE)" : "");
    }
}
