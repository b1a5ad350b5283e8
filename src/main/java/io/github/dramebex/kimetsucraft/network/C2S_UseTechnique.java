/*
 * Checks a client's request to use a technique on the server's work queue, then either runs it or
 * replies with a feedback message. handle checks in a fixed order. A NONE id is ignored.
 * Thunderclap and Flash is refused unless it can be used at once. Any technique is stopped while a
 * BLOCK_SKILLS control effect is active. Thunderclap and Flash then runs through
 * ThunderclapChainSystem and other ids through Techniques.use. A successful thunder-breath
 * technique cancels any pending charge before breath data is synced.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.control.IControlEffects;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderclapChainSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client requests use of a technique.
 */
public class C2S_UseTechnique {

    private final TechniqueId id;

    /**
     * Null falls back to NONE, which handle ignores, so a missing id does nothing.
     */
    public C2S_UseTechnique(TechniqueId id) { this.id = id == null ? TechniqueId.NONE : id; }

    public static void encode(C2S_UseTechnique msg, FriendlyByteBuf buf) { buf.m_130068_(msg.id); }

    public static C2S_UseTechnique decode(FriendlyByteBuf buf) {
        return new C2S_UseTechnique(buf.m_130066_(TechniqueId.class));
    }

    public static void handle(C2S_UseTechnique msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) { ctx.setPacketHandled(true); return; }
        ctx.enqueueWork(() -> {
            sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(held -> {
                IPlayerBreathData cap = (IPlayerBreathData) held;

                if (msg.id == TechniqueId.NONE) return;
                // Unless ThunderclapChainSystem allows instant use, this technique is not run
                // here. The player gets a "hold to charge" hint instead.
                if (msg.id == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                        && !ThunderclapChainSystem.canUseInstantly(sender)) {
                    KCNetwork.CHANNEL.sendTo(
                        new S2C_TechniqueFeedback("Hold to charge Thunderclap and Flash", 1),
                        sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                    return;
                }

                // Global control-effects block on skill use.
                boolean blocked = sender.getCapability(ControlEffectsProvider.CAPABILITY).map(effects -> {
                    IControlEffects ctrl = (IControlEffects) effects;
                    // A block needs both the flag and isActive being true at the world time value
                    // cast to int. A player with no control capability is never blocked.
                    return ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                        && ctrl.isActive((int) sender.m_9236_().m_46467_());
                }).orElse(false);
                if (blocked) {
                    KCNetwork.CHANNEL.sendTo(
                        new S2C_TechniqueFeedback("Cannot use skills right now", 1),
                        sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                    return;
                }

                boolean ok;
                Techniques.FailReason fr;
                if (msg.id == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
                    fr = ThunderclapChainSystem.useThunderclap(sender, cap);
                    ok = fr == Techniques.FailReason.NONE;
                } else {
                    // use returns only a boolean, so on failure the reason comes from a second
                    // checkUse call.
                    ok = Techniques.use(sender, cap, msg.id);
                    fr = ok ? Techniques.FailReason.NONE : Techniques.checkUse(sender, cap, msg.id);
                }

                if (ok) {
                    Techniques.Def def = Techniques.get(msg.id);
                    // Any thunder-breath success ends a pending Thunderclap charge. BreathSync.to
                    // then runs for the sender.
                    if (def != null && def.breath() == BreathType.THUNDER) {
                        ThunderclapChainSystem.cancelCharge(sender);
                    }
                    BreathSync.to(sender);
                } else {
                    // Color 1 marks cooldown and stamina failures, the same color as the hint and
                    // block messages. Every other reason gets 0.
                    int color = (fr == Techniques.FailReason.ON_COOLDOWN
                              || fr == Techniques.FailReason.NO_STAMINA) ? 1 : 0;
                    String reason = switch (fr) {
                        case ON_COOLDOWN -> "On cooldown";
                        case NO_STAMINA  -> "Not enough stamina";
                        case NOT_UNLOCKED -> "Technique not unlocked";
                        case WRONG_BREATH -> "Wrong breath";
                        case LEVEL_LOW    -> "Level too low";
                        case NO_NICHIRIN  -> "Nichirin required";
                        // INVALID gets the space message only for THUNDER_SIXFOLD. The default arm
                        // covers NONE, which can occur if checkUse finds no fault after use
                        // failed.
                        case INVALID      -> msg.id == TechniqueId.THUNDER_SIXFOLD ? "Not enough space for Thunder Sixfold" : "Cannot use";
                        default           -> "Cannot use";
                    };
                    KCNetwork.CHANNEL.sendTo(new S2C_TechniqueFeedback(reason, color), sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                }
            });
        });
        // The packet is marked handled at once, while the queued work runs later on the server
        // thread.
        ctx.setPacketHandled(true);
    }
}
