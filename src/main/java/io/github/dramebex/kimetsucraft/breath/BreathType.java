/*
 * Lists every breathing style and marks the three a player may pick. It offers a membership check,
 * parsing, and a comma-separated display of that subset.
 */
package io.github.dramebex.kimetsucraft.breath;

import java.util.List;
import java.util.Locale;

public enum BreathType {
    NONE,
    WATER,
    WIND,
    THUNDER,
    BEAST,
    MIST,
    LOVE,
    SERPENT,
    INSECT,
    STONE,
    FLAME,
    SOUND,
    MOON,
    SUN,
    FLOWER;

    /**
     * This order also sets the output of playerSelectableNames, which is "water, flame, thunder".
     */
    private static final List<BreathType> PLAYER_SELECTABLE = List.of(WATER, FLAME, THUNDER);

    public static List<BreathType> playerSelectable() {
        return PLAYER_SELECTABLE;
    }

    public static boolean isPlayerSelectable(BreathType breath) {
        return PLAYER_SELECTABLE.contains(breath);
    }

    /**
     * Matching ignores case. An unknown name makes valueOf throw IllegalArgumentException, a null
     * name fails on toUpperCase, and a known but non-selectable style such as MOON also throws
     * IllegalArgumentException.
     */
    public static BreathType parsePlayerSelectable(String name) {
        BreathType breath = BreathType.valueOf(name.toUpperCase(Locale.ROOT));
        if (!isPlayerSelectable(breath)) {
            throw new IllegalArgumentException("Unsupported player-selectable breath: " + name);
        }
        return breath;
    }

    public static String playerSelectableNames() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < PLAYER_SELECTABLE.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(PLAYER_SELECTABLE.get(i).name().toLowerCase(Locale.ROOT));
        }
        return builder.toString();
    }
}
