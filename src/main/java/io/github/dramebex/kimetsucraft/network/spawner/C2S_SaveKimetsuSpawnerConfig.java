/*
 * Client-to-server request to store an edited spawner config at a block position and optionally
 * give the sender a configured item. handle defers apply to queued work, and apply runs guards
 * that each return before anything changes. Only after setConfig accepts the config does the
 * sender get an item or a message.
 */
package io.github.dramebex.kimetsucraft.network.spawner;

import io.github.dramebex.kimetsucraft.block.entity.KimetsuSpawnerBlockEntity;
import io.github.dramebex.kimetsucraft.block.spawner.KimetsuSpawnerConfig;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public record C2S_SaveKimetsuSpawnerConfig(BlockPos pos, CompoundTag configTag, boolean giveCopy) {
    private static final double MAX_EDIT_DISTANCE_SQR = 100.0D;

    public static void encode(C2S_SaveKimetsuSpawnerConfig msg, FriendlyByteBuf buffer) {
        buffer.m_130064_(msg.pos());
        buffer.m_130079_(msg.configTag());
        buffer.writeBoolean(msg.giveCopy());
    }

    public static C2S_SaveKimetsuSpawnerConfig decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        CompoundTag tag = buffer.m_130260_();
        // A null tag from the buffer becomes an empty CompoundTag, so fromTag in apply never
        // receives null; the boolean is read last to match encode's order.
        return new C2S_SaveKimetsuSpawnerConfig(pos, tag == null ? new CompoundTag() : tag, buffer.readBoolean());
    }

    public static void handle(C2S_SaveKimetsuSpawnerConfig msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The sender is read from the context inside the queued task, while the packet is marked
        // handled at once; a null sender is rejected in apply.
        context.enqueueWork(() -> apply(msg, context.getSender()));
        context.setPacketHandled(true);
    }

    private static void apply(C2S_SaveKimetsuSpawnerConfig msg, ServerPlayer sender) {
        // Every guard up to setConfig returns silently; only the unsupported-selection case below
        // tells the player why nothing was saved.
        if (sender == null || !sender.m_20310_(2)) {
            return;
        }
        if (!sender.m_9236_().m_46805_(msg.pos()) || sender.m_20238_(Vec3.m_82512_(msg.pos())) > MAX_EDIT_DISTANCE_SQR) {
            return;
        }
        if (!(sender.m_9236_().m_7702_(msg.pos()) instanceof KimetsuSpawnerBlockEntity spawner)) {
            return;
        }

        KimetsuSpawnerConfig config = KimetsuSpawnerConfig.fromTag(msg.configTag());
        if (!config.isSupportedSelection()) {
            sender.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.invalid_config"), true);
            return;
        }
        // A false result from setConfig ends here with no item and no message.
        if (!spawner.setConfig(config)) {
            return;
        }

        if (msg.giveCopy()) {
            ItemStack stack = spawner.createConfiguredStack();
            // When the first inventory call returns false, the same stack is passed to the
            // fallback call.
            if (!sender.m_150109_().m_36054_(stack)) {
                sender.m_36176_(stack, false);
            }
            sender.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.copy_created"), true);
        } else {
            sender.m_5661_(Component.m_237115_("message.kimetsucraft.spawner.saved"), true);
        }
    }
}
