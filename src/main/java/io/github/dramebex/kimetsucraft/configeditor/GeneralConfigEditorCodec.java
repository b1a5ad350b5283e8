/*
 * Converts a domain's config bindings to and from a nested compound tag keyed by dotted paths, and
 * validates edited tags back into typed values. The write methods place each binding's value
 * through writeValueAtPath, which uses resolveParent to create the intermediate compounds.
 * readEditedValues reads each path with getPathValue, coerces the raw value by the field's value
 * type and then corrects it by clamping or a spec check, collecting errors for rejected fields and
 * warnings for adjusted ones. The adjustment check and collectChangedFieldIds both compare through
 * normalizeForCompare, so lists and enums compare by their text form.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public final class GeneralConfigEditorCodec {
    /**
     * values maps descriptor id to corrected value in binding order, and normalizedValues holds
     * the same corrected values written back as tags; a field rejected by coercion appears in
     * neither and leaves one entry in errors.
     */
    public record ReadResult(
        Map<String, Object> values,
        CompoundTag normalizedValues,
        List<String> warnings,
        List<String> errors
    ) {}

    private record PathTarget(CompoundTag parent, String leaf) {}

    public static CompoundTag writeCurrent(GeneralConfigDomain domain) {
        CompoundTag root = new CompoundTag();
        for (GeneralConfigFieldCatalog.Binding binding : GeneralConfigFieldCatalog.getBindings(domain)) {
            writeValueAtPath(root, binding.descriptor().path(), binding.currentValue(), binding.descriptor().valueType());
        }
        return root;
    }

    public static CompoundTag writeDefaults(GeneralConfigDomain domain) {
        CompoundTag root = new CompoundTag();
        for (GeneralConfigFieldCatalog.Binding binding : GeneralConfigFieldCatalog.getBindings(domain)) {
            writeValueAtPath(root, binding.descriptor().path(), binding.defaultValue(), binding.descriptor().valueType());
        }
        return root;
    }

    public static ReadResult readEditedValues(GeneralConfigDomain domain, CompoundTag root) {
        Map<String, Object> values = new LinkedHashMap<>();
        CompoundTag normalized = new CompoundTag();
        List<String> warnings = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        for (GeneralConfigFieldCatalog.Binding binding : GeneralConfigFieldCatalog.getBindings(domain)) {
            // A path absent from the edited tag falls back to the binding's current value, so
            // leaving a field out keeps it unchanged rather than resetting it.
            Object rawValue = getPathValue(root, binding.descriptor().path());
            if (rawValue == null) {
                rawValue = binding.currentValue();
            }

            Object coerced = coerceValue(binding, rawValue, errors);
            // Coercion has already recorded an error, so the field is skipped entirely and a bad
            // entry never reaches values or normalized.
            if (coerced == null) {
                continue;
            }

            // Example: an INTEGER field bounded 1..10 edited to "15" coerces to 15 and clamps to
            // 10; the two values differ, so one warning is added while 10 is still kept.
            Object corrected = correctValue(binding, coerced);
            if (!Objects.equals(normalizeForCompare(coerced), normalizeForCompare(corrected))) {
                warnings.add("Adjusted " + binding.descriptor().label() + " to a valid value.");
            }

            values.put(binding.descriptor().id(), corrected);
            writeValueAtPath(normalized, binding.descriptor().path(), corrected, binding.descriptor().valueType());
        }

        return new ReadResult(values, normalized, warnings, errors);
    }

    /**
     * Integer and double fields with both bounds are clamped and never checked against valueSpec;
     * every other field, including a numeric one missing a bound, falls back to the default when
     * valueSpec rejects it.
     */
    private static Object correctValue(GeneralConfigFieldCatalog.Binding binding, Object coerced) {
        GeneralConfigFieldDescriptor descriptor = binding.descriptor();
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.INTEGER
            && descriptor.minValue() != null && descriptor.maxValue() != null) {
            int value = ((Number) coerced).intValue();
            int min = descriptor.minValue().intValue();
            int max = descriptor.maxValue().intValue();
            return Math.max(min, Math.min(max, value));
        }
        if (descriptor.valueType() == GeneralConfigFieldDescriptor.ValueType.DOUBLE
            && descriptor.minValue() != null && descriptor.maxValue() != null) {
            double value = ((Number) coerced).doubleValue();
            return Math.max(descriptor.minValue().doubleValue(), Math.min(descriptor.maxValue().doubleValue(), value));
        }
        if (!binding.valueSpec().test(coerced)) {
            return binding.defaultValue();
        }
        return coerced;
    }

    /**
     * Compares the same paths in two tag trees: a field missing from both compares null to null
     * and is unchanged, while one missing from only one side counts as changed; a scalar Integer 5
     * and Double 5.0 still differ.
     */
    public static List<String> collectChangedFieldIds(CompoundTag before, CompoundTag after, List<GeneralConfigFieldDescriptor> descriptors) {
        List<String> changedFieldIds = new ArrayList<>();
        for (GeneralConfigFieldDescriptor descriptor : descriptors) {
            if (!Objects.equals(
                normalizeForCompare(getPathValue(before, descriptor.path())),
                normalizeForCompare(getPathValue(after, descriptor.path()))
            )) {
                changedFieldIds.add(descriptor.id());
            }
        }
        return changedFieldIds;
    }

    @Nullable
    private static Object coerceValue(GeneralConfigFieldCatalog.Binding binding, Object rawValue, List<String> errors) {
        // Dispatches by value type; every branch except STRING_LIST may return null after adding
        // exactly one error message.
        return switch (binding.descriptor().valueType()) {
            case BOOLEAN -> coerceBoolean(binding.descriptor(), rawValue, errors);
            case INTEGER -> coerceInteger(binding.descriptor(), rawValue, errors);
            case DOUBLE -> coerceDouble(binding.descriptor(), rawValue, errors);
            case STRING_LIST -> coerceStringList(rawValue);
            case DOUBLE_LIST -> coerceDoubleList(binding.descriptor(), rawValue, errors);
            case ENUM -> coerceEnum(binding, rawValue, errors);
        };
    }

    @Nullable
    private static List<Double> coerceDoubleList(GeneralConfigFieldDescriptor descriptor, Object rawValue, List<String> errors) {
        if (!(rawValue instanceof List<?> list)) {
            errors.add(descriptor.label() + ": expected a list of " + descriptor.listSize() + " numeric values.");
            return null;
        }
        // The length must equal listSize exactly, with no padding or truncation, so [1, 2] for a
        // three-value field is rejected.
        if (list.size() != descriptor.listSize()) {
            errors.add(descriptor.label() + ": expected exactly " + descriptor.listSize() + " values, got " + list.size() + ".");
            return null;
        }
        List<Double> result = new ArrayList<>(list.size());
        Double minBound = descriptor.elementMin();
        Double maxBound = descriptor.elementMax();
        for (int i = 0; i < list.size(); i++) {
            Object element = list.get(i);
            Double parsed = null;
            // Numbers and trimmed numeric strings are accepted; any other element type leaves
            // parsed null and fails the entry.
            if (element instanceof Number number) {
                parsed = number.doubleValue();
            } else if (element instanceof String stringValue) {
                try {
                    parsed = Double.parseDouble(stringValue.trim());
                } catch (NumberFormatException ignored) {
                    parsed = null;
                }
            }
            if (parsed == null) {
                errors.add(descriptor.label() + ": entry " + (i + 1) + " is not a number.");
                return null;
            }
            // Bounds are inclusive and checked per element; the first failing entry ends the scan,
            // so each list reports at most one error, with entries numbered from 1.
            if (minBound != null && parsed < minBound) {
                errors.add(descriptor.label() + ": entry " + (i + 1) + " (" + parsed + ") is below " + minBound + ".");
                return null;
            }
            if (maxBound != null && parsed > maxBound) {
                errors.add(descriptor.label() + ": entry " + (i + 1) + " (" + parsed + ") is above " + maxBound + ".");
                return null;
            }
            result.add(parsed);
        }
        return result;
    }

    @Nullable
    private static Boolean coerceBoolean(GeneralConfigFieldDescriptor descriptor, Object rawValue, List<String> errors) {
        if (rawValue instanceof Boolean value) {
            return value;
        }
        // Numbers go through intValue first, so 0.5 truncates to 0 and becomes false, while 2
        // becomes true.
        if (rawValue instanceof Number number) {
            return number.intValue() != 0;
        }
        // Only the words true or false in any case are accepted; the string is not trimmed, so "
        // true" is an error.
        if (rawValue instanceof String stringValue && ("true".equalsIgnoreCase(stringValue) || "false".equalsIgnoreCase(stringValue))) {
            return Boolean.parseBoolean(stringValue);
        }
        errors.add(descriptor.label() + ": expected a boolean value.");
        return null;
    }

    @Nullable
    private static Integer coerceInteger(GeneralConfigFieldDescriptor descriptor, Object rawValue, List<String> errors) {
        // Non-integer numbers are truncated by intValue, so 3.9 becomes 3; a string is trimmed and
        // must parse as a whole int, so "3.9" or a value beyond int range is an error.
        if (rawValue instanceof Number number) {
            return number.intValue();
        }
        if (rawValue instanceof String stringValue) {
            try {
                return Integer.parseInt(stringValue.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        errors.add(descriptor.label() + ": expected an integer value.");
        return null;
    }

    @Nullable
    private static Double coerceDouble(GeneralConfigFieldDescriptor descriptor, Object rawValue, List<String> errors) {
        if (rawValue instanceof Number number) {
            return number.doubleValue();
        }
        if (rawValue instanceof String stringValue) {
            try {
                return Double.parseDouble(stringValue.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        errors.add(descriptor.label() + ": expected a numeric value.");
        return null;
    }

    /**
     * Never fails: a list is converted element by element with String.valueOf, a non-blank string
     * becomes a one-element list, and a blank string or any other type becomes an empty list.
     */
    private static List<String> coerceStringList(Object rawValue) {
        if (rawValue instanceof List<?> list) {
            return list.stream().map(String::valueOf).toList();
        }
        if (rawValue instanceof String stringValue) {
            if (stringValue.isBlank()) {
                return List.of();
            }
            return List.of(stringValue);
        }
        return List.of();
    }

    @Nullable
    private static Enum<?> coerceEnum(GeneralConfigFieldCatalog.Binding binding, Object rawValue, List<String> errors) {
        if (binding.enumClass() == null) {
            errors.add(binding.descriptor().label() + ": enum metadata is unavailable.");
            return null;
        }

        String enumToken = String.valueOf(rawValue).trim();
        if (enumToken.isEmpty()) {
            errors.add(binding.descriptor().label() + ": expected an enum value.");
            return null;
        }

        // Matching ignores case, so "fast" selects a constant named FAST; the constant itself is
        // returned, not the token.
        for (Enum<?> constant : binding.enumClass().getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(enumToken)) {
                return constant;
            }
        }

        errors.add(binding.descriptor().label() + ": unknown enum value '" + enumToken + "'. Allowed: " + String.join(", ", binding.descriptor().enumValues()));
        return null;
    }

    /**
     * The value must already match the value type, since INTEGER and DOUBLE cast to Number and
     * ENUM casts to Enum.
     */
    private static void writeValueAtPath(CompoundTag root, String path, Object value, GeneralConfigFieldDescriptor.ValueType valueType) {
        PathTarget pathTarget = resolveParent(root, path);
        switch (valueType) {
            // Only Boolean.TRUE stores true; any other value, including null, stores false.
            case BOOLEAN -> pathTarget.parent().m_128379_(pathTarget.leaf(), Boolean.TRUE.equals(value));
            case INTEGER -> pathTarget.parent().m_128405_(pathTarget.leaf(), ((Number) value).intValue());
            case DOUBLE -> pathTarget.parent().m_128347_(pathTarget.leaf(), ((Number) value).doubleValue());
            case STRING_LIST -> {
                ListTag listTag = new ListTag();
                // A value that is not a list still writes an empty list tag, so the path always
                // exists after this call.
                if (value instanceof List<?> list) {
                    for (Object element : list) {
                        listTag.add(StringTag.m_129297_(String.valueOf(element)));
                    }
                }
                pathTarget.parent().m_128365_(pathTarget.leaf(), listTag);
            }
            case DOUBLE_LIST -> {
                ListTag listTag = new ListTag();
                if (value instanceof List<?> list) {
                    for (Object element : list) {
                        // Non-numeric elements are dropped, so the stored list can be shorter than
                        // the input.
                        if (element instanceof Number number) {
                            listTag.add(DoubleTag.m_128500_(number.doubleValue()));
                        }
                    }
                }
                pathTarget.parent().m_128365_(pathTarget.leaf(), listTag);
            }
            case ENUM -> pathTarget.parent().m_128359_(pathTarget.leaf(), ((Enum<?>) value).name());
        }
    }

    @Nullable
    public static Object getPathValue(CompoundTag root, String path) {
        // Each dot starts a new segment, so "a.b.c" walks a, then b, and reads c; the walk returns
        // null when a step is not a compound or fails the key check.
        String[] segments = path.split("\\.");
        Tag current = root;
        for (String segment : segments) {
            if (!(current instanceof CompoundTag compoundTag) || !compoundTag.m_128441_(segment)) {
                return null;
            }
            current = compoundTag.m_128423_(segment);
        }

        if (current instanceof ListTag listTag) {
            // Only the first entry decides the list kind; an empty list is treated as a string
            // list and yields an empty List<String>.
            boolean numeric = listTag.size() > 0 && listTag.get(0) instanceof NumericTag;
            if (numeric) {
                List<Double> values = new ArrayList<>(listTag.size());
                for (int index = 0; index < listTag.size(); index++) {
                    Tag entry = listTag.get(index);
                    if (entry instanceof NumericTag numericTag) {
                        values.add(numericTag.m_7061_());
                    }
                }
                return values;
            }

            List<String> values = new ArrayList<>(listTag.size());
            for (int index = 0; index < listTag.size(); index++) {
                values.add(listTag.m_128778_(index));
            }
            return values;
        }
        if (current instanceof NumericTag numericTag) {
            return numericTag.m_8103_();
        }
        if (current instanceof StringTag stringTag) {
            return stringTag.m_7916_();
        }
        return current.m_7916_();
    }

    /**
     * Lists compare by the String.valueOf of each element, so Double 1.0 and the string "1.0"
     * match; enums compare by upper-cased name; anything else, including null, goes to
     * Objects.equals unchanged.
     */
    private static Object normalizeForCompare(@Nullable Object value) {
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).toList();
        }
        if (value instanceof Enum<?> enumValue) {
            return enumValue.name().toUpperCase(java.util.Locale.ROOT);
        }
        return value;
    }

    /**
     * Example: "combat.damage.scale" makes sure combat and combat.damage are compounds and returns
     * damage with the leaf "scale"; a path without dots returns root itself.
     */
    private static PathTarget resolveParent(CompoundTag root, String path) {
        String[] segments = path.split("\\.");
        CompoundTag current = root;
        for (int index = 0; index < segments.length - 1; index++) {
            String segment = segments[index];
            // 10 is the compound tag type id; any non-compound entry on the path is replaced
            CompoundTag next = current.m_128425_(segment, 10) ? current.m_128469_(segment) : new CompoundTag();
            // The entry is put back even when it already existed, so a freshly created compound is
            // attached to its parent before the loop descends into it.
            current.m_128365_(segment, next);
            current = next;
        }
        return new PathTarget(current, segments[segments.length - 1]);
    }

    private GeneralConfigEditorCodec() {
    }
}
