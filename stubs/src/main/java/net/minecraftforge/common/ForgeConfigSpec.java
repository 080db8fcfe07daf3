// Stand-in for Forge 47's ForgeConfigSpec, so this project runs here without the game.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigFormat;
import com.electronwill.nightconfig.core.EnumGetMethod;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import net.minecraftforge.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A tree of typed values with defaults. Until a config is loaded get() returns defaults; loading
 * (setConfig) corrects the data: missing/invalid entries get defaults, numbers are clamped, unknown keys dropped.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    static {
        Config.setInsertionOrderPreserved(true);
    }

    private final List<ConfigValue<?>> entries;
    private final Map<List<String>, String> sectionComments;
    private final Set<List<String>> entryPaths = new HashSet<>();
    private final Set<List<String>> sectionPaths = new HashSet<>();
    private final Config values = Config.inMemoryUniversal();
    private CommentedConfig data;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> entries, Map<List<String>, String> sectionComments) {
        this.entries = List.copyOf(entries);
        this.sectionComments = new LinkedHashMap<>(sectionComments);
        for (ConfigValue<?> v : entries) {
            v.spec = this;
            values.set(v.path, v);
            entryPaths.add(v.path);
            for (int i = 1; i < v.path.size(); i++) sectionPaths.add(v.path.subList(0, i));
        }
    }

    /** The ConfigValue objects by (dotted) path. */
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Uses this config as the backing data (null unloads); corrects and saves it if it does not match the spec. */
    public synchronized void setConfig(CommentedConfig config) {
        this.data = config;
        this.loaded = config != null;
        if (config != null && !isCorrect(config)) {
            // Corrects silently; Forge also logs a warning naming the file before correcting.
            correct(config);
            if (config instanceof FileConfig f) f.save();
        }
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        setConfig(data);
    }

    /** Writes the loaded file; does nothing if no file is loaded. */
    public synchronized void save() {
        // Forge instead fails a null check when no config is assigned.
        if (data instanceof FileConfig f) f.save();
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        return correct(config, true) == 0;
    }

    @Override
    public synchronized int correct(CommentedConfig config) {
        return correct(config, false);
    }

    private int correct(CommentedConfig config, boolean dryRun) {
        int changes = 0;
        List<Object> fixed = new ArrayList<>();
        for (ConfigValue<?> v : entries) {
            Object raw = rawValue(config, v.path);
            Object f = v.fix(raw);
            if (f == null) f = v.storedDefault();
            if (!Objects.equals(raw, f) || !Objects.equals(v.comment, rawComment(config, v.path))) changes++;
            fixed.add(f);
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (sectionPaths.contains(e.getKey()) && !Objects.equals(e.getValue(), rawComment(config, e.getKey()))) changes++;
        }
        changes += countUnknown(config.valueMap(), List.of());
        if (dryRun || changes == 0) return changes;
        // Rebuild in definition order so the file lists keys as the mod defined them.
        config.clear();
        config.clearComments();
        for (int i = 0; i < entries.size(); i++) {
            ConfigValue<?> v = entries.get(i);
            config.set(v.path, fixed.get(i));
            if (v.comment != null) config.setComment(v.path, v.comment);
        }
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (sectionPaths.contains(e.getKey())) config.setComment(e.getKey(), e.getValue());
        }
        return changes;
    }

    private int countUnknown(Map<String, Object> map, List<String> prefix) {
        int n = 0;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            List<String> p = new ArrayList<>(prefix);
            p.add(e.getKey());
            if (entryPaths.contains(p)) continue;
            if (sectionPaths.contains(p) && e.getValue() instanceof UnmodifiableConfig sub) n += countUnknown(sub.valueMap(), p);
            else n++;
        }
        return n;
    }

    private static Object rawValue(UnmodifiableConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String rawComment(CommentedConfig config, List<String> path) {
        try {
            return config.getComment(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized CommentedConfig dataForWrite() {
        if (data == null) data = CommentedConfig.inMemory();
        return data;
    }

    // The spec itself reads like getValues().
    @Override
    public <T> T getRaw(List<String> path) {
        return values.getRaw(path);
    }

    @Override
    public boolean contains(List<String> path) {
        return values.contains(path);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Map<String, Object> valueMap() {
        return getValues().valueMap();
    }

    @Override
    public Set<? extends UnmodifiableConfig.Entry> entrySet() {
        return getValues().entrySet();
    }

    @Override
    public ConfigFormat<?> configFormat() {
        return values.configFormat();
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /**
     * No translation, worldRestart or gameRestart methods, which Forge's Builder has.
     */
    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = lines == null || lines.length == 0 ? null : String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            current.addAll(path);
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " but only " + current.size() + " pushed");
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "default value");
            if (defaultValue instanceof Boolean b) return (ConfigValue<T>) define(path, b.booleanValue());
            if (defaultValue instanceof Enum e) return (ConfigValue<T>) defineEnum(path, e);
            Class<?> kind = defaultValue instanceof List ? List.class : defaultValue instanceof UnmodifiableConfig ? UnmodifiableConfig.class : defaultValue.getClass();
            return define(path, defaultValue, kind::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null), validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return define(split(path), defaultValue);
        }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            // The comment always reads min ~ max; Forge writes "> min" or "< max" for an int range
            // whose other end is Integer.MAX_VALUE or MIN_VALUE.
            return add(new IntValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public LongValue defineInRange(List<String> path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return defineInRange(split(path), defaultValue, min, max);
        }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return defineEnum(split(path), defaultValue);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(List<String> path, E defaultValue) {
            return defineEnum(path, defaultValue, EnumGetMethod.NAME_IGNORECASE, EnumSet.allOf(defaultValue.getDeclaringClass()));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue, EnumGetMethod method) {
            return defineEnum(split(path), defaultValue, method, EnumSet.allOf(defaultValue.getDeclaringClass()));
        }

        @SafeVarargs
        public final <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue, E... acceptableValues) {
            return defineEnum(split(path), defaultValue, EnumGetMethod.NAME_IGNORECASE, Arrays.asList(acceptableValues));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(List<String> path, E defaultValue, EnumGetMethod method, Collection<E> acceptableValues) {
            String allowed = acceptableValues.stream().map(Enum::name).collect(Collectors.joining(", "));
            return add(new EnumValue<>(fullPath(path), defaultValue, takeComment("Allowed Values: " + allowed), method, acceptableValues));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ListValue<>(fullPath(path), defaultValue, takeComment(null), elementValidator, false));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ListValue<>(fullPath(path), defaultValue, takeComment(null), elementValidator, true));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(path);
            if (!paths.add(full)) throw new IllegalArgumentException("Config path defined twice: " + String.join(".", full));
            return List.copyOf(full);
        }

        private String takeComment(String extra) {
            String c = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final Predicate<Object> validator;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        public List<String> getPath() {
            return new ArrayList<>(path);
        }

        /** The loaded value, or the default while nothing is loaded or the entry is unusable. */
        @Override
        public T get() {
            // With no spec built this returns the default, where Forge fails a null check; each
            // call also re-reads and re-fixes the raw value, where Forge caches it until the
            // config reloads.
            CommentedConfig data = spec == null ? null : spec.data;
            if (data == null) return defaultValue;
            Object f = fix(rawValue(data, path));
            return f == null ? defaultValue : fromStored(f);
        }

        /** Stores the value in memory (converted/clamped as correction would; invalid becomes the default). */
        public void set(T value) {
            // Ignores the call without a spec and, through dataForWrite, works with no loaded
            // config; Forge throws in both cases and stores the value as given, without this
            // fixing.
            if (spec == null) return;
            Object f = fix(value);
            spec.dataForWrite().set(path, f == null ? storedDefault() : f);
        }

        public void save() {
            if (spec != null) spec.save();
        }

        /** The value in its stored (TOML) form, or null if it cannot be made valid. */
        Object fix(Object raw) {
            if (raw instanceof Number n && defaultValue instanceof Number) raw = asType(defaultValue.getClass(), n);
            return raw != null && validator.test(raw) ? raw : null;
        }

        Object storedDefault() {
            Object f = fix(defaultValue);
            return f == null ? defaultValue : f;
        }

        @SuppressWarnings("unchecked")
        T fromStored(Object stored) {
            return (T) stored;
        }

        private static Object asType(Class<?> cls, Number n) {
            if (cls == Integer.class) return n.intValue();
            if (cls == Long.class) return n.longValue();
            if (cls == Double.class) return n.doubleValue();
            if (cls == Float.class) return n.floatValue();
            return n;
        }

        @Override
        public String toString() {
            return "ConfigValue[" + String.join(".", path) + "]";
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> true);
        }

        @Override
        Object fix(Object raw) {
            if (raw instanceof Boolean) return raw;
            if (raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) return Boolean.valueOf(s);
            return null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object fix(Object raw) {
            Long l = toLong(raw);
            return l == null ? null : (int) Math.max(min, Math.min(max, l));
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        private final long min, max;

        LongValue(List<String> path, long defaultValue, String comment, long min, long max) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object fix(Object raw) {
            Long l = toLong(raw);
            return l == null ? null : Math.max(min, Math.min(max, l));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, o -> true);
            this.min = min;
            this.max = max;
        }

        @Override
        Object fix(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) return null;
            return Math.max(min, Math.min(max, n.doubleValue()));
        }
    }

    /** Stored in the TOML as the constant's name; get() returns the constant. */
    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;
        private final EnumGetMethod method;
        private final Collection<E> acceptable;

        EnumValue(List<String> path, E defaultValue, String comment, EnumGetMethod method, Collection<E> acceptable) {
            super(path, defaultValue, comment, o -> true);
            this.type = defaultValue.getDeclaringClass();
            this.method = method;
            this.acceptable = acceptable;
        }

        @Override
        Object fix(Object raw) {
            E e = null;
            if (type.isInstance(raw)) e = type.cast(raw);
            else if (raw != null && method.validate(raw, type)) e = method.get(raw, type);
            return e != null && acceptable.contains(e) ? e.name() : null;
        }

        @Override
        E fromStored(Object stored) {
            return Enum.valueOf(type, (String) stored);
        }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(List<String> path, List<? extends T> defaultValue, String comment, Predicate<Object> elementValidator, boolean allowEmpty) {
            super(path, defaultValue, comment, o -> true);
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        /** Drops invalid elements; an empty result is invalid unless empty lists are allowed. */
        @Override
        Object fix(Object raw) {
            if (!(raw instanceof List<?> list)) return null;
            List<Object> kept = new ArrayList<>();
            for (Object o : list) if (elementValidator.test(o)) kept.add(o);
            if (kept.isEmpty() && !allowEmpty) return null;
            return kept.size() == list.size() ? raw : kept;
        }
    }

    private static Long toLong(Object raw) {
        if (!(raw instanceof Number n)) return null;
        if (n instanceof Double || n instanceof Float) return Double.isNaN(n.doubleValue()) ? null : Math.round(n.doubleValue());
        return n.longValue();
    }
}
