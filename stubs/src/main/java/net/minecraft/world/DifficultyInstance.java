// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world;

/** Local difficulty at a place and time (plain: base difficulty scaled, no moon phase). */
public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    @Override
    public String toString() { return "DifficultyInstance[" + base + "]"; }
}
