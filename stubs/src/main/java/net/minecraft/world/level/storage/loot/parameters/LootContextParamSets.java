// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block", // BLOCK
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.f_81462_, LootContextParams.THIS_ENTITY));
}
