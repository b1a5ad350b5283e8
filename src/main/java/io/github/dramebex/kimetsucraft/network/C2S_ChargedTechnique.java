/*
 * Client report that a charged technique was released after a number of charge ticks, with a
 * movement direction and an overcharge flag. On the server the handler first requires a started
 * charge, shown by a pending marker of -1. It then splits into three outcomes using the Rengoku
 * charge limits from TechniqueBalanceConfig. Above the maximum, the release fails with a stasis, a
 * 20-second cooldown and a stamina penalty. Below the minimum, it cancels with a 5-second
 * cooldown. Otherwise it stores the ticks and direction in Techniques, spends stamina and calls
 * Techniques.useCharged, with each outcome stopping the animation and sending feedback or a sync.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class C2S_ChargedTechnique {
    private final TechniqueId id;
    private final int chargeTicks;
    private final Vec3 moveDirection; // Movement direction for techniques that move the player (like Rengoku)
    private final boolean overcharge;

    public C2S_ChargedTechnique(TechniqueId id, int chargeTicks) {
        this(id, chargeTicks, Vec3.f_82478_);
    }

    public C2S_ChargedTechnique(TechniqueId id, int chargeTicks, Vec3 moveDirection) {
        this(id, chargeTicks, moveDirection, false);
    }

    public C2S_ChargedTechnique(TechniqueId id, int chargeTicks, Vec3 moveDirection, boolean overcharge) {
        // A null id becomes NONE, which the handler ignores, and a null direction becomes
        // Vec3.f_82478_, so encode never dereferences null.
        this.id = id == null ? TechniqueId.NONE : id;
        this.chargeTicks = chargeTicks;
        this.moveDirection = moveDirection != null ? moveDirection : Vec3.f_82478_;
        this.overcharge = overcharge;
    }

    /**
     * Field order must match decode exactly: id, charge ticks, the three direction components,
     * then the overcharge flag.
     */
    public static void encode(C2S_ChargedTechnique msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.id);
        buf.m_130130_(msg.chargeTicks);
        buf.writeDouble(msg.moveDirection.f_82479_);
        buf.writeDouble(msg.moveDirection.f_82480_);
        buf.writeDouble(msg.moveDirection.f_82481_);
        buf.writeBoolean(msg.overcharge);
    }

    public static C2S_ChargedTechnique decode(FriendlyByteBuf buf) {
        TechniqueId id = buf.m_130066_(TechniqueId.class);
        int chargeTicks = buf.m_130242_();
        double dx = buf.readDouble();
        double dy = buf.readDouble();
        double dz = buf.readDouble();
        boolean overcharge = buf.readBoolean();
        return new C2S_ChargedTechnique(id, chargeTicks, new Vec3(dx, dy, dz), overcharge);
    }

    public static void handle(C2S_ChargedTechnique msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sender = ctx.getSender();

        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }

        ctx.enqueueWork(() -> {
            sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((value) -> {
                IPlayerBreathData cap = value;

                // NONE exits before any charge state is read or consumed.
                if (msg.id == TechniqueId.NONE) return;

                int pendingCharge = Techniques.getPendingChargeTicks(sender.m_20148_());
                boolean chargeWasStarted = pendingCharge == -1; // -1 marks a started charge
                // Without a started charge nothing is consumed, cooled down or synced; the client
                // only receives a feedback message.
                if (!chargeWasStarted) {
                    KCNetwork.CHANNEL.sendTo(new S2C_TechniqueFeedback("Charge not started properly", 0),
                            sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                    return;
                }

                // Both limits come from the Rengoku config entries whatever technique id was sent.
                int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
                // Example: with a configured maximum of 40, a report of 41 ticks takes this
                // branch, while exactly 40 does not.
                boolean overcharged = msg.chargeTicks > maxCharge;
                if (overcharged) {
                    // Failed attempt to use charged technique: stop animation
                    KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                            new S2C_StopAnimation(sender.m_19879_(), S2C_StopAnimation.Cause.CANCEL));
                    Techniques.consumePendingChargeTicks(sender.m_20148_());
                    Techniques.discardPendingRengokuDragon(sender.m_20148_());

                    // Unlike the other branches, which clear control, this one places the player
                    // in one tick of stasis.
                    int stasisTicks = 1;
                    ControlApi.stasis(sender, stasisTicks);

                    // Apply cooldown to the technique even on failure.
                    cap.setCooldown(msg.id, 20 * 20); // 20s cooldown

                    // Apply extra Stamina penalty for overcharge.
                    var def = Techniques.get(msg.id);
                    if (def != null) {
                        float cost = def.staminaCost();

                        // Apply Flame breath stamina cost multiplier if applicable.
                        if (def.breath() == BreathType.FLAME) {
                            cost *= FlamePassiveSystem.getStaminaCostMultiplier(sender);
                        }

                        // The penalty is the scaled normal cost plus 20. For example, a Flame
                        // technique costing 30 with a multiplier of 0.8 drains 24 + 20 = 44
                        // stamina.
                        float penaltyStamina = cost + 20f;
                        cap.consumeStamina(penaltyStamina);
                    }

                    BreathSync.to(sender);
                    KCNetwork.CHANNEL.sendTo(new S2C_TechniqueFeedback("Overcharged! Technique failed.", 0), sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                    return;
                }

                int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                // This runs after the maximum check, so every value from the minimum to the
                // maximum inclusive falls through to a successful release.
                if (msg.chargeTicks < minCharge) {
                    KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                            new S2C_StopAnimation(sender.m_19879_(), S2C_StopAnimation.Cause.CANCEL));
                    Techniques.consumePendingChargeTicks(sender.m_20148_());
                    Techniques.discardPendingRengokuDragon(sender.m_20148_());
                    cap.setCooldown(msg.id, 5 * 20); // 5s cooldown if charge is too short
                    ControlApi.clear(sender);
                    BreathSync.to(sender);
                    KCNetwork.CHANNEL.sendTo(new S2C_TechniqueFeedback("Charge insufficient", 1), sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                    return;
                }

                // Successful use. Stop the charge animation and consume resources
                KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                        new S2C_StopAnimation(sender.m_19879_()));
                // Clear the pending charge marker now that we're using it
                Techniques.consumePendingChargeTicks(sender.m_20148_());
                // Store the actual charge ticks for use in the technique
                Techniques.setPendingChargeTicks(sender.m_20148_(), msg.chargeTicks);
                // Store the movement direction for techniques like Rengoku
                Techniques.setPendingMoveDirection(sender.m_20148_(), msg.moveDirection);
                ControlApi.clear(sender);

                // Consume Stamina for the charged technique.
                var def = Techniques.get(msg.id);
                // Stamina is spent before useCharged runs, and the failure path below does not
                // give it back.
                if (def != null) {
                    float cost = def.staminaCost();

                    // Apply Flame breath stamina cost multiplier if applicable.
                    if (def.breath() == BreathType.FLAME) {
                        cost *= FlamePassiveSystem.getStaminaCostMultiplier(sender);
                    }

                    cap.consumeStamina(cost);
                }

                // The charge ticks and direction are stored before this call and removed again
                // below if it returns false.
                boolean ok = Techniques.useCharged(sender, cap, msg.id);
                if (ok) {
                    BreathSync.to(sender);
                } else {
                    // Use failed. Clear the pending charge marker
                    Techniques.consumePendingChargeTicks(sender.m_20148_());
                    // Both stored values are removed on failure so they do not linger into a later
                    // release.
                    Techniques.consumePendingMoveDirection(sender.m_20148_());
                    // The reason is recomputed after the failed attempt only to choose the
                    // message. ON_COOLDOWN gets colour code 1 and every other reason gets 0.
                    // Reasons not listed fall back to "Cannot use".
                    Techniques.FailReason r = Techniques.checkUseCharged(sender, cap, msg.id);
                    int colorCode = (r == Techniques.FailReason.ON_COOLDOWN) ? 1 : 0;
                    String txt = switch (r) {
                        case WRONG_BREATH -> "Wrong breath";
                        case NOT_UNLOCKED -> "Technique not unlocked";
                        case ON_COOLDOWN -> "On cooldown";
                        case LEVEL_LOW -> "Level too low";
                        case NO_NICHIRIN -> "Nichirin required";
                        default -> "Cannot use";
                    };
                    KCNetwork.CHANNEL.sendTo(new S2C_TechniqueFeedback(txt, colorCode),
                            sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
