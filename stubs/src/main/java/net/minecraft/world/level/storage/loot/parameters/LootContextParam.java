// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.parameters;

/** A named, typed value a loot context can carry. */
public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter minecraft:" + name + ">";
    }
}
