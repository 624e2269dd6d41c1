// Stand-in for the config API's ModConfigSpec, for running the mod without the game or loader.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * A config schema: typed values with defaults, validators and comments, grouped in sections.
 * Once loaded from its TOML file, a value that is missing, of the wrong type, out of range or
 * refused by its validator is put back to its default and the file is rewritten.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        this.values.forEach(value -> value.spec = this);
    }

    /**
     * Stub-only, the part the config API port plays: binds the spec to the file and reads it,
     * creating it with the defaults when missing and saving it back when anything was corrected.
     */
    public synchronized void load(Path file) {
        this.file = file;
        boolean changed = true;
        if (Files.exists(file)) {
            try (CommentedFileConfig config = open(file)) {
                config.load();
                changed = false;
                for (ConfigValue<?> value : values) {
                    if (!value.accept(config.get(value.path))) changed = true;
                }
            } catch (ParsingException e) {
                LOGGER.warn("Config file {} could not be parsed, recreating it with defaults: {}", file, e.getMessage());
                values.forEach(ConfigValue::reset);
            }
        } else {
            values.forEach(ConfigValue::reset);
        }
        if (changed) save();
    }

    /** Writes every value, with its comment, in definition order. Does nothing before loading. */
    private synchronized void save() {
        if (file == null) return;
        try (CommentedFileConfig config = open(file)) {
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.value);
                if (value.comment != null) config.setComment(value.path, value.comment);
            }
            sectionComments.forEach(config::setComment);
            config.save();
        }
    }

    private static CommentedFileConfig open(Path file) {
        return CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().sync().build();
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    /** Defines the values of a spec in file order; {@link #comment} applies to the next value or section. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            this.comment = List.of(lines);
            return this;
        }

        /** Opens a section; values defined until the matching {@link #pop} go inside it. */
        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (!comment.isEmpty()) sectionComments.put(List.copyOf(currentPath), String.join("\n", comment));
            comment = List.of();
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("Attempted to pop a section that was never pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            Class<?> type = defaultValue.getClass();
            return add(path, defaultValue, value -> type.isInstance(value) && validator.test(value), null);
        }

        public ConfigValue<Integer> defineInRange(String path, int defaultValue, int min, int max) {
            String range = max == Integer.MAX_VALUE ? "> " + min : min == Integer.MIN_VALUE ? "< " + max : min + " ~ " + max;
            return add(path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max, "Range: " + range);
        }

        public ConfigValue<Double> defineInRange(String path, double defaultValue, double min, double max) {
            String range = max == Double.MAX_VALUE ? "> " + min : min == -Double.MAX_VALUE ? "< " + max : min + " ~ " + max;
            return add(path, defaultValue, value -> value instanceof Double d && d >= min && d <= max, "Range: " + range);
        }

        /**
         * A list that may be empty. As in the real spec, elements the validator refuses are
         * dropped from a loaded list; a value that is no list at all falls back to the default.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value = add(path, List.copyOf(defaultValue), v -> v instanceof List, null);
            value.elementValidator = elementValidator;
            return value;
        }

        private <T> ConfigValue<T> add(String path, T defaultValue, Predicate<Object> validator, String extraComment) {
            List<String> fullPath = new ArrayList<>(currentPath);
            fullPath.addAll(split(path));
            List<String> lines = new ArrayList<>(comment);
            if (extraComment != null) lines.add(extraComment);
            comment = List.of();
            ConfigValue<T> value = new ConfigValue<>(List.copyOf(fullPath), defaultValue, validator, lines.isEmpty() ? null : String.join("\n", lines));
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unclosed section(s) " + currentPath);
            return new ModConfigSpec(values, sectionComments);
        }
    }

    /** One config entry; reads its default until the file is loaded. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private Predicate<Object> elementValidator;
        private ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        public T get() {
            // Before loading this gives the default, where the real get throws
            // IllegalStateException.
            return value;
        }

        /** Sets the value and, once the spec is bound to its file, writes the file. */
        public void set(T value) {
            this.value = value;
            // The real set does not write the file; it waits for save(). Here every set rewrites
            // the file.
            if (spec != null) spec.save();
        }

        private void reset() {
            value = defaultValue;
        }

        /** Takes a value read from the file; false when it had to be corrected. */
        @SuppressWarnings("unchecked")
        private boolean accept(Object raw) {
            Object converted = convert(raw);
            if (converted == null || !validator.test(converted)) {
                reset();
                return false;
            }
            if (elementValidator != null) {
                List<Object> kept = new ArrayList<>((List<?>) converted);
                kept.removeIf(elementValidator.negate());
                boolean complete = kept.size() == ((List<?>) converted).size();
                value = (T) List.copyOf(kept);
                return complete;
            }
            value = (T) converted;
            return true;
        }

        /** TOML reads whole numbers as Long (or Integer) and decimals as Double; match the default's type. */
        private Object convert(Object raw) {
            if (defaultValue instanceof Integer && (raw instanceof Long || raw instanceof Integer)) {
                long number = ((Number) raw).longValue();
                return number == (int) number ? Integer.valueOf((int) number) : raw;
            }
            if (defaultValue instanceof Double && raw instanceof Number number) return number.doubleValue();
            return raw;
        }
    }
}
