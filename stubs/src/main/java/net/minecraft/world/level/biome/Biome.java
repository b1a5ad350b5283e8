// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.biome;

import net.minecraftforge.common.world.ModifiableBiomeInfo;

/** A biome, as far as read here: its spawn table, which Forge's biome modifiers may change at server start. */
public class Biome {
    private final ModifiableBiomeInfo modifiableBiomeInfo;

    public Biome() {
        this(new MobSpawnSettings.Builder().m_48381_());
    }

    public Biome(MobSpawnSettings mobSettings) {
        this.modifiableBiomeInfo = new ModifiableBiomeInfo(new ModifiableBiomeInfo.BiomeInfo(mobSettings));
    }

    public ModifiableBiomeInfo modifiableBiomeInfo() {
        return modifiableBiomeInfo;
    }

    /** getMobSettings: the spawn table after the biome modifiers. */
    public MobSpawnSettings getMobSettings() {
        return modifiableBiomeInfo.get().mobSpawnSettings();
    }
}
