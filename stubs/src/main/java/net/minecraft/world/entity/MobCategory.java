// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Four categories only, unlike Minecraft, which also has water, axolotl and underground water
     * ones.
     */
    MONSTER("monster", 70, false, false), CREATURE("creature", 10, true, true), AMBIENT("ambient", 15, true, false),
    MISC("misc", -1, true, true);

    private final String name;
    private final int max;
    private final boolean friendly;
    private final boolean persistent;

    MobCategory(String name, int max, boolean friendly, boolean persistent) {
        this.name = name;
        this.max = max;
        this.friendly = friendly;
        this.persistent = persistent;
    }

    public boolean m_21609_() { return friendly; } // isFriendly

    public int getMaxInstancesPerChunk() { return max; }
}
