/*
 * Converts the text lists of a profile override into typed values and back: technique id sets,
 * combo id sets, per-technique cooldown ticks and per-technique weight configs. Each parser trims
 * every entry and skips null or blank ones. On bad input it logs a warning, optionally adds that
 * warning to a caller-supplied messages collection, and drops only that entry. The formatters
 * write entries in the textual forms the parsers read. Insertion-ordered sets and maps keep the
 * output in the same order as the input.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class ProfileOverrideValueCodec {
    /**
     * Upper bound for each numeric weight field; clampWeightScore lowers larger values to this and
     * raises negatives to 0.
     */
    private static final int MAX_WEIGHT_SCORE = 1000;

    private ProfileOverrideValueCodec() {
    }

    /**
     * Matches names case-insensitively by upper-casing them before valueOf. Duplicates collapse in
     * the LinkedHashSet, which keeps the first position. Null input gives an empty, mutable set.
     */
    public static Set<TechniqueId> parseTechniqueIds(
            @Nullable List<? extends String> rawValues,
            String profileId,
            @Nullable Collection<String> messages
    ) {
        Set<TechniqueId> parsed = new LinkedHashSet<>();
        if (rawValues == null) {
            return parsed;
        }

        for (String rawValue : rawValues) {
            if (rawValue == null) {
                continue;
            }
            String normalized = rawValue.trim();
            if (normalized.isEmpty()) {
                continue;
            }
            try {
                // Locale.ROOT keeps case mapping independent of the JVM's default locale, so a
                // valid name is not turned into an unknown one. valueOf throws
                // IllegalArgumentException for unknown names, and that is caught for each entry
                // separately.
                parsed.add(TechniqueId.valueOf(normalized.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                warn(messages, "Ignoring unknown TechniqueId '" + normalized + "' in safe profile override for " + profileId);
            }
        }

        return parsed;
    }

    /**
     * Keeps combo ids as trimmed text, with no validation or case change. Ids that become equal
     * after trimming collapse into one.
     */
    public static Set<String> parseComboIds(@Nullable List<? extends String> rawValues) {
        Set<String> parsed = new LinkedHashSet<>();
        if (rawValues == null) {
            return parsed;
        }

        for (String rawValue : rawValues) {
            if (rawValue == null) {
                continue;
            }
            String normalized = rawValue.trim();
            if (!normalized.isEmpty()) {
                parsed.add(normalized);
            }
        }

        return parsed;
    }

    /**
     * A later entry for the same technique replaces the earlier value, because put overwrites it,
     * but the key keeps its first insertion position.
     */
    public static Map<TechniqueId, Integer> parseCooldownOverrides(
            @Nullable List<? extends String> rawValues,
            String profileId,
            @Nullable Collection<String> messages
    ) {
        Map<TechniqueId, Integer> parsed = new LinkedHashMap<>();
        if (rawValues == null) {
            return parsed;
        }

        for (String rawValue : rawValues) {
            if (rawValue == null) {
                continue;
            }
            String normalized = rawValue.trim();
            if (normalized.isEmpty()) {
                continue;
            }

            // Entries have the form TECHNIQUE=ticks
            int separator = normalized.indexOf('=');
            // A separator index of -1 means there is no '='. An index of 0 means an empty
            // technique name, as in "=20". The last index means an empty value, as in "X=".
            // Because the entry is already trimmed, both tokens are non-empty after their own
            // trim.
            if (separator <= 0 || separator == normalized.length() - 1) {
                warn(messages, "Ignoring malformed cooldown override '" + normalized + "' in safe profile override for " + profileId);
                continue;
            }

            String techniqueToken = normalized.substring(0, separator).trim();
            String valueToken = normalized.substring(separator + 1).trim();

            // The technique is resolved before the number is parsed, so "bad=abc" is reported as
            // an unknown technique. NumberFormatException is a subclass of
            // IllegalArgumentException, so catching it first gives bad numbers their own message.
            try {
                TechniqueId techniqueId = TechniqueId.valueOf(techniqueToken.toUpperCase(Locale.ROOT));
                int ticks = Integer.parseInt(valueToken);
                // Zero is accepted. "X=-5" is warned about and skipped, while "X=0" is stored.
                if (ticks < 0) {
                    warn(messages, "Ignoring negative cooldown override '" + normalized + "' in safe profile override for " + profileId);
                    continue;
                }
                parsed.put(techniqueId, ticks);
            } catch (NumberFormatException ignored) {
                warn(messages, "Ignoring invalid cooldown value '" + normalized + "' in safe profile override for " + profileId);
            } catch (IllegalArgumentException ignored) {
                warn(messages, "Ignoring unknown TechniqueId '" + techniqueToken + "' in cooldown override for " + profileId);
            }
        }

        return parsed;
    }

    public static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> parseWeightOverrides(
            @Nullable List<? extends String> rawValues,
            String profileId,
            @Nullable Collection<String> messages
    ) {
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> parsed = new LinkedHashMap<>();
        if (rawValues == null) {
            return parsed;
        }

        for (String rawValue : rawValues) {
            if (rawValue == null) {
                continue;
            }
            String normalized = rawValue.trim();
            if (normalized.isEmpty()) {
                continue;
            }

            // Entries have the form TECHNIQUE=base,closeMelee,midRange,longRange,lowHpDefensive,targetLowHp,category
            int separator = normalized.indexOf('=');
            if (separator <= 0 || separator == normalized.length() - 1) {
                warn(messages, "Ignoring malformed weight override '" + normalized + "' in safe profile override for " + profileId);
                continue;
            }

            String techniqueToken = normalized.substring(0, separator).trim();
            String payload = normalized.substring(separator + 1).trim();
            // split(",") drops trailing empty strings, so "X=1,2,3,4,5,6," yields six parts and
            // fails the count check. An empty middle field such as "1,,3,..." stays in the array
            // and later fails parseInt.
            String[] parts = payload.split(",");
            if (parts.length != 7) {
                warn(messages, "Ignoring weight override '" + normalized + "' for " + profileId + " because it does not have 7 fields");
                continue;
            }

            // The six scores are parsed and clamped left to right. A parse failure abandons the
            // entry, but clamp warnings already issued for earlier fields stay logged. For
            // example, "1200,-5,..." gives baseScore 1000 and closeMelee 0, with two warnings.
            try {
                TechniqueId techniqueId = TechniqueId.valueOf(techniqueToken.toUpperCase(Locale.ROOT));
                int baseScore = clampWeightScore(Integer.parseInt(parts[0].trim()), "baseScore", normalized, profileId, messages);
                int closeMelee = clampWeightScore(Integer.parseInt(parts[1].trim()), "closeMelee", normalized, profileId, messages);
                int midRange = clampWeightScore(Integer.parseInt(parts[2].trim()), "midRange", normalized, profileId, messages);
                int longRange = clampWeightScore(Integer.parseInt(parts[3].trim()), "longRange", normalized, profileId, messages);
                int lowHpDefensive = clampWeightScore(Integer.parseInt(parts[4].trim()), "lowHpDefensive", normalized, profileId, messages);
                int targetLowHp = clampWeightScore(Integer.parseInt(parts[5].trim()), "targetLowHp", normalized, profileId, messages);
                // The category is resolved with valueOf on the seventh field. An unknown category
                // throws IllegalArgumentException into the same catch as an unknown technique,
                // hence the combined message.
                WeightedSkillSelector.TechniqueWeightConfig config = WeightedSkillSelector.TechniqueWeightConfig.builder()
                        .baseScore(baseScore)
                        .closeMelee(closeMelee)
                        .midRange(midRange)
                        .longRange(longRange)
                        .lowHpDefensive(lowHpDefensive)
                        .targetLowHp(targetLowHp)
                        .category(WeightedSkillSelector.TechniqueWeightConfig.SkillCategory.valueOf(parts[6].trim().toUpperCase(Locale.ROOT)))
                        .build();
                parsed.put(techniqueId, config);
            } catch (NumberFormatException ignored) {
                warn(messages, "Ignoring invalid numeric weight override '" + normalized + "' in safe profile override for " + profileId);
            } catch (IllegalArgumentException ignored) {
                warn(messages, "Ignoring invalid technique/category in weight override '" + normalized + "' for " + profileId);
            }
        }

        return parsed;
    }

    /**
     * Writes enum names, which are the upper-case form that parseTechniqueIds accepts. Null
     * elements are skipped.
     */
    public static List<String> formatTechniqueIds(@Nullable Set<TechniqueId> techniqueIds) {
        List<String> formatted = new ArrayList<>();
        if (techniqueIds == null) {
            return formatted;
        }

        for (TechniqueId techniqueId : techniqueIds) {
            if (techniqueId != null) {
                formatted.add(techniqueId.name());
            }
        }
        return formatted;
    }

    /**
     * Blank ids are skipped, but the remaining ids are written as stored, without trimming.
     */
    public static List<String> formatComboIds(@Nullable Set<String> comboIds) {
        List<String> formatted = new ArrayList<>();
        if (comboIds == null) {
            return formatted;
        }

        for (String comboId : comboIds) {
            if (comboId != null && !comboId.isBlank()) {
                formatted.add(comboId);
            }
        }
        return formatted;
    }

    /**
     * Entries with a null key or value are skipped. Negative ticks are written as 0 because
     * parseCooldownOverrides would reject a negative value on the way back in.
     */
    public static List<String> formatCooldownOverrides(@Nullable Map<TechniqueId, Integer> cooldownOverrides) {
        List<String> formatted = new ArrayList<>();
        if (cooldownOverrides == null) {
            return formatted;
        }

        for (Map.Entry<TechniqueId, Integer> entry : cooldownOverrides.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            formatted.add(entry.getKey().name() + "=" + Math.max(0, entry.getValue()));
        }
        return formatted;
    }

    public static List<String> formatWeightOverrides(
            @Nullable Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> weightOverrides
    ) {
        List<String> formatted = new ArrayList<>();
        if (weightOverrides == null) {
            return formatted;
        }

        for (Map.Entry<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> entry : weightOverrides.entrySet()) {
            TechniqueId techniqueId = entry.getKey();
            WeightedSkillSelector.TechniqueWeightConfig config = entry.getValue();
            if (techniqueId == null || config == null) {
                continue;
            }
            // Writes the seven fields in the same order that parseWeightOverrides reads them,
            // using the values as stored in the config with no clamping here.
            formatted.add(techniqueId.name() + "="
                    + config.baseScore() + ","
                    + config.closeMeleeBonus() + ","
                    + config.midRangeBonus() + ","
                    + config.longRangeBonus() + ","
                    + config.lowHpDefensiveBonus() + ","
                    + config.targetLowHpBonus() + ","
                    + config.category().name());
        }
        return formatted;
    }

    /**
     * Returns the value limited to the range 0 to MAX_WEIGHT_SCORE, warning with the field name
     * and the whole entry whenever it changes the value. For example, 1500 becomes 1000 and -3
     * becomes 0.
     */
    private static int clampWeightScore(
            int value,
            String field,
            String entry,
            String profileId,
            @Nullable Collection<String> messages
    ) {
        if (value < 0) {
            warn(messages, "Clamped negative " + field + " to 0 in weight override '" + entry + "' for " + profileId);
            return 0;
        }
        if (value > MAX_WEIGHT_SCORE) {
            warn(messages, "Clamped " + field + " to " + MAX_WEIGHT_SCORE + " in weight override '" + entry + "' for " + profileId);
            return MAX_WEIGHT_SCORE;
        }
        return value;
    }

    /**
     * Always logs. When messages is non-null, the text is also added there so callers can show it.
     * The collection must support add.
     */
    private static void warn(@Nullable Collection<String> messages, String message) {
        KimetsuCraft.LOGGER.warn(message);
        if (messages != null) {
            messages.add(message);
        }
    }
}
