// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.io.Reader;

/** Typed reads from JSON objects; a missing or wrong member throws JsonSyntaxException. */
public final class GsonHelper {
    private GsonHelper() {}

    private static JsonElement member(JsonObject json, String key) {
        if (json == null || !json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a value");
        return json.get(key);
    }

    // getAsString
    public static String m_13906_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string, was " + e);
        return e.getAsString();
    }

    // getAsInt
    public static int m_13927_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + e);
        }
        return e.getAsInt();
    }

    // getAsInt(json, key, fallback)
    public static int m_13824_(JsonObject json, String key, int fallback) {
        // A null json gives the fallback in this stub, while Minecraft calls has on json directly,
        // so null throws there.
        return json != null && json.has(key) ? m_13927_(json, key) : fallback;
    }

    // getAsJsonObject
    public static JsonObject m_13930_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (!e.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject, was " + e);
        return e.getAsJsonObject();
    }

    // getAsJsonArray
    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = member(json, key);
        if (!e.isJsonArray()) throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + e);
        return e.getAsJsonArray();
    }

    // fromJson(gson, reader, type)
    public static <T> T m_13776_(Gson gson, Reader reader, Class<T> type) {
        T value = gson.fromJson(reader, type);
        if (value == null) throw new JsonSyntaxException("Empty JSON");
        return value;
    }
}
