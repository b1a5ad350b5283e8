/*
 * Applies a server-sent snapshot of one player's breath data on the client. The message carries
 * the target player's id followed by a data tag, and an empty tag stands in for null at both
 * construction and decode. handle queues the work onto the main thread, where apply takes one of
 * two paths. For the local player it reads the tag into the capability, reconciles key slots and
 * rebuilds every skill-bar slot's state and cooldown. For any other loaded player it only
 * overwrites the cached capability and refreshes the name tag.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.capability.BreathDataNbt;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.ClientHudState;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class S2C_SyncBreathData {
    /**
     * Compared against the local player's id to choose between the self branch and the
     * other-player branch.
     */
    private final UUID targetPlayerId;
    private final CompoundTag payload;

    public S2C_SyncBreathData(UUID targetPlayerId, CompoundTag payload) {
        this.targetPlayerId = targetPlayerId;
        // Null becomes an empty tag, so encode and the client-side read never see null.
        this.payload = payload == null ? new CompoundTag() : payload;
    }

    public static void encode(S2C_SyncBreathData msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetPlayerId);
        buf.m_130079_(msg.payload);
    }

    public static S2C_SyncBreathData decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        CompoundTag tag = buf.m_130260_();
        return new S2C_SyncBreathData(id, tag == null ? new CompoundTag() : tag);
    }

    public static void handle(S2C_SyncBreathData msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The work runs later on the main thread and goes through DistExecutor, so the client-only
        // ClientHandlers class is reached only on a client.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandlers.apply(msg)));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static class ClientHandlers {
        static void apply(S2C_SyncBreathData msg) {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer me = mc.f_91074_;
            // Messages that arrive before a local player exists are dropped.
            if (me == null) return;

            if (me.m_20148_().equals(msg.targetPlayerId)) {
                me.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
                    BreathDataNbt.read(msg.payload, cap);

                    // Lv・型が変わったので見た目名も即時反映させる
                    me.refreshDisplayName();

                    // 割当があるが未解放になったスロットをクリアし、クールダウンをUIへ同期する
                    TechniqueKeymapManager.reconcileWithUnlocks(cap.getUnlockedTechniques(), cap.getBreath());
                    // Every slot is rebuilt from the newly read unlocks and cooldowns, so this
                    // loop must follow the read. gt falls back to 0 when no level is loaded.
                    final int max = ClientSkillBar.getSlotCount();
                    final long gt = (mc.f_91073_ != null) ? mc.f_91073_.m_46467_() : 0L;
                    for (int slot = 0; slot < max; slot++) {
                        TechniqueId assigned = TechniqueKeymapManager.getAssigned(slot);
                        // Unassigned slots are set to EMPTY with a zeroed cooldown, so a bar left
                        // over from an earlier assignment disappears.
                        if (assigned == null || assigned == TechniqueId.NONE) {
                            ClientSkillBar.setSlotState(slot, ClientSkillBar.SlotState.EMPTY);
                            ClientSkillBar.setCooldownTicks(slot, 0, 0, gt);
                            continue;
                        }
                        boolean unlocked = cap.getUnlockedTechniques().contains(assigned);
                        ClientSkillBar.setSlotState(
                                slot,
                                unlocked
                                    ? ClientSkillBar.SlotState.UNLOCKED
                                    : ClientSkillBar.SlotState.LOCKED
                        );

                        Integer remain = cap.getCooldowns().get(assigned);
                        // A missing or negative cooldown entry clamps to 0, meaning ready.
                        int remaining = (remain == null) ? 0 : Math.max(0, remain);
                        Techniques.Def def = Techniques.get(assigned);
                        int defTotal = (def == null) ? 0 : Math.max(0, def.cooldownTicks());

                        // total is the bar's denominator. It is the technique's defined cooldown
                        // when that is known. Otherwise it is the slot's previous total if the
                        // remainder still fits in it, and otherwise the remainder itself. Example:
                        // remaining 40, no definition and an existing total of 100 keeps 100, a
                        // 40% bar. Remaining 120 against 100 resets total to 120, a full bar.
                        int total;
                        if (remaining == 0) {
                            total = 0; // 使用可
                        } else if (defTotal > 0) {
                            total = defTotal;
                        } else {
                            int existingTotal = ClientSkillBar.getCooldownTotal(slot);
                            total = (existingTotal > 0 && remaining <= existingTotal) ? existingTotal : remaining;
                        }
                        ClientSkillBar.setCooldownTicks(slot, remaining, total, gt);
                    }

                    // UI再描画をHUDへ通知
                    ClientHudState.markDirty();
                });
                // Returning here keeps the self branch from also running the other-player code
                // below.
                return;
            }

            // 他人の分はキャッシュ更新のみ。ネームタグを即時更新
            if (mc.f_91073_ != null) {
                // Players not present in the client level are skipped, and the packet then has no
                // effect.
                Player other = mc.f_91073_.m_46003_(msg.targetPlayerId);
                if (other != null) {
                    other.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap ->
                        BreathDataNbt.read(msg.payload, cap)
                    );
                    // Runs even when the capability is absent, so the name tag is refreshed either
                    // way.
                    other.refreshDisplayName();
                }
            }
        }
    }
}
