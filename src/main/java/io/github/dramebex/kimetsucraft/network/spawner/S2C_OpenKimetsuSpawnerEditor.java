/*
 * Server-to-client message that makes the client open the spawner editor for a block position,
 * seeded with the given config tag. decode reads fields in encode's order and swaps a null tag for
 * an empty one.
 */
package io.github.dramebex.kimetsucraft.network.spawner;

import io.github.dramebex.kimetsucraft.client.screen.KimetsuSpawnerScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2C_OpenKimetsuSpawnerEditor(BlockPos pos, CompoundTag configTag) {
    public static void encode(S2C_OpenKimetsuSpawnerEditor msg, FriendlyByteBuf buffer) {
        buffer.m_130064_(msg.pos());
        buffer.m_130079_(msg.configTag());
    }

    public static S2C_OpenKimetsuSpawnerEditor decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        CompoundTag tag = buffer.m_130260_();
        return new S2C_OpenKimetsuSpawnerEditor(pos, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(S2C_OpenKimetsuSpawnerEditor msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs the inner supplier only on the client side, so a dedicated server
        // never reaches ClientHandler or the screen class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.open(msg)));
        context.setPacketHandled(true);
    }

    /**
     * Client screen code sits in this nested class so that it is loaded only when the client-only
     * branch calls open.
     */
    @OnlyIn(Dist.CLIENT)
    private static final class ClientHandler {
        private static void open(S2C_OpenKimetsuSpawnerEditor msg) {
            Minecraft.m_91087_().m_91152_(new KimetsuSpawnerScreen(msg.pos(), msg.configTag()));
        }
    }
}
