// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item.alchemy;

/** A potion kind, named as in the "Potion" tag of a potion stack. */
public class Potion {
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
