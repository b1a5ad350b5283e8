// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.alchemy;

import java.util.HashMap;
import java.util.Map;

public class Potions {
    private static final Map<String, Potion> BY_ID = new HashMap<>();

    static final Potion EMPTY = register("empty");
    public static final Potion f_43602_ = register("awkward"); // AWKWARD

    private static Potion register(String name) {
        Potion potion = new Potion(name);
        BY_ID.put("minecraft:" + name, potion);
        return potion;
    }

    /** The potion of an id ("awkward" or "minecraft:awkward"); EMPTY when unknown. */
    public static Potion byId(String id) {
        if (id == null) return EMPTY;
        String key = id.contains(":") ? id : "minecraft:" + id;
        return BY_ID.getOrDefault(key, EMPTY);
    }
}
