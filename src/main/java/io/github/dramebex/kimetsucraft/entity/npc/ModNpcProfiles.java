/*
 * Registers six slayer profiles, one testing profile and three demon profiles with
 * NpcProfileRegistry in one static call, and holds namespaced string IDs for the slayer and
 * testing NPCs. Profiles reach the registry only when registerAll runs. The demon profiles come
 * from DemonProfiles constants and have no ID constant here.
 */
package io.github.dramebex.kimetsucraft.entity.npc;

import io.github.dramebex.kimetsucraft.entity.demon.DemonProfiles;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileRegistry;
import io.github.dramebex.kimetsucraft.entity.npc.flame.generic.GenericFlameSlayerProfile;
import io.github.dramebex.kimetsucraft.entity.npc.flame.rengoku.RengokuProfile;
import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.thunder.generic.GenericThunderSlayerProfile;
import io.github.dramebex.kimetsucraft.entity.npc.thunder.zenitsu.ZenitsuProfile;
import io.github.dramebex.kimetsucraft.entity.npc.water.generic.GenericWaterSlayerProfile;
import io.github.dramebex.kimetsucraft.entity.npc.water.giyu.GiyuProfile;

/**
 * 全SlayerNPCプロファイルの一括登録
 */
public class ModNpcProfiles {

    // 水の剣士
    public static final String GIYU_ID = "kimetsucraft:giyu";
    /**
     * Each ID uses the namespace:path form. Each breathing style has one named character and one
     * generic variant.
     */
    public static final String GENERIC_WATER_SLAYER_ID = "kimetsucraft:generic_water_slayer";

    // 炎の剣士
    public static final String RENGOKU_ID = "kimetsucraft:rengoku";
    public static final String GENERIC_FLAME_SLAYER_ID = "kimetsucraft:generic_flame_slayer";

    // 雷の剣士
    public static final String ZENITSU_ID = "kimetsucraft:zenitsu";
    public static final String GENERIC_THUNDER_SLAYER_ID = "kimetsucraft:generic_thunder_slayer";

    /**
     * ID for the testing NPC, which stands apart from the three breathing styles.
     */
    public static final String TESTING_NPC_ID = "kimetsucraft:testing_npc";

    /**
     * Registers in the order written: water, flame, thunder, testing, then demons. Each call
     * passes a shared INSTANCE singleton or constant rather than building a new profile.
     */
    public static void registerAll() {
        // 水の剣士
        NpcProfileRegistry.register(GiyuProfile.INSTANCE);
        NpcProfileRegistry.register(GenericWaterSlayerProfile.INSTANCE);
        // 炎の剣士
        NpcProfileRegistry.register(RengokuProfile.INSTANCE);
        NpcProfileRegistry.register(GenericFlameSlayerProfile.INSTANCE);
        // 雷の剣士
        NpcProfileRegistry.register(ZenitsuProfile.INSTANCE);
        NpcProfileRegistry.register(GenericThunderSlayerProfile.INSTANCE);
        // テスト用
        NpcProfileRegistry.register(TestingNpcProfile.INSTANCE);
        // 鬼NPC
        NpcProfileRegistry.register(DemonProfiles.DEMON_WEAK);
        // The demon tiers are registered from weak to strong.
        NpcProfileRegistry.register(DemonProfiles.DEMON_NORMAL);
        NpcProfileRegistry.register(DemonProfiles.DEMON_STRONG);
    }
}
