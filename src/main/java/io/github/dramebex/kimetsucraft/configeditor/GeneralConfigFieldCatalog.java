/*
 * Builds, once at class initialization, a catalog of editable config entries by reflecting over
 * each GeneralConfigDomain's common config object and pairing every Forge ConfigValue field with
 * its ValueSpec. For each entry it derives a descriptor from the dotted config path and the spec
 * alone. The descriptor holds the id, label, category, value kind, visibility, post-save action,
 * range, step, enum names and table bounds. Each descriptor is wrapped in a Binding that also
 * keeps the live Forge handles. Bindings are indexed per domain, in reflection order, and by
 * descriptor id. Public getters expose only descriptors, while package code gets Bindings, whose
 * reads and writes copy list values.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GeneralConfigFieldCatalog {
    /**
     * Bindings per domain, each list unmodifiable and in the order the domain's fields were
     * reflected; filled only during static initialization.
     */
    private static final Map<GeneralConfigDomain, List<Binding>> BINDINGS_BY_DOMAIN = new EnumMap<>(GeneralConfigDomain.class);
    /**
     * Index of every binding by descriptor id across all domains; a repeated id replaces the
     * earlier binding here while both stay in their domain lists.
     */
    private static final Map<String, Binding> BINDING_BY_ID = new LinkedHashMap<>();

    static {
        for (var domain : GeneralConfigDomain.values()) {
            registerDomain(domain);
        }
    }

    /**
     * A domain with no entry yields an empty list rather than null, and each call builds a fresh
     * unmodifiable list.
     */
    public static List<GeneralConfigFieldDescriptor> getDescriptors(GeneralConfigDomain domain) {
        var bindings = BINDINGS_BY_DOMAIN.get(domain);
        if (bindings == null) {
            return List.of();
        }
        return bindings.stream().map(Binding::descriptor).toList();
    }

    /**
     * Returns null when no binding has this id.
     */
    public static GeneralConfigFieldDescriptor get(String descriptorId) {
        var binding = BINDING_BY_ID.get(descriptorId);
        return binding != null ? binding.descriptor() : null;
    }

    /**
     * Hands out Bindings rather than descriptors so package code can read and write the live
     * value; an absent domain yields an empty list.
     */
    static List<Binding> getBindings(GeneralConfigDomain domain) {
        return BINDINGS_BY_DOMAIN.getOrDefault(domain, List.of());
    }

    @Nullable
    static Binding getBinding(String descriptorId) {
        return BINDING_BY_ID.get(descriptorId);
    }

    /**
     * Only fields declared directly on the instance's class are scanned, in whatever order
     * reflection returns them, and that order becomes the descriptor order for the domain.
     */
    private static void registerDomain(GeneralConfigDomain domain) {
        var bindings = new ArrayList<Binding>();
        var commonInstance = domain.commonInstance();
        var spec = domain.spec();
        for (var field : commonInstance.getClass().getDeclaredFields()) {
            Object rawValue;
            try {
                // Called without setAccessible, so a field this class is not allowed to read
                // aborts the whole catalog with IllegalStateException.
                rawValue = field.get(commonInstance);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException("Unable to inspect config field " + field.getName(), ex);
            }
            // Fields holding anything other than a Forge ConfigValue, including null, are skipped
            // silently.
            if (!(rawValue instanceof ForgeConfigSpec.ConfigValue<?> configValue)) {
                continue;
            }

            // Segments such as [combat, breathSelection, enabled]; a missing or empty path cannot
            // be looked up in the spec and is skipped.
            var pathSegments = configValue.getPath();
            if (pathSegments == null || pathSegments.isEmpty()) {
                continue;
            }
            // The spec is queried with the same segment list; a value with no matching spec entry
            // is left out of the catalog.
            var valueSpec = (ForgeConfigSpec.ValueSpec) spec.get(pathSegments);
            if (valueSpec == null) {
                continue;
            }

            // The binding enters both indexes; the domain list is wrapped unmodifiable only after
            // the loop.
            var binding = buildBinding(domain, configValue, valueSpec, pathSegments);
            bindings.add(binding);
            BINDING_BY_ID.put(binding.descriptor().id(), binding);
        }
        BINDINGS_BY_DOMAIN.put(domain, Collections.unmodifiableList(bindings));
    }

    /**
     * Derives every descriptor field from domain, path and spec; e.g. in the TECHNIQUES domain,
     * path [techniques, flame, rengoku, balance, chargeMinTicks] gives id "<domain
     * id>:techniques.flame.rengoku.balance.chargeMinTicks", category "flame", label "Rengoku
     * Charge Min Ticks" and action INTERRUPT_PLAYER_CHARGES.
     */
    private static Binding buildBinding(
            GeneralConfigDomain domain,
            ForgeConfigSpec.ConfigValue<?> configValue,
            ForgeConfigSpec.ValueSpec valueSpec,
            List<String> pathSegments) {
        var valueType = resolveValueType(configValue, valueSpec);
        var path = String.join(".", pathSegments);
        var id = domain.id() + ":" + path;
        var categoryId = resolveCategoryId(domain, pathSegments);
        var categoryLabel = humanize(categoryId);
        var visibility = resolveVisibility(domain, pathSegments);
        var applyAction = resolveApplyAction(domain, pathSegments);
        // Both bounds come from the spec's range as doubles, null when there is no numeric range.
        var minValue = readRange(valueSpec, true);
        var maxValue = readRange(valueSpec, false);
        var step = inferStep(valueType, minValue, maxValue);
        var label = buildLabel(domain, path, pathSegments);
        var description = normalizeDescription(valueSpec.getComment());
        // When the spec's declared class is an enum, its constant names become the allowed values
        // and the class is kept on the binding.
        var rawClass = valueSpec.getClazz();
        var enumClass = rawClass != null && rawClass.isEnum()
                ? (Class<? extends Enum<?>>) rawClass
                : null;
        var enumValues = enumClass != null
                ? List.of(enumClass.getEnumConstants()).stream().map(value -> ((Enum<?>) value).name()).toList()
                : List.<String>of();

        // List length and element bounds stay 0 and null except for number tables; the length is
        // taken from the default, not the current value.
        int listSize = 0;
        Double elementMin = null;
        Double elementMax = null;
        if (valueType == GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST) {
            var def = valueSpec.getDefault();
            if (def instanceof List<?> defList) listSize = defList.size();
            // The cap depends on the last path segment only, so a table under any other leaf name
            // gets the 1000 default.
            var leaf = pathSegments.get(pathSegments.size() - 1);
            elementMin = 0.0;
            // Upper bound for each table entry, chosen by table name.
            elementMax = switch (leaf) {
                case "staminaPerConcentrationTable" -> 10000.0;
                case "staminaRegenPerSecondPerConcTable" -> 100.0;
                case "speedMultiplierPerPointTable" -> 10.0;
                case "speedJumpVelocityPerPointTable" -> 1.0;
                case "reachBlocksPerPointTable" -> 100.0;
                case "vitalityHealthPerPointTable" -> 1000.0;
                case "vitalityHungerSlowdownPerPointTable" -> 10.0;
                case "regenerationHealthPerPointPerSecondTable" -> 100.0;
                case "dexArmorPenetrationPerPointTable" -> 1.0;
                default -> 1000.0;
            };
        }

        return new Binding(
                domain,
                new GeneralConfigFieldDescriptor(
                        id,
                        path,
                        label,
                        categoryId,
                        categoryLabel,
                        valueType,
                        visibility,
                        applyAction,
                        minValue,
                        maxValue,
                        step,
                        enumValues,
                        description,
                        listSize,
                        elementMin,
                        elementMax),
                configValue,
                valueSpec,
                enumClass);
    }

    /**
     * Typed Forge values decide first; otherwise only a list default is accepted, and its first
     * element alone picks the kind, e.g. [0.5, 1] gives DOUBLE_LIST while Integers [1, 2] or an
     * empty list give STRING_LIST.
     */
    private static GeneralConfigFieldDescriptor.ValueType resolveValueType(
            ForgeConfigSpec.ConfigValue<?> configValue,
            ForgeConfigSpec.ValueSpec valueSpec) {
        if (configValue instanceof ForgeConfigSpec.BooleanValue) {
            return GeneralConfigFieldDescriptor.ValueType.BOOLEAN;
        }
        if (configValue instanceof ForgeConfigSpec.IntValue) {
            return GeneralConfigFieldDescriptor.ValueType.INTEGER;
        }
        if (configValue instanceof ForgeConfigSpec.DoubleValue) {
            return GeneralConfigFieldDescriptor.ValueType.DOUBLE;
        }
        if (configValue instanceof ForgeConfigSpec.EnumValue<?>) {
            return GeneralConfigFieldDescriptor.ValueType.ENUM;
        }

        var defaultValue = valueSpec.getDefault();
        if (defaultValue instanceof List<?> defList) {
            for (Object element : defList) {
                if (element instanceof Number && !(element instanceof Integer) && !(element instanceof Long)) {
                    return GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST;
                }
                if (element instanceof Double || element instanceof Float) {
                    return GeneralConfigFieldDescriptor.ValueType.DOUBLE_LIST;
                }
                // Leaves after the first element, so later elements never influence the type.
                break;
            }
            return GeneralConfigFieldDescriptor.ValueType.STRING_LIST;
        }
        // Any other kind of value aborts registration, and with it class initialization.
        throw new IllegalStateException("Unsupported config editor field type: " + configValue.getClass().getName());
    }

    /**
     * Gameplay paths group by root, with combat.breathSelection split into its own category and
     * unknown roots falling into "gameplay"; other domains group techniques.<x> paths under <x>
     * and everything else under the domain id.
     */
    private static String resolveCategoryId(GeneralConfigDomain domain, List<String> pathSegments) {
        if (domain == GeneralConfigDomain.GAMEPLAY) {
            var root = pathSegments.get(0);
            if ("combat".equals(root) && pathSegments.size() > 1 && "breathSelection".equals(pathSegments.get(1))) {
                return "breathSelection";
            }
            // techniqueScaling is pinned to combat ahead of the root switch.
            if ("combat".equals(root) && pathSegments.size() > 1 && "techniqueScaling".equals(pathSegments.get(1))) {
                return "combat";
            }
            return switch (root) {
                case "commands", "combat", "stamina", "stats", "marks", "xp", "demon", "wisteria" -> root;
                default -> "gameplay";
            };
        }
        // E.g. techniques.flame.rengoku.x gives "flame"; a one-segment techniques path falls back
        // to the domain id.
        if (!pathSegments.isEmpty() && "techniques".equals(pathSegments.get(0)) && pathSegments.size() > 1) {
            return pathSegments.get(1);
        }
        return domain.id();
    }

    /**
     * Rules run in order and the first match wins; outside INTERNAL and TECHNIQUES the root
     * segment decides, with only marks, combat and xp looking deeper.
     */
    private static GeneralConfigFieldDescriptor.Visibility resolveVisibility(
            GeneralConfigDomain domain,
            List<String> pathSegments) {
        if (domain == GeneralConfigDomain.INTERNAL) {
            return GeneralConfigFieldDescriptor.Visibility.ADVANCED;
        }
        if (domain == GeneralConfigDomain.TECHNIQUES) {
            return GeneralConfigFieldDescriptor.Visibility.BASIC;
        }

        var root = pathSegments.get(0);
        if ("commands".equals(root)) {
            return GeneralConfigFieldDescriptor.Visibility.ADVANCED;
        }
        // Marks entries are advanced when any segment is rules, render or tags, or ends in Tags,
        // e.g. marks.rules.x or marks.entityTags.
        if ("marks".equals(root)) {
            var advanced = pathSegments.stream().anyMatch(segment ->
                    segment.equals("rules")
                            || segment.equals("render")
                            || segment.endsWith("Tags")
                            || segment.equals("tags"));
            return advanced
                    ? GeneralConfigFieldDescriptor.Visibility.ADVANCED
                    : GeneralConfigFieldDescriptor.Visibility.BASIC;
        }
        // Must precede the depth rule below, which would otherwise make three-segment
        // breathSelection entries advanced.
        if ("combat".equals(root) && pathSegments.size() > 1 && "breathSelection".equals(pathSegments.get(1))) {
            return GeneralConfigFieldDescriptor.Visibility.BASIC;
        }
        // Any other combat entry with three or more segments, e.g. combat.techniqueScaling.damage,
        // is advanced.
        if ("combat".equals(root) && pathSegments.size() > 2) {
            return GeneralConfigFieldDescriptor.Visibility.ADVANCED;
        }
        // Case-insensitive, so a segment such as floatingText or showFloating counts.
        if ("xp".equals(root) && pathSegments.stream().anyMatch(segment ->
                segment.toLowerCase(Locale.ROOT).contains("floating"))) {
            return GeneralConfigFieldDescriptor.Visibility.ADVANCED;
        }
        return GeneralConfigFieldDescriptor.Visibility.BASIC;
    }

    /**
     * Chooses what must happen after a save for the change to take hold; INTERNAL and TECHNIQUES
     * are decided mostly by domain, every other domain by path.
     */
    private static GeneralConfigFieldDescriptor.ApplyAction resolveApplyAction(
            GeneralConfigDomain domain,
            List<String> pathSegments) {
        if (domain == GeneralConfigDomain.INTERNAL) {
            return GeneralConfigFieldDescriptor.ApplyAction.CANCEL_NPC_TECHNIQUES;
        }
        if (domain == GeneralConfigDomain.TECHNIQUES) {
            // Only the two Rengoku charge limits interrupt running charges; just the first five
            // segments are checked, so longer paths with this prefix match too.
            if (pathSegments.size() >= 5
                    && "techniques".equals(pathSegments.get(0))
                    && "flame".equals(pathSegments.get(1))
                    && "rengoku".equals(pathSegments.get(2))
                    && "balance".equals(pathSegments.get(3))
                    && ("chargeMinTicks".equals(pathSegments.get(4)) || "chargeMaxTicks".equals(pathSegments.get(4)))) {
                return GeneralConfigFieldDescriptor.ApplyAction.INTERRUPT_PLAYER_CHARGES;
            }
            return GeneralConfigFieldDescriptor.ApplyAction.NEW_EXECUTIONS_ONLY;
        }

        var root = pathSegments.get(0);
        // Exactly three segments are required, so demon.spawn.variantSelectionWeights.weak does
        // not match and stays INSTANT.
        if (Objects.equals(root, "demon") && pathSegments.size() == 3 && Objects.equals(pathSegments.get(1), "spawn")) {
            var leaf = pathSegments.get(2);
            if (Objects.equals(leaf, "enabled")
                    || Objects.equals(leaf, "selectionWeight")
                    || Objects.equals(leaf, "minPlacementAttempts")
                    || Objects.equals(leaf, "maxPlacementAttempts")) {
                return GeneralConfigFieldDescriptor.ApplyAction.RESTART_SERVER;
            }
        }
        // && binds tighter than ||, so this reads combat.breathSelection, or any stamina or stats
        // entry.
        if (Objects.equals(root, "combat") && pathSegments.size() > 1 && Objects.equals(pathSegments.get(1), "breathSelection")
                || Objects.equals(root, "stamina")
                || Objects.equals(root, "stats")) {
            return GeneralConfigFieldDescriptor.ApplyAction.REFRESH_PLAYERS;
        }
        return GeneralConfigFieldDescriptor.ApplyAction.INSTANT;
    }

    /**
     * Returns the lower or upper bound as a double; null when the spec has no range or the bound
     * is not a Number.
     */
    @Nullable
    private static Double readRange(ForgeConfigSpec.ValueSpec valueSpec, boolean min) {
        ForgeConfigSpec.Range<?> range = valueSpec.getRange();
        if (range == null) {
            return null;
        }
        var bound = min ? range.getMin() : range.getMax();
        if (bound instanceof Number number) {
            return number.doubleValue();
        }
        return null;
    }

    /**
     * Gives 1 for integers and null for non-numeric kinds; doubles get 0.01 or 0.1 by the width of
     * the range, e.g. 0..0.5 gives 0.01, while 0..10 and 0..100 give 0.1.
     */
    @Nullable
    private static Double inferStep(
            GeneralConfigFieldDescriptor.ValueType valueType,
            @Nullable Double minValue,
            @Nullable Double maxValue) {
        if (valueType == GeneralConfigFieldDescriptor.ValueType.INTEGER) {
            return 1.0D;
        }
        if (valueType != GeneralConfigFieldDescriptor.ValueType.DOUBLE) {
            return null;
        }
        if (minValue != null && maxValue != null) {
            var span = Math.abs(maxValue - minValue);
            if (span <= 1.0D) {
                return 0.01D;
            }
            if (span <= 20.0D) {
                return 0.1D;
            }
        }
        // Reached when a bound is missing or the span exceeds 20; a max of at most 1 still gets
        // the fine step, e.g. -100..1 gives 0.01.
        if (maxValue != null && maxValue <= 1.0D) {
            return 0.01D;
        }
        return 0.1D;
    }

    /**
     * Gameplay spawn settings get fixed labels by full path; otherwise selected path segments are
     * humanized and joined with spaces.
     */
    private static String buildLabel(GeneralConfigDomain domain, String path, List<String> pathSegments) {
        if (domain == GeneralConfigDomain.GAMEPLAY) {
            var spawnLabel = switch (path) {
                case "demon.spawn.enabled" -> "Natural Demon Spawning";
                case "demon.spawn.selectionWeight" -> "Demon Entry Selection Weight";
                case "demon.spawn.minPlacementAttempts" -> "Minimum Placement Attempts";
                case "demon.spawn.maxPlacementAttempts" -> "Maximum Placement Attempts";
                case "demon.spawn.variantSelectionWeights.weak" -> "Weak Variant Selection Weight";
                case "demon.spawn.variantSelectionWeights.normal" -> "Normal Variant Selection Weight";
                case "demon.spawn.variantSelectionWeights.strong" -> "Strong Variant Selection Weight";
                default -> null;
            };
            if (spawnLabel != null) {
                return spawnLabel;
            }
        }

        var labelSegments = new ArrayList<String>();
        if (domain == GeneralConfigDomain.GAMEPLAY) {
            // Marks entries show the leaf, prefixed by the second segment when nested deeper and
            // that segment is not rules or render, e.g. marks.foo.bar gives "Foo Bar" and
            // marks.rules.bar gives "Bar".
            if (pathSegments.size() > 1 && "marks".equals(pathSegments.get(0))) {
                if (pathSegments.size() > 2 && !"rules".equals(pathSegments.get(1)) && !"render".equals(pathSegments.get(1))) {
                    labelSegments.add(pathSegments.get(1));
                }
                labelSegments.add(pathSegments.get(pathSegments.size() - 1));
            } else if (pathSegments.size() > 2 && ("combat".equals(pathSegments.get(0))
                    || "stats".equals(pathSegments.get(0))
                    || "xp".equals(pathSegments.get(0))
                    || "demon".equals(pathSegments.get(0))
                    || "wisteria".equals(pathSegments.get(0)))) {
                // Middle levels are dropped: combat.techniqueScaling.x.damage becomes "Technique
                // Scaling Damage".
                labelSegments.add(pathSegments.get(1));
                labelSegments.add(pathSegments.get(pathSegments.size() - 1));
            } else {
                labelSegments.add(pathSegments.get(pathSegments.size() - 1));
            }
        } else {
            // Outside GAMEPLAY the second segment is always dropped (for techniques paths it is
            // the category), as are a leading techniques and any balance or mechanics level.
            for (int index = 0; index < pathSegments.size(); index++) {
                var segment = pathSegments.get(index);
                if (index == 0 && "techniques".equals(segment)) {
                    continue;
                }
                if (index == 1) {
                    continue;
                }
                if ("balance".equals(segment) || "mechanics".equals(segment)) {
                    continue;
                }
                labelSegments.add(segment);
            }
            // If every segment was dropped, e.g. techniques.flame, the leaf is used so the label
            // is never empty.
            if (labelSegments.isEmpty()) {
                labelSegments.add(pathSegments.get(pathSegments.size() - 1));
            }
        }

        // orElse applies only to an empty list, which the branches above never produce.
        return labelSegments.stream()
                .map(segment -> labelForSegment(domain, segment))
                .reduce((left, right) -> left + " " + right)
                .orElse(pathSegments.get(pathSegments.size() - 1));
    }

    /**
     * Folds the spec comment onto one line, collapsing line breaks and whitespace runs to single
     * spaces; null or blank gives an empty string.
     */
    private static String normalizeDescription(@Nullable String comment) {
        if (comment == null || comment.isBlank()) {
            return "";
        }
        return comment.replace('\r', ' ')
                .replace('\n', ' ')
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Technique labels override humanize for two segments, e.g. keeping "and" lowercase in "Rumble
     * and Flash".
     */
    private static String labelForSegment(GeneralConfigDomain domain, String raw) {
        if (domain == GeneralConfigDomain.TECHNIQUES) {
            return switch (raw) {
                case "distantThunder" -> "Distant Thunder";
                case "rumbleAndFlash" -> "Rumble and Flash";
                default -> humanize(raw);
            };
        }
        return humanize(raw);
    }

    /**
     * Splits at lower-or-digit to upper transitions and at underscores, then title-cases each word
     * with the rest lowercased: chargeMinTicks gives "Charge Min Ticks", MAX_HP gives "Max Hp".
     */
    private static String humanize(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        var spaced = raw
                .replaceAll("([a-z0-9])([A-Z])", "$1 $2")
                .replace('_', ' ')
                .trim();
        var pieces = spaced.split("\\s+");
        var builder = new StringBuilder();
        for (var piece : pieces) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            var lower = piece.toLowerCase(Locale.ROOT);
            builder.append(Character.toUpperCase(lower.charAt(0))).append(lower.substring(1));
        }
        return builder.toString();
    }

    /**
     * Pairs a descriptor with the live Forge ConfigValue and ValueSpec it was built from, plus the
     * enum class for enum entries; created once by the catalog and shared by every lookup.
     */
    static final class Binding {
        private final GeneralConfigDomain domain;
        private final GeneralConfigFieldDescriptor descriptor;
        private final ForgeConfigSpec.ConfigValue<?> configValue;
        private final ForgeConfigSpec.ValueSpec valueSpec;
        @Nullable
        private final Class<? extends Enum<?>> enumClass;

        private Binding(
                GeneralConfigDomain domain,
                GeneralConfigFieldDescriptor descriptor,
                ForgeConfigSpec.ConfigValue<?> configValue,
                ForgeConfigSpec.ValueSpec valueSpec,
                @Nullable Class<? extends Enum<?>> enumClass) {
            this.domain = domain;
            this.descriptor = descriptor;
            this.configValue = configValue;
            this.valueSpec = valueSpec;
            this.enumClass = enumClass;
        }

        GeneralConfigDomain domain() {
            return domain;
        }

        GeneralConfigFieldDescriptor descriptor() {
            return descriptor;
        }

        ForgeConfigSpec.ValueSpec valueSpec() {
            return valueSpec;
        }

        @Nullable
        Class<? extends Enum<?>> enumClass() {
            return enumClass;
        }

        /**
         * Reads and writes pass through cloneValue, so callers and the config never hold the same
         * list instance.
         */
        Object currentValue() {
            return cloneValue(configValue.get());
        }

        Object defaultValue() {
            return cloneValue(configValue.getDefault());
        }

        /**
         * The incoming value is copied first, so a numeric list is stored as Doubles whatever
         * element types were passed in.
         */
        void setValue(Object value) {
            ((ForgeConfigSpec.ConfigValue<Object>) configValue).set(cloneValue(value));
        }

        /**
         * Lists whose first element is a Number become a new list of Doubles, dropping non-numeric
         * elements, e.g. [1, 2.5] gives [1.0, 2.5]; other lists, including empty ones, become new
         * lists of strings; non-lists pass through unchanged.
         */
        private static Object cloneValue(Object value) {
            if (value instanceof List<?> list) {
                if (!list.isEmpty() && list.get(0) instanceof Number) {
                    var copy = new ArrayList<Double>(list.size());
                    for (var element : list) {
                        if (element instanceof Number n) {
                            copy.add(n.doubleValue());
                        }
                    }
                    return copy;
                }
                return new ArrayList<>(list.stream().map(String::valueOf).toList());
            }
            return value;
        }
    }

    /**
     * Static-only holder; no instances.
     */
    private GeneralConfigFieldCatalog() {
    }
}
