// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names, each a plain block with its registry name. */
public class Blocks {
    private static final Map<String, Block> BY_NAME = new LinkedHashMap<>();

    public static final Block f_50016_ = register("air", new AirBlock(BlockBehaviour.Properties.m_284310_().m_60910_().air()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283947_).m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_()
            .m_60910_().replaceable().m_60978_(100.0F).m_278166_(PushReaction.DESTROY)));
    /**
     * A plain Block in this stub, unlike Minecraft's ChestBlock; trapped_chest, spawner and snow
     * below are plain Blocks too, without their Minecraft block classes.
     */
    public static final Block f_50087_ = register("chest", new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283931_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50325_ = register("trapped_chest", new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283931_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50085_ = register("spawner", new Block(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283947_).m_60999_().m_60978_(5.0F).m_60955_()));
    public static final Block f_50125_ = register("snow", new Block(BlockBehaviour.Properties.m_284310_()
            .replaceable().m_60978_(0.1F).m_60955_()));

    private static Block register(String name, Block block) {
        block.setRegistryName("minecraft:" + name);
        BY_NAME.put("minecraft:" + name, block);
        return block;
    }

    /** Every vanilla block here, by registry name ("minecraft:stone"). */
    public static Map<String, Block> all() {
        return Collections.unmodifiableMap(BY_NAME);
    }
}
