// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * An advancement as far as granting goes: its id, its criteria names and the requirements
 * (every group must have one obtained criterion; by default each criterion is its own group).
 */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, Set<String> criteria, String[][] requirements) {
        this.id = id;
        this.criteria = Set.copyOf(criteria);
        this.requirements = requirements;
    }

    /** Reads "criteria" (an object keyed by criterion name) and optional "requirements" of an advancement file. */
    public static Advancement fromJson(ResourceLocation id, JsonObject json) {
        Set<String> criteria = new LinkedHashSet<>();
        if (json.has("criteria") && json.get("criteria").isJsonObject()) {
            criteria.addAll(json.getAsJsonObject("criteria").keySet());
        }
        List<String[]> groups = new ArrayList<>();
        if (json.has("requirements") && json.get("requirements").isJsonArray()) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                JsonArray names = group.getAsJsonArray();
                String[] g = new String[names.size()];
                for (int i = 0; i < g.length; i++) g[i] = names.get(i).getAsString();
                groups.add(g);
            }
        } else {
            for (String c : criteria) groups.add(new String[] {c});
        }
        return new Advancement(id, criteria, groups.toArray(new String[0][]));
    }

    public ResourceLocation getId() {
        return id;
    }

    public Set<String> criteria() {
        return criteria;
    }

    public String[][] requirements() {
        return requirements;
    }

    @Override
    public String toString() {
        return "Advancement{" + id + "}";
    }
}
