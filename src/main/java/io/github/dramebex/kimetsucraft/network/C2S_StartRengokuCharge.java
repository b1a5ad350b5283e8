package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlEffectsProvider;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.control.IControlEffects;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client requests the start of the Flame Rengoku charge.
 *
 * No payload is needed beyond the request itself — the server validates may-use
 * and, if everything passes, roots the player and kicks off the load anim +
 * flame_dragon spawn.
 */
public class C2S_StartRengokuCharge {

    /** Charge particle bursts fired during the charge window, one every 10 ticks. */
    private static final int CHARGE_EFFECT_COUNT    = 4;
    private static final int CHARGE_EFFECT_INTERVAL = 10;

    public static void encode(C2S_StartRengokuCharge msg, FriendlyByteBuf buf) {
        // no payload
    }

    public static C2S_StartRengokuCharge decode(FriendlyByteBuf buf) {
        return new C2S_StartRengokuCharge();
    }

    public static void handle(C2S_StartRengokuCharge msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) { ctx.setPacketHandled(true); return; }
        ctx.enqueueWork(() -> sender.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(held -> {
            IPlayerBreathData cap = (IPlayerBreathData) held;

            // Block-skills control effect, checked on the server.
            boolean blocked = sender.getCapability(ControlEffectsProvider.CAPABILITY).map(effects -> {
                IControlEffects ctrl = (IControlEffects) effects;
                return ctrl.getFlags().contains(ControlFlag.BLOCK_SKILLS)
                    && ctrl.isActive((int) sender.m_9236_().m_46467_());
            }).orElse(false);
            if (blocked) { sendResponse(sender, false, "Cannot use skills right now"); return; }

            Techniques.FailReason may = Techniques.checkUse(sender, cap, TechniqueId.FLAME_RENGOKU);
            if (may != Techniques.FailReason.NONE) {
                String reasonMsg = switch (may) {
                    case NOT_UNLOCKED -> "Technique not unlocked";
                    case WRONG_BREATH -> "Wrong breath";
                    case LEVEL_LOW    -> "Level too low";
                    case NO_STAMINA   -> "Not enough stamina";
                    case ON_COOLDOWN  -> "On cooldown";
                    case NO_NICHIRIN  -> "Nichirin required";
                    default           -> "Cannot use";
                };
                sendResponse(sender, false, reasonMsg);
                return;
            }

            // Server-authoritative root + silence for the full charge plus a small
            // outro buffer so the player can't cancel mid-cast.
            int chargeTicks = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
            int outroTicks  = 10;
            ControlApi.rootAndSilenceTicksSelf(sender, chargeTicks + outroTicks);

            // Mark the charge as pending; scheduled effects stop once this value changes.
            Techniques.setPendingChargeTicks(sender.m_20148_(), -1);

            // Start the load animation on base.
            TechniqueAnimations.playAnimation(sender, TechniqueId.FLAME_RENGOKU,
                new ResourceLocation("kimetsucraft", "flame/rengoku_load"));

            // Cast pre-phase: fire spawn sound + dragon spawn particle at the player,
            // before the flame-dragon entity takes over at +10t.
            ServerLevel spawnLv = sender.m_284548_();
            TechniqueSoundDispatcher.playOnEntity(spawnLv, sender,
                ModSounds.FLAME_RENGOKU_FIRE_SPAWN, SoundSource.PLAYERS, 1.5f, 1.0f);
            AAAParticlesManager.spawnOnEntity(spawnLv, "flame/rengoku_spawn_dragon", sender,
                net.minecraft.world.phys.Vec3.f_82478_, 1.0f, false);

            // flame_dragon spawns after 10 ticks (0.5 s) as a visual entity.
            ServerLevel lv = sender.m_284548_();
            ServerPlayer sref = sender;
            ServerScheduler.schedule(10, () -> {
                if (!sref.m_6084_()) return;
                if (Techniques.getPendingChargeTicks(sref.m_20148_()) != -1) return;
                // Flame dragon spawn sound, paired with the entity take-over at +10t.
                TechniqueSoundDispatcher.playOnEntity(lv, sref,
                    ModSounds.FLAME_RENGOKU_DRAGON_SPAWN, SoundSource.PLAYERS, 1.5f, 1.0f);
                GeckoVisualEntity dragon = new GeckoVisualEntity(ModEntities.GECKO_VISUAL.get(), lv);
                dragon.m_6034_(sref.m_20185_(), sref.m_20186_(), sref.m_20189_());
                dragon.m_146922_(sref.m_146908_());
                dragon.setVariant("flame_dragon");
                dragon.configure(chargeTicks + 200, true, true, sref);
                dragon.setLooping(false);
                dragon.setAnimationName("spawn");
                lv.m_7967_(dragon);
                Techniques.setPendingRengokuDragon(sref.m_20148_(), dragon);
            });
            BreathSync.to(sender);
            sendResponse(sender, true, "");

            // Spawn repeating charge particles; the first fires immediately, the rest
            // are scheduled. Server-side spawn so other players see the effect too.
            ServerPlayer playerRef = sender;
            java.util.UUID playerIdRef = sender.m_20148_();
            for (int i = 0; i < CHARGE_EFFECT_COUNT; i++) {
                int delay = i * CHARGE_EFFECT_INTERVAL;
                if (delay == 0) {
                    AAAParticlesManager.spawnOnEntity(lv, "flame/charge", playerRef,
                        net.minecraft.world.phys.Vec3.f_82478_, 1.0f, false);
                } else {
                    ServerScheduler.schedule(delay, () -> {
                        if (!playerRef.m_6084_()) return;
                        // Stop firing once the pending charge state has changed.
                        if (Techniques.getPendingChargeTicks(playerIdRef) != -1) return;
                        AAAParticlesManager.spawnOnEntity(lv, "flame/charge", playerRef,
                            net.minecraft.world.phys.Vec3.f_82478_, 1.0f, false);
                    });
                }
            }
        }));
        ctx.setPacketHandled(true);
    }

    private static void sendResponse(ServerPlayer sender, boolean ok, String reason) {
        KCNetwork.CHANNEL.sendTo(
            new S2C_RengokuChargeResponse(ok, reason),
            sender.f_8906_.f_9742_,
            NetworkDirection.PLAY_TO_CLIENT
        );
    }
}
