/*
 * Carries one player's mark data from server to client as a UUID plus an NBT compound, and on the
 * client rebuilds it into a per-player cache of mark levels and experience. decode reads the
 * fields in the same order encode writes them. handle queues apply on the main thread, other
 * client code reads the result through get, and reset empties the cache for every player.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.marks.MarkId;
import io.github.dramebex.kimetsucraft.marks.MarkInstance;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * S -> C: プレイヤーのスキル印（レベル + 経験値）をクライアントへ同期。
 */
public record S2C_PlayerMarks(UUID playerId, CompoundTag tag) {
    public static void encode(S2C_PlayerMarks msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130079_(msg.tag);
    }

    public static S2C_PlayerMarks decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        CompoundTag tag = buf.m_130260_();
        // A null tag from the buffer becomes an empty compound, so apply always receives a
        // non-null tag and stores an empty mark map for that player.
        return new S2C_PlayerMarks(id, tag != null ? tag : new CompoundTag());
    }

    public static void handle(S2C_PlayerMarks msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientMarksState.apply(msg.playerId, msg.tag)
        );
        ctx.get().setPacketHandled(true);
    }

    // ================================================================
    // Client-side cache
    // ================================================================

    public static final class ClientMarksState {
        private static final Map<UUID, Map<MarkId, MarkInstance>> CACHE = new HashMap<>();

        public static void apply(UUID playerId, CompoundTag tag) {
            // Each call builds a fresh map and replaces the player's whole entry, so marks left
            // out of the latest packet disappear rather than lingering.
            Map<MarkId, MarkInstance> marks = new HashMap<>();
            if (tag.m_128425_("marks", Tag.TAG_LIST)) {
                ListTag list = tag.m_128437_("marks", Tag.TAG_COMPOUND);
                for (Tag entry : list) {
                    CompoundTag entryTag = (CompoundTag) entry;
                    try {
                        MarkId id = MarkId.byId(entryTag.m_128461_("id"));
                        int lvl = entryTag.m_128451_("lvl");
                        long exp = entryTag.m_128454_("exp");
                        // Entries with level zero or below are dropped, e.g. lvl 0 with exp 500 is
                        // not cached; an exception while reading an entry skips only that entry.
                        if (lvl > 0) marks.put(id, new MarkInstance(lvl, exp));
                    } catch (Exception ignored) {
                        // 読めないエントリは飛ばす
                    }
                }
            }
            CACHE.put(playerId, marks);
        }

        public static Map<MarkId, MarkInstance> get(UUID playerId) {
            return CACHE.getOrDefault(playerId, Collections.emptyMap());
        }

        public static void reset() {
            CACHE.clear();
        }
    }
}
