// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import net.minecraftforge.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

// A config spec: a tree of value specs with defaults/ranges; values read from the loaded (TOML) data,
// or the default while nothing is loaded.
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Map<List<String>, ValueSpec> specs;      // value path -> spec, in definition order
    private final Map<List<String>, String> levelComments; // section path -> comment
    private CommentedConfig childConfig;
    /**
     * Stands in for the config while none is loaded, so set() before loading lands here; Forge's
     * set() throws without a loaded config.
     */
    private final CommentedConfig memory = CommentedConfig.inMemory();

    private ForgeConfigSpec(Map<List<String>, ValueSpec> specs, Map<List<String>, String> levelComments) {
        this.specs = specs;
        this.levelComments = levelComments;
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    public void setConfig(CommentedConfig config) {
        this.childConfig = config;
        if (config != null && !isCorrect(config)) {
            correct(config);
            if (config instanceof FileConfig fc) fc.save();
        }
        afterReload();
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        setConfig(data);
    }

    public CommentedConfig getConfigData() {
        return childConfig;
    }

    public void save() {
        // With no config loaded this does nothing, where Forge throws for lack of a config object.
        if (childConfig instanceof FileConfig fc) fc.save();
    }

    @Override
    public void afterReload() {
        // values are read from the data on each get(); nothing cached
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        // Keys the spec does not define are neither checked here nor removed by correct(); Forge
        // fails the check on them and removes them.
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet()) {
            Object v = config.get(e.getKey());
            if (v == null || !e.getValue().test(v)) return false;
        }
        return true;
    }

    @Override
    public int correct(CommentedConfig config) {
        int changed = 0;
        for (Map.Entry<List<String>, ValueSpec> e : specs.entrySet()) {
            ValueSpec vs = e.getValue();
            Object v = config.get(e.getKey());
            if (v == null || !vs.test(v)) {
                config.set(e.getKey(), vs.correct(v));
                changed++;
            }
            String comment = vs.getFullComment();
            if (comment != null) config.setComment(e.getKey(), comment);
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet()) {
            if (config.get(e.getKey()) instanceof CommentedConfig) config.setComment(e.getKey(), e.getValue());
        }
        return changed;
    }

    // The value spec (or null) at a path, e.g. List.of("combat", "allowShieldBreak").
    @SuppressWarnings("unchecked")
    public <T> T get(List<String> path) {
        // A section path gives null in this stub, where Forge's spec returns that section's
        // sub-config.
        return (T) specs.get(path);
    }

    public <T> T get(String path) {
        return get(split(path));
    }

    private Object read(List<String> path) {
        CommentedConfig c = childConfig != null ? childConfig : memory;
        return c.get(path);
    }

    private void write(List<String> path, Object value) {
        CommentedConfig c = childConfig != null ? childConfig : memory;
        c.set(path, value);
    }

    static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    // ---------------------------------------------------------------- builder
    public static class Builder {
        private final Map<List<String>, ValueSpec> specs = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;
        private String translation;
        private boolean worldRestart;

        public Builder() {
        }

        public Builder comment(String comment) {
            this.comment = this.comment == null ? comment : this.comment + "\n" + comment;
            return this;
        }

        public Builder comment(String... comment) {
            for (String c : comment) comment(c);
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) {
                levelComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            translation = null;
            worldRestart = false;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private <T, V extends ConfigValue<T>> V add(List<String> path, ValueSpec spec, V value) {
            List<String> full = value.path;
            if (specs.containsKey(full)) throw new IllegalArgumentException("Config value already defined: " + full);
            specs.put(full, spec);
            values.add(value);
            comment = null;
            translation = null;
            worldRestart = false;
            return value;
        }

        private ValueSpec spec(Supplier<?> def, Predicate<Object> validator, Class<?> clazz, Range<?> range) {
            return new ValueSpec(def, validator, clazz, range, comment, translation, worldRestart);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            Class<?> clazz = defaultValue.getClass();
            return define(path, () -> defaultValue, o -> o != null && clazz.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(split(path), defaultSupplier, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            Object d = defaultSupplier.get();
            List<String> full = fullPath(path);
            return add(full, spec(defaultSupplier, validator, d == null ? Object.class : d.getClass(), null),
                    new ConfigValue<T>(this, full, defaultSupplier));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = fullPath(split(path));
            // Strings must be exactly true or false here; Forge's check ignores case, so TRUE
            // passes there but fails here.
            return add(full, spec(() -> defaultValue, o -> o instanceof Boolean || "true".equals(o) || "false".equals(o), Boolean.class, null),
                    new BooleanValue(this, full, () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            List<String> full = fullPath(split(path));
            // Forge throws when min exceeds max; this stub keeps such a range, which then fails
            // every value and clamps all to min.
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return add(full, spec(() -> defaultValue, range::testNumber, Integer.class, range),
                    new IntValue(this, full, () -> defaultValue));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            List<String> full = fullPath(split(path));
            Range<Long> range = new Range<>(Long.class, min, max);
            return add(full, spec(() -> defaultValue, range::testNumber, Long.class, range),
                    new LongValue(this, full, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            List<String> full = fullPath(split(path));
            Range<Double> range = new Range<>(Double.class, min, max);
            return add(full, spec(() -> defaultValue, range::testNumber, Double.class, range),
                    new DoubleValue(this, full, () -> defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            return defineEnum(path, defaultValue, clazz.getEnumConstants());
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptable) {
            Class<V> clazz = defaultValue.getDeclaringClass();
            List<V> ok = Arrays.asList(acceptable);
            List<String> full = fullPath(split(path));
            Predicate<Object> validator = o -> {
                V v = EnumValue.convert(clazz, o);
                return v != null && ok.contains(v);
            };
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            for (int i = 0; i < acceptable.length; i++) allowed.append(i == 0 ? "" : ", ").append(acceptable[i].name());
            comment(allowed.toString());
            return add(full, spec(() -> defaultValue, validator, clazz, null),
                    new EnumValue<>(this, full, () -> defaultValue, clazz));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), () -> defaultValue, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator, boolean allowEmpty) {
            List<String> full = fullPath(path);
            Predicate<Object> validator = o -> {
                if (!(o instanceof List<?> l)) return false;
                if (l.isEmpty() && !allowEmpty) return false;
                for (Object e : l) if (!elementValidator.test(e)) return false;
                return true;
            };
            ValueSpec vs = new ValueSpec(defaultSupplier, validator, List.class, null, comment, translation, worldRestart) {
                @Override
                public Object correct(Object value) {
                    if (!(value instanceof List<?> l)) return getDefault();
                    List<Object> kept = new ArrayList<>();
                    for (Object e : l) if (elementValidator.test(e)) kept.add(e);
                    if (kept.isEmpty() && !allowEmpty) return getDefault();
                    return kept;
                }
            };
            return add(full, vs, new ConfigValue<List<? extends T>>(this, full, defaultSupplier));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, this.build());
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(specs), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    // ---------------------------------------------------------------- value specs
    public static class ValueSpec {
        private final Supplier<?> supplier;
        private final Predicate<Object> validator;
        private final Class<?> clazz;
        private final Range<?> range;
        private final String comment;
        private final String translationKey;
        private final boolean worldRestart;

        ValueSpec(Supplier<?> supplier, Predicate<Object> validator, Class<?> clazz, Range<?> range,
                  String comment, String translationKey, boolean worldRestart) {
            this.supplier = supplier;
            this.validator = validator;
            this.clazz = clazz;
            this.range = range;
            this.comment = comment;
            this.translationKey = translationKey;
            this.worldRestart = worldRestart;
        }

        public String getComment() {
            return comment;
        }

        String getFullComment() {
            String c = comment;
            if (range != null) {
                String r = "Range: " + range;
                c = c == null ? r : c + "\n" + r;
            }
            return c;
        }

        @SuppressWarnings("unchecked")
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        public Object correct(Object value) {
            if (range != null && value instanceof Number) return range.correctNumber((Number) value, getDefault());
            if (clazz != null && clazz.isEnum() && value != null) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                Object e = EnumValue.convert((Class) clazz, value);
                if (e != null && validator.test(e)) return ((Enum<?>) e).name();
            }
            // Forge returns the default itself when no range applies; here an enum default is
            // stored by its name.
            Object d = getDefault();
            return d instanceof Enum<?> en ? en.name() : d;
        }

        public Object getDefault() {
            return supplier.get();
        }
    }

    public static class Range<V extends Comparable<? super V>> {
        private final Class<? extends V> clazz;
        private final V min;
        private final V max;

        Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public Class<? extends V> getClazz() {
            return clazz;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        @SuppressWarnings("unchecked")
        public boolean test(Object t) {
            if (!clazz.isInstance(t)) return false;
            V c = (V) t;
            return c.compareTo(min) >= 0 && c.compareTo(max) <= 0;
        }

        /**
         * Forge's range accepts only its exact class; here an integer range takes any whole
         * Number, so a Long 5 passes 1..10, while 5.0 fails.
         */
        boolean testNumber(Object t) {
            if (!(t instanceof Number n)) return false;
            if (clazz == Integer.class || clazz == Long.class) {
                if (t instanceof Double || t instanceof Float) return false;
                long l = n.longValue();
                return l >= ((Number) min).longValue() && l <= ((Number) max).longValue();
            }
            double d = n.doubleValue();
            return d >= ((Number) min).doubleValue() && d <= ((Number) max).doubleValue();
        }

        /**
         * Forge gives the default for a value of the wrong class and otherwise snaps to min or
         * max; here any Number is clamped, e.g. a Long 50 for an Integer range 1..10 gives 10, and
         * only Double or Float values in an integer range fall back to the default.
         */
        Object correctNumber(Number n, Object def) {
            if (clazz == Integer.class) {
                if (n instanceof Double || n instanceof Float) return def;
                return (int) Math.max(((Number) min).longValue(), Math.min(((Number) max).longValue(), n.longValue()));
            }
            if (clazz == Long.class) {
                if (n instanceof Double || n instanceof Float) return def;
                return Math.max(((Number) min).longValue(), Math.min(((Number) max).longValue(), n.longValue()));
            }
            return Math.max(((Number) min).doubleValue(), Math.min(((Number) max).doubleValue(), n.doubleValue()));
        }

        @Override
        public String toString() {
            if (clazz == Integer.class) {
                if (max.equals(Integer.MAX_VALUE)) return "> " + min;
                if (min.equals(Integer.MIN_VALUE)) return "< " + max;
            }
            return min + " ~ " + max;
        }
    }

    // ---------------------------------------------------------------- values
    public static class ConfigValue<T> implements Supplier<T> {
        private final Builder parent;
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        ForgeConfigSpec spec;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            this.parent = parent;
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return new ArrayList<>(path);
        }

        // The loaded value, or the default while no data is loaded (or the entry is missing/invalid).
        @Override
        public T get() {
            // With no built spec this gives the default, where Forge throws.
            if (spec == null) return getDefault();
            Object raw = spec.read(path);
            if (raw == null) return getDefault();
            try {
                T v = convert(raw);
                return v != null ? v : getDefault();
            } catch (RuntimeException e) {
                return getDefault();
            }
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        protected Object store(T value) {
            return value;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public Builder next() {
            return parent;
        }

        public void set(T value) {
            if (spec == null) throw new IllegalStateException("Cannot set config value before spec is built");
            spec.write(path, store(value));
        }

        public void save() {
            if (spec == null) throw new IllegalStateException("Cannot save config value before spec is built");
            spec.save();
        }

        /**
         * Forge's values cache what get() returned until this clears it; with nothing cached here
         * the empty body changes nothing.
         */
        public void clearCache() {
        }

        @Override
        public String toString() {
            return String.join(".", path) + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Boolean convert(Object raw) {
            if (raw instanceof Boolean b) return b;
            if (raw instanceof String s) return Boolean.parseBoolean(s);
            return null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Integer convert(Object raw) {
            return raw instanceof Number n ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Long convert(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Double convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Class<T> clazz) {
            super(parent, path, defaultSupplier);
            this.clazz = clazz;
        }

        @Override
        protected T convert(Object raw) {
            return convert(clazz, raw);
        }

        @Override
        protected Object store(T value) {
            return value == null ? null : value.name();
        }

        static <E extends Enum<E>> E convert(Class<E> clazz, Object raw) {
            if (clazz.isInstance(raw)) return clazz.cast(raw);
            if (raw instanceof String s) {
                for (E e : clazz.getEnumConstants()) if (e.name().equalsIgnoreCase(s)) return e;
            }
            // Forge's default name lookup, ignoring case, takes no ordinals; this stub also maps a
            // number to the constant at that index, so 1 gives the second.
            if (raw instanceof Number n) {
                E[] all = clazz.getEnumConstants();
                int i = n.intValue();
                if (i >= 0 && i < all.length) return all[i];
            }
            return null;
        }
    }
}
