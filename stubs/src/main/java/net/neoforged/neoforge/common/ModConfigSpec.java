// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * A config layout: values by dotted path, with defaults and ranges. Values can be read only once
 * the loader has loaded the config; without a config file they load as their defaults.
 */
public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
        values.values().forEach(v -> v.spec = this);
    }

    @Override
    public void load() {
        // Each load resets every value to its default and reads no file, so anything passed to set
        // is lost on the next load, unlike NeoForge, which fills the values from the config file.
        values.values().forEach(ConfigValue::reset);
        loaded = true;
    }

    @Override
    public void unload() {
        loaded = false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] comment = new String[0];

        public Builder comment(String... lines) {
            this.comment = lines;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            // The pending comment is dropped here, while NeoForge keeps it as the comment of the
            // pushed section.
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("Pop without push");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(name, new ConfigValue<T>(defaultValue, comment) {
            });
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(name, new DoubleValue(defaultValue, min, max, comment));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = String.join(".", full);
            if (values.putIfAbsent(value.path, value) != null) {
                throw new IllegalStateException("Duplicate config value " + value.path);
            }
            comment = new String[0];
            return value;
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unbalanced push: " + path);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }
    }

    /** One config value. */
    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private final String[] comment;
        private T value;
        String path;
        ModConfigSpec spec;

        ConfigValue(T defaultValue, String[] comment) {
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        /**
         * IntValue and DoubleValue make this throw for a number out of range; NeoForge's set
         * stores the value without a range check.
         */
        public void set(T newValue) {
            this.value = check(newValue);
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getPath() {
            return path;
        }

        protected T check(T newValue) {
            return newValue;
        }

        void reset() {
            this.value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue, String[] comment) {
            super(defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max, String[] comment) {
            super(defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Integer check(Integer newValue) {
            if (newValue < min || newValue > max) {
                throw new IllegalArgumentException(getPath() + " must be in " + min + ".." + max + ": " + newValue);
            }
            return newValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max, String[] comment) {
            super(defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        protected Double check(Double newValue) {
            if (newValue < min || newValue > max) {
                throw new IllegalArgumentException(getPath() + " must be in " + min + ".." + max + ": " + newValue);
            }
            return newValue;
        }
    }
}
