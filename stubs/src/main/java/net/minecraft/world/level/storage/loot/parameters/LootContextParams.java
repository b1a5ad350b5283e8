// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LootContextParams {
    public static final LootContextParam<Entity> f_81455_ = new LootContextParam<>("this_entity");        // THIS_ENTITY
    public static final LootContextParam<BlockState> f_81461_ = new LootContextParam<>("block_state");    // BLOCK_STATE
    public static final LootContextParam<BlockEntity> f_81462_ = new LootContextParam<>("block_entity");  // BLOCK_ENTITY
}
