// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

/** Which sounds a block makes; nothing is played in the stand-in. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType("wood", 1.0F, 1.0F);        // WOOD
    public static final SoundType f_56740_ = new SoundType("grass", 1.0F, 1.0F);       // GRASS
    public static final SoundType f_56742_ = new SoundType("stone", 1.0F, 1.0F);       // STONE
    public static final SoundType f_56743_ = new SoundType("metal", 1.0F, 1.5F);       // METAL
    public static final SoundType f_56746_ = new SoundType("sand", 1.0F, 1.0F);        // SAND
    public static final SoundType f_56749_ = new SoundType("anvil", 0.3F, 1.0F);       // ANVIL
    public static final SoundType f_271215_ = new SoundType("decorated_pot", 1.0F, 1.0F); // DECORATED_POT

    private final String name;
    public final float volume;
    public final float pitch;

    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public String toString() {
        return "SoundType[" + name + "]";
    }
}
