/*
 * Declares the mod's blocks and their items in two deferred registers under the "kimetsucraft"
 * namespace. Most entries go through registerBlock, which queues a block supplier together with a
 * plain BlockItem of the same name. The spawner is the exception: it gets a custom item from the
 * static block instead. createWoodSet queues a whole family of wood blocks in one call, records
 * the stripping pairs, and bundles the handles in a WoodSet. Static fields initialise in source
 * order, so both registers must be declared before any field that registers into them, or
 * registering would hit a null register.
 */
package io.github.dramebex.kimetsucraft.block;

import io.github.dramebex.kimetsucraft.item.KimetsuSpawnerBlockItem;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * Entries queued here are only lazy suppliers. A block is built when this register fires, and
     * until then a RegistryObject has no value to get().
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "kimetsucraft");
    /**
     * Each item supplier here calls get() on its block, so it relies on blocks being registered
     * before items.
     */
    public static final DeferredRegister<Item> BLOCK_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "kimetsucraft");

    /**
     * Like every later entry except the spawner, this goes through registerBlock and so also gets
     * a plain BlockItem.
     */
    public static final RegistryObject<Block> NICHIRIN_ORE = registerBlock("nichirin_ore",
            () -> new NichirinOreBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_) // 岩石の色
                    .m_60913_(3.0f, 3.0f) // 硬度・爆破耐性 (ダイヤ鉱石と同等)
                    .m_60999_() // ツールが必要
                    .m_60918_(SoundType.f_56742_))); // 石の音

    public static final RegistryObject<Block> SCARLET_IRON_SAND = registerBlock("scarlet_iron_sand",
            () -> new ScarletIronSandBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283798_) // 汚れた赤茶色
                    .m_60978_(0.6f) // 土と同程度の硬さ、砂のように重力に従う (FallingBlock の設定は別途)
                    .m_60918_(SoundType.f_56746_)));

    /**
     * The light lambda ignores its state argument, so the forge gives 13 in every state.
     */
    public static final RegistryObject<Block> NICHIRIN_FORGE = registerBlock("nichirin_forge",
            () -> new NichirinForgeBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_) // 金属の色
                    .m_60913_(3.5f, 6.0f) // 鉱石よりは硬く、作業台よりも防御力が高いブロック
                    .m_60999_() // 硬いブロックなのでツール必須
                    .m_60955_() // 周囲を遮蔽しない
                    .m_60953_(state -> 13) // 明るさ13で光る
                    .m_60918_(SoundType.f_56749_)));

    /**
     * This is registered directly on BLOCKS, so no plain BlockItem is queued for it; its item
     * comes from the static block below. Routing it through registerBlock as well would queue a
     * second item under the same name.
     */
    public static final RegistryObject<Block> KIMETSU_SPAWNER = BLOCKS.register("kimetsu_spawner",
        () -> new KimetsuSpawnerBlock(BlockBehaviour.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0f, 1200f)
            .m_60955_()
            .m_60918_(SoundType.f_56743_)));

    static {
        // The static block runs in source order, after KIMETSU_SPAWNER has been assigned. Its
        // supplier still defers KIMETSU_SPAWNER.get() until items are registered, and it builds
        // the custom KimetsuSpawnerBlockItem with its own item properties.
        BLOCK_ITEMS.register("kimetsu_spawner", () -> new KimetsuSpawnerBlockItem(KIMETSU_SPAWNER.get(), new Item.Properties().m_41487_(1)));
    }

    public static final RegistryObject<Block> PURPLE_WISTERIA_FLOWER = registerBlock("purple_wisteria_flower",
            () -> new WisteriaFlowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60910_() // 当たり判定なし
                    .m_60966_() // 即座に壊れる
                    .m_60918_(SoundType.f_56740_)
                    .m_222979_(BlockBehaviour.OffsetType.XZ)
                    .m_278166_(PushReaction.DESTROY)
                    .m_60953_(state -> 5))); // 光らせる -> 明るさ5

    /**
     * Same properties as PURPLE_WISTERIA_FLOWER, map colour included; only the registry name tells
     * the two apart.
     */
    public static final RegistryObject<Block> INDIGO_WISTERIA_FLOWER = registerBlock("indigo_wisteria_flower",
            () -> new WisteriaFlowerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60910_() // 当たり判定なし
                    .m_60966_() // 即座に壊れる
                    .m_60918_(SoundType.f_56740_)
                    .m_222979_(BlockBehaviour.OffsetType.XZ)
                    .m_278166_(PushReaction.DESTROY)
                    .m_60953_(state -> 5))); // 光らせる -> 明るさ5

    public static final RegistryObject<Block> WISTERIA_ESSENCE_JAR = registerBlock("wisteria_essence_jar",
            () -> new WisteriaEssenceJarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283931_)
                    .m_60978_(0.6F)
                    .m_60918_(SoundType.f_271215_)
                    .m_60955_()));

    /**
     * Queues fifteen blocks and fifteen items, for example wisteria_log, stripped_wisteria_log,
     * wisteria_planks and wisteria_vine. Logs and planks are given the same map colour.
     */
    public static final WoodSet WISTERIA_SET = createWoodSet("wisteria", MapColor.f_283869_, MapColor.f_283869_, MapColor.f_283931_);

    /**
     * These three reuse handles already held by WISTERIA_SET and add no registrations.
     */
    public static final RegistryObject<Block> WISTERIA_LOG = WISTERIA_SET.log();
    public static final RegistryObject<Block> WISTERIA_LEAVES = WISTERIA_SET.leaves();
    public static final RegistryObject<Block> WISTERIA_VINE = WISTERIA_SET.hangingLeaves();

    
    /**
     * Every block here goes through registerBlock, so each also gets a plain BlockItem. All
     * registry names are built from name, so a second call with the same name would try to
     * register the same fifteen names again.
     */
    private static WoodSet createWoodSet(String name, MapColor logColor, MapColor planksColor, MapColor leavesColor) {
        // The log, stripped log, wood and stripped wood are all WisteriaLogBlock with identical
        // properties. They differ only by name and by their place in STRIPPABLES.
        RegistryObject<Block> log = registerBlock(name + "_log",
                () -> new WisteriaLogBlock(BlockBehaviour.Properties.m_284310_().m_284180_(logColor).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> strippedLog = registerBlock("stripped_" + name + "_log",
                () -> new WisteriaLogBlock(BlockBehaviour.Properties.m_284310_().m_284180_(logColor).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> wood = registerBlock(name + "_wood",
                () -> new WisteriaLogBlock(BlockBehaviour.Properties.m_284310_().m_284180_(logColor).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> strippedWood = registerBlock("stripped_" + name + "_wood",
                () -> new WisteriaLogBlock(BlockBehaviour.Properties.m_284310_().m_284180_(logColor).m_60978_(2.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> planks = registerBlock(name + "_planks",
                () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_)));

        // The planks state is read through the planks handle when the supplier is called, not
        // captured here, because the planks block does not exist yet while fields are
        // initialising.
        RegistryObject<Block> stairs = registerBlock(name + "_stairs",
                () -> new StairBlock(() -> planks.get().m_49966_(), BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> slab = registerBlock(name + "_slab",
                () -> new SlabBlock(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> fence = registerBlock(name + "_fence",
                () -> new FenceBlock(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_)));

        RegistryObject<Block> fenceGate = registerBlock(name + "_fence_gate",
                () -> new FenceGateBlock(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60913_(2.0f, 3.0f).m_60918_(SoundType.f_56736_), WoodType.f_61830_));

        RegistryObject<Block> door = registerBlock(name + "_door",
                () -> new DoorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60978_(3.0f).m_60918_(SoundType.f_56736_).m_60955_().m_278166_(PushReaction.DESTROY), BlockSetType.f_271198_));

        // The four-argument lambda returns false for any state, level, position and entity.
        RegistryObject<Block> trapdoor = registerBlock(name + "_trapdoor",
                () -> new TrapDoorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60978_(3.0f).m_60918_(SoundType.f_56736_).m_60955_().m_60922_((state, level, pos, ent) -> false), BlockSetType.f_271198_));

        RegistryObject<Block> button = registerBlock(name + "_button",
                () -> new ButtonBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_60978_(0.5f).m_60918_(SoundType.f_56736_).m_278166_(PushReaction.DESTROY), BlockSetType.f_271198_, 30, true));

        RegistryObject<Block> pressurePlate = registerBlock(name + "_pressure_plate",
                () -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING, BlockBehaviour.Properties.m_284310_().m_284180_(planksColor).m_60910_().m_60978_(0.5f).m_60918_(SoundType.f_56736_).m_278166_(PushReaction.DESTROY), BlockSetType.f_271198_));

        // The leaves pass three predicates that return false in every case: one also takes an
        // entity, the other two take only state, level and position.
        RegistryObject<Block> leaves = registerBlock(name + "_leaves",
                () -> new WisteriaLeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(leavesColor).m_60978_(0.2f).m_60977_().m_60918_(SoundType.f_56740_).m_60955_().m_60922_((state, level, pos, ent) -> false).m_60960_((state, level, pos) -> false).m_60971_((state, level, pos) -> false)));

        // This registers under name + "_vine", so the hangingLeaves component and the registry
        // name differ. Its light lambda gives 8 in every state.
        RegistryObject<Block> hangingLeaves = registerBlock(name + "_vine",
                () -> new HangingWisteriaLeavesBlock(BlockBehaviour.Properties.m_284310_().m_284180_(leavesColor).m_60955_().m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_278166_(PushReaction.DESTROY).m_60953_(state -> 8)));

        // The handles themselves are stored as keys and values because the blocks are not built
        // yet at this point. The stripped variants get no entry of their own.
        WisteriaLogBlock.STRIPPABLES.put(log, strippedLog);
        WisteriaLogBlock.STRIPPABLES.put(wood, strippedWood);

        // Arguments must follow the WoodSet component order one for one. Every component has the
        // same type, so a swap still compiles but mislabels blocks.
        return new WoodSet(log, strippedLog, wood, strippedWood, planks, stairs, slab, fence, fenceGate, 
                           door, trapdoor, button, pressurePlate, leaves, hangingLeaves);
    }

    /**
     * Holds the fifteen handles from createWoodSet, in the same order as its constructor call.
     */
    public record WoodSet(
            RegistryObject<Block> log,
            RegistryObject<Block> strippedLog,
            RegistryObject<Block> wood,
            RegistryObject<Block> strippedWood,
            RegistryObject<Block> planks,
            RegistryObject<Block> stairs,
            RegistryObject<Block> slab,
            RegistryObject<Block> fence,
            RegistryObject<Block> fenceGate,
            RegistryObject<Block> door,
            RegistryObject<Block> trapdoor,
            RegistryObject<Block> button,
            RegistryObject<Block> pressurePlate,
            RegistryObject<Block> leaves,
            RegistryObject<Block> hangingLeaves
    ) {}

    /**
     * ブロック本体とBlockItemを同時に登録するユーティリティメソッド。
     * 今後ブロックを追加するたびに BlockItem を二重登録する手間を省きます。
     */
    private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> block) {
        // The generic T keeps the concrete block type for callers, though every field here stores
        // it as RegistryObject<Block>.
        RegistryObject<T> registered = BLOCKS.register(name, block);
        // The supplier captures the block handle and calls get() only when items register, so the
        // block must already be built by then. Each item uses default properties and the block's
        // name.
        BLOCK_ITEMS.register(name, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }
}
