// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage;

/** A path inside a world's save folder. */
public class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource("."); // ROOT

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
