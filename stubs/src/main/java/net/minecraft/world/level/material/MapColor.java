// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0, 0x000000);
    public static final MapColor f_283947_ = new MapColor(11, 0x707070); // STONE
    public static final MapColor f_283798_ = new MapColor(10, 0x976D4D); // DIRT
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);  // METAL
    public static final MapColor f_283869_ = new MapColor(24, 0x7F3FB2); // COLOR_PURPLE
    public static final MapColor f_283889_ = new MapColor(16, 0xB24CD8); // COLOR_MAGENTA
    public static final MapColor f_283931_ = new MapColor(13, 0x8F7748); // WOOD

    public final int id;
    public final int col;

    /**
     * Unlike Minecraft's private constructor, which files each color in a fixed table by id, this
     * registers nothing.
     */
    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
