/*
 * Turns the "actions" arrays of dialogue JSON into DialogueAction objects by looking up a factory
 * for each entry's "type". The static block registers five types before any parse can run, and
 * register can add more. parse picks the factory and hands it the whole object; parseAll applies
 * parse to each array element.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.util.GsonHelper;

public final class ActionRegistry {
    private static final Map<String, Function<JsonObject, DialogueAction>> FACTORIES = new HashMap<>();

    static {
        register("set_breath", SetBreathAction::fromJson);
        register("set_flag", SetFlagAction::fromJson);
        register("grant_xp", GrantXpAction::fromJson);
        register("run_command", RunCommandAction::fromJson);
        register("give_item", GiveItemAction::fromJson);
    }

    private ActionRegistry() {
    }

    /**
     * A second registration with the same type replaces the first.
     */
    public static void register(String type, Function<JsonObject, DialogueAction> factory) {
        FACTORIES.put(type, factory);
    }

    public static DialogueAction parse(JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        Function<JsonObject, DialogueAction> factory = FACTORIES.get(type);
        if (factory == null) {
            // Inside DialogueRegistry.reload this exception causes the whole dialogue file to be
            // skipped.
            throw new IllegalArgumentException("Unknown dialogue action type: " + type);
        }
        return factory.apply(json);
    }

    public static List<DialogueAction> parseAll(JsonArray jsonArray) {
        // null or empty gives an immutable empty list, so an option may omit "actions"; otherwise
        // each element must be an object, and order is kept.
        if (jsonArray == null || jsonArray.isEmpty()) {
            return List.of();
        }

        List<DialogueAction> actions = new ArrayList<>(jsonArray.size());
        for (JsonElement element : jsonArray) {
            if (!element.isJsonObject()) {
                throw new IllegalArgumentException("Dialogue action entry must be an object");
            }
            actions.add(parse(element.getAsJsonObject()));
        }
        return List.copyOf(actions);
    }
}
