/*
 * Turns a JSON array of condition objects into an immutable list of DialogueCondition values by
 * looking up each object's "type" string in a static factory map and passing the whole object to
 * the matching factory. The static block installs five built-in types at class initialization;
 * parse sees only types registered before it runs.
 */
package io.github.dramebex.kimetsucraft.dialogue.condition;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.util.GsonHelper;

/**
 * JSON {@code "conditions"} → {@link DialogueCondition} parser.
 * Each condition JSON object {@code {"type":"...", ...}} dispatches to a statically
 * registered factory.
 *
 * <p>Built-ins are registered via static initializer below; further condition types
 * can be added through {@link #register}.
 */
public final class ConditionRegistry {

    /**
     * Keyed by the exact "type" string; registering an existing key replaces the earlier factory.
     */
    private static final Map<String, Function<JsonObject, DialogueCondition>> FACTORIES = new HashMap<>();

    static {
        register("has_breath", HasBreathCondition::fromJson);
        register("no_breath", NoBreathCondition::fromJson);
        register("has_flag", HasFlagCondition::fromJson);
        register("not_flag", NotFlagCondition::fromJson);
        register("min_level", MinLevelCondition::fromJson);
    }

    private ConditionRegistry() {}

    public static void register(String type, Function<JsonObject, DialogueCondition> factory) {
        FACTORIES.put(type, factory);
    }

    public static DialogueCondition parse(JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        Function<JsonObject, DialogueCondition> factory = FACTORIES.get(type);
        // An unregistered type aborts the parse instead of being skipped.
        if (factory == null) {
            throw new IllegalArgumentException("Unknown dialogue condition type: " + type);
        }
        return factory.apply(json);
    }

    public static List<DialogueCondition> parseAll(JsonArray jsonArray) {
        // A null or empty array gives an empty list.
        if (jsonArray == null || jsonArray.isEmpty()) return List.of();
        List<DialogueCondition> result = new ArrayList<>(jsonArray.size());
        for (JsonElement el : jsonArray) {
            // The first non-object entry, such as a string or number, aborts the whole array.
            if (!el.isJsonObject()) {
                throw new IllegalArgumentException("Dialogue condition entry must be an object");
            }
            result.add(parse(el.getAsJsonObject()));
        }
        // Callers get an unmodifiable copy.
        return List.copyOf(result);
    }
}
