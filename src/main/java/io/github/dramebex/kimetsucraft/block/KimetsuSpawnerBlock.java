/*
 * A spawner block backed by KimetsuSpawnerBlockEntity that gives clients and servers separate tick
 * functions. Right-clicks split on the held item: a SpawnEggItem writes an entity type and
 * optional profile ID into the block entity, and anything else ships the block entity's config as
 * a tag to an authorized player's editor. Pick-block and loot use the configured stack and fall
 * back to a plain stack of this block when no matching block entity is found.
 */
package io.github.dramebex.kimetsucraft.block;

import io.github.dramebex.kimetsucraft.block.entity.KimetsuSpawnerBlockEntity;
import io.github.dramebex.kimetsucraft.block.entity.ModBlockEntities;
import io.github.dramebex.kimetsucraft.item.ProfileSpawnEggItem;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.spawner.S2C_OpenKimetsuSpawnerEditor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * カスタムモブスポナー本体。
 * <ul>
 *   <li>スポーンエッグ/プロファイルエッグで右クリックすると種別/プロファイルを記録し、エッグを1つ消費する</li>
 *   <li>それ以外で右クリックすると、権限レベル2以上のプレイヤーにだけ編集画面を開くパケットを送る</li>
 * </ul>
 * ピックブロック時・掘削時は BlockEntity からコンフィグを汲み上げたスタックを返す（
 * {@link KimetsuSpawnerBlockEntity#createConfiguredStack()}）。
 */
public class KimetsuSpawnerBlock extends BaseEntityBlock {

    public KimetsuSpawnerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placement gets its own block entity holding that spawner's configuration.
        return new KimetsuSpawnerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ returns a ticker only when the type is KIMETSU_SPAWNER; the level's f_46443_
        // flag picks which static tick method the lambda forwards to, and the cast is needed
        // because the ticker is typed to T.
        return m_152132_(type, ModBlockEntities.KIMETSU_SPAWNER.get(),
                level.f_46443_
                        ? (l, p, s, e) -> KimetsuSpawnerBlockEntity.clientTick(l, p, s, (KimetsuSpawnerBlockEntity)e)
                        : (l, p, s, e) -> KimetsuSpawnerBlockEntity.serverTick(l, p, s, (KimetsuSpawnerBlockEntity)e));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders invisibly by default, so MODEL is required for the block model
        // to draw.
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack heldStack = player.m_21120_(hand);

        // スポーンエッグ → 対象種別/プロファイルを記録
        if (heldStack.m_41720_() instanceof SpawnEggItem egg) {
            // The client only reports success; all state changes happen on the server.
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            if (!(level.m_7702_(pos) instanceof KimetsuSpawnerBlockEntity spawner)) return InteractionResult.FAIL;
            // The egg resolves the type from the held stack's tag.
            EntityType<?> entityType = egg.m_43228_(heldStack.m_41783_());
            // Plain spawn eggs give a null profile; only ProfileSpawnEggItem supplies one.
            String profileId = egg instanceof ProfileSpawnEggItem profileEgg
                    ? profileEgg.getProfileId() : null;
            // A rejected selection shows a message and returns without consuming the egg.
            if (!spawner.setSelection(entityType, profileId)) {
                player.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.unsupported_egg"), true);
                return InteractionResult.CONSUME;
            }
            // One egg is removed only after the selection has been stored.
            heldStack.m_41774_(1);
            level.m_142346_(player, GameEvent.f_157792_, pos);
            player.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.configured"), true);
            return InteractionResult.CONSUME;
        }

        // 素手 or その他のアイテム → 編集GUIを開く（運営(level 2)のみ）。
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // A non-ServerPlayer on the server side gets CONSUME with no effect.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.CONSUME;
        // Players below permission level 2 get only a status message; no packet is sent.
        if (!serverPlayer.m_20310_(2)) {
            serverPlayer.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.no_permission"), true);
            return InteractionResult.CONSUME;
        }
        // Without a matching block entity the click is silently consumed.
        if (!(level.m_7702_(pos) instanceof KimetsuSpawnerBlockEntity spawner)) return InteractionResult.CONSUME;
        // The packet goes only to the clicking player and carries the position plus a snapshot of
        // the config as a tag.
        KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                new S2C_OpenKimetsuSpawnerEditor(pos, spawner.getConfig().toTag()));
        return InteractionResult.CONSUME;
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        if (level.m_7702_(pos) instanceof KimetsuSpawnerBlockEntity spawner) return spawner.createConfiguredStack();
        return new ItemStack(this);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // The block entity comes from the loot parameters; if it is absent or of another type, a
        // plain stack of this block drops instead. Either path yields exactly one stack.
        BlockEntity blockEntity = builder.m_287159_(LootContextParams.f_81462_);
        if (blockEntity instanceof KimetsuSpawnerBlockEntity spawner) return List.of(spawner.createConfiguredStack());
        return List.of(new ItemStack(this));
    }
}
