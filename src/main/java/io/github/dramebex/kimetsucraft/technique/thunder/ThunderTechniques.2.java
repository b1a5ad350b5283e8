package io.github.dramebex.kimetsucraft.technique.thunder;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.HitboxUtil;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {

    private static final ResourceLocation RUMBLE_ANIM = new ResourceLocation("kimetsucraft", "thunder/rumble_and_flash");
    private static final ResourceLocation RICE_SPIRIT_ANIM = new ResourceLocation("kimetsucraft", "thunder/rice_spirit");
    private static final ResourceLocation THUNDER_SWARM_LOAD_ANIM = new ResourceLocation("kimetsucraft", "thunder/thunder_swarm_load");
    private static final Map<UUID, ThunderSwarmCast> ACTIVE_THUNDER_SWARM_CASTS = new ConcurrentHashMap<>();

    private static void castRiceSpirit(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) return;
        int hitCount = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitCount.get();
        int hitIntervalTicks = TechniqueBalanceConfig.COMMON.thunderRiceSpiritHitIntervalTicks.get();
        int windupTicks = TechniqueBalanceConfig.COMMON.thunderRiceSpiritWindupTicks.get();
        int ap = TechniqueBalanceConfig.COMMON.thunderRiceSpiritAP.get();
        int markCost = TechniqueBalanceConfig.COMMON.thunderRiceSpiritMarkCost.get();
        double radius = TechniqueBalanceConfig.COMMON.thunderRiceSpiritRadius.get();
        double halfAngle = Math.toRadians(TechniqueBalanceConfig.COMMON.thunderRiceSpiritHalfAngleDeg.get());
        float baseDamage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderRiceSpiritDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderRiceSpiritDamagePerLevel.get(), cap);
        DamageSource source = TechniqueHelpers.techniqueDamageSource(caster, level);
        Map<UUID, Float> damageMultiplierByTarget = new HashMap<>();
        boolean[] refundedOnThirdMark = {false};
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_RICE_SPIRIT, RICE_SPIRIT_ANIM);
        if (caster instanceof BaseSlayerNpcEntity npc) {
            continueRiceSpiritApproach(level, npc, npc.m_5448_(), 10);
        }
        int riceSpiritVfxDelay = Math.max(0, windupTicks - 4);
        Runnable riceSpiritVfx = () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            AAAParticlesManager.spawnOnEntity(level, EffekseerEffects.Thunder.forCaster("rice_spirit_codex", caster), caster, Vec3.f_82478_, 1.0f, true);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RICE_SPIRIT, SoundSource.PLAYERS, 1.4f, 1.0f);
        };
        if (riceSpiritVfxDelay == 0) {
            riceSpiritVfx.run();
        } else {
            ServerScheduler.schedule(riceSpiritVfxDelay, riceSpiritVfx);
        }
        for (int i = 0; i < hitCount; i++) {
            int delay = windupTicks + i * hitIntervalTicks;
            ServerScheduler.schedule(delay, () -> {
                if (!caster.m_6084_() || caster.m_9236_() != level) return;
                AttackContext.withPriority(ap, () -> {
                    for (LivingEntity target : HitboxUtil.findLivingInFrontArc(level, caster.m_20182_(),
                            caster.m_20154_(), radius, halfAngle, TechniqueHelpers.targetFilter(caster))) {
                        UUID targetId = target.m_20148_();
                        Float damageMultiplier = damageMultiplierByTarget.get(targetId);
                        // Marks are only consumed on the first hit that connects with each target
                        boolean firstConnectedHit = damageMultiplier == null;
                        if (firstConnectedHit) {
                            damageMultiplier = ThunderMarkSystem.eligibleDamageMultiplier(
                                    ThunderMarkSystem.getMarkLevel(target), markCost);
                        }
                        target.f_19802_ = 0;
                        if (target.m_6469_(source, baseDamage * damageMultiplier) && firstConnectedHit) {
                            int removed = ThunderMarkSystem.consumeMarks(caster, target, markCost);
                            damageMultiplierByTarget.put(targetId, ThunderMarkSystem.eligibleDamageMultiplier(removed, markCost));
                            if (!refundedOnThirdMark[0] && shouldRefreshRiceSpiritCooldown(removed,
                                    TechniqueBalanceConfig.COMMON.thunderMarkMaxLevel.get())) {
                                refundedOnThirdMark[0] = true;
                                cap.setCooldown(TechniqueId.THUNDER_RICE_SPIRIT, 0);
                                if (caster instanceof ServerPlayer approachPlayer) BreathSync.to(approachPlayer);
                            }
                        }
                    }
                });
            });
        }
    }

    private static void continueRiceSpiritApproach(ServerLevel level, BaseSlayerNpcEntity npc,
            LivingEntity target, int remainingTicks) {
        if (remainingTicks <= 0
                || !npc.m_6084_() || npc.m_9236_() != level
                || target == null || !target.m_6084_() || target.m_9236_() != level) {
            return;
        }
        Vec3 toTarget = new Vec3(target.m_20185_() - npc.m_20185_(),
                0.0, target.m_20189_() - npc.m_20189_());
        double distanceSq = toTarget.m_82556_();
        double closeEnough = 1.4;
        if (distanceSq > closeEnough * closeEnough) {
            Vec3 vel = npc.m_20184_();
            Vec3 horizontal = new Vec3(vel.f_82479_, 0.0, vel.f_82481_)
                    .m_82549_(toTarget.m_82541_().m_82490_(0.025));
            // Cap horizontal approach speed at 0.18
            if (horizontal.m_82556_() > 0.0324) {
                horizontal = horizontal.m_82541_().m_82490_(0.18);
            }
            npc.m_20334_(horizontal.f_82479_, vel.f_82480_, horizontal.f_82481_);
            markVelocityChanged(npc);
        }
        ServerScheduler.schedule(1, () ->
                continueRiceSpiritApproach(level, npc, target, remainingTicks - 1));
    }

    private static void castThunderSwarm(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) {
            Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SWARM);
            return;
        }
        Techniques.extendNpcExecutionTimeout(caster, TechniqueId.THUNDER_SWARM, 131);
        int ap = TechniqueBalanceConfig.COMMON.thunderSwarmAP.get();
        double radius = TechniqueBalanceConfig.COMMON.thunderSwarmRadius.get();
        double pushStrength = TechniqueBalanceConfig.COMMON.thunderSwarmPushStrength.get();
        float damage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderSwarmDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderSwarmDamagePerLevel.get(), cap);
        DamageSource source = TechniqueHelpers.techniqueDamageSource(caster, level);
        ThunderSwarmCast previous = ACTIVE_THUNDER_SWARM_CASTS.remove(caster.m_20148_());
        if (previous != null) previous.finish();
        ThunderSwarmCast swarmCast = new ThunderSwarmCast(caster, cap, level, source, damage, ap, radius, pushStrength);
        ACTIVE_THUNDER_SWARM_CASTS.put(caster.m_20148_(), swarmCast);
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_LOAD_ANIM);
        int controlTicks = 91;
        Techniques.registerNpcOwnedSkillLock(caster, TechniqueId.THUNDER_SWARM, controlTicks);
        ControlApi.rootAndSilenceTicksSelf(caster, controlTicks);
        swarmCast.tick();
    }

    private static Vec3 findThunderSwarmGroundSurface(ServerLevel level,
            LivingEntity caster, double downSearch) {
        AABB box = caster.m_20191_();
        double inset = Math.min(0.05, Math.min(box.m_82362_(), box.m_82385_()) * 0.25);
        double[] xSamples = { caster.m_20185_(), box.f_82288_ + inset, box.f_82291_ - inset };
        double[] zSamples = { caster.m_20189_(), box.f_82290_ + inset, box.f_82293_ - inset };
        double feetY = caster.m_20186_();
        double topY = feetY + 0.2;
        double bottomY = feetY - Math.max(0.0, downSearch);
        double bestY = Double.NaN;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (double x : xSamples) {
            for (double z : zSamples) {
                BlockHitResult hit = level.m_45547_(new ClipContext(
                        new Vec3(x, topY, z), new Vec3(x, bottomY, z),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (hit.m_6662_() == HitResult.Type.MISS) continue;
                double groundY = hit.m_82450_().f_82480_;
                if (groundY <= feetY + 0.2) {
                    double distance = Math.abs(feetY - groundY);
                    if (distance < bestDistance || (distance == bestDistance && groundY > bestY)) {
                        bestY = groundY;
                        bestDistance = distance;
                    }
                }
            }
        }
        if (!Double.isFinite(bestY)) return null;
        return new Vec3(caster.m_20185_(), bestY, caster.m_20189_());
    }

    private static Vec3 findAfterimageSpawn(ServerLevel level,
            ThunderSwarmAfterimageEntity afterimage, Vec3 groundSpawn) {
        double[] candidateYOffsets = { 0.0, 0.5, 1.0, 1.25, 0.25, 0.75, -0.5, -1.0, -1.5 };
        for (double yOffset : candidateYOffsets) {
            afterimage.m_146884_(groundSpawn.m_82520_(0.0, yOffset, 0.0));
            if (!level.m_45756_(afterimage, afterimage.m_20191_())) continue;
            if (level.m_45756_(afterimage, afterimage.m_20191_().m_82386_(0.0, -0.08, 0.0))) continue;
            return afterimage.m_20182_();
        }
        return null;
    }

    static Vec3 thunderSwarmDirection(float casterYRot, int index) {
        double radians = Math.toRadians(casterYRot + index * 60.0);
        return new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    static int thunderSwarmAfterimageIndexAtTick(int tick) {
        int firstTick = 4;
        int spawnInterval = 2;
        int offset = tick - firstTick;
        if (offset < 0 || offset % spawnInterval != 0) return -1;
        int index = offset / spawnInterval;
        return index >= 0 && index < 6 ? index : -1;
    }

    static boolean shouldThunderSwarmLaunchAtTick(int tick) {
        return tick == 18;
    }

    static boolean shouldThunderSwarmCheckTakeoffAtMovementTick(int movementTick) {
        return movementTick == 20;
    }

    static boolean hasThunderSwarmTakenOff(double startY, double currentY) {
        return currentY - startY >= 0.25;
    }

    static int thunderSwarmFailedTakeoffCooldown(int taikenCooldownTicks) {
        if (taikenCooldownTicks <= 0) return 0;
        return Math.max(1, (taikenCooldownTicks + 1) / 2);
    }

    private static void castRumbleAndFlash(LivingEntity caster, IBreathData cap) {
        if (!(caster.m_9236_() instanceof ServerLevel level) || !caster.m_6084_()) return;
        double maxRange = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashMaxRange.get();
        Vec3[] impactPoint = {resolveRumbleRayImpact(level, caster, maxRange)};
        LivingEntity npcAimTarget = caster instanceof BaseSlayerNpcEntity npc ? npc.m_5448_() : null;
        TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_RUMBLE_AND_FLASH, RUMBLE_ANIM);
        TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_LEAP, SoundSource.PLAYERS, 1.3f, 1.0f);

        int ap = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashAP.get();
        double impactRadius = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashImpactRadius.get();
        double jumpRadius = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpRadius.get();
        int jumpIntervalTicks = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpIntervalTicks.get();
        float baseDamage = TechniqueHelpers.calculateTechniqueDamage((float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashDamage.get(),
                (float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashDamagePerLevel.get(), cap);
        float jumpDamage = baseDamage * (float) (double) TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashJumpDamageFactor.get();
        int strikeDelay = TechniqueBalanceConfig.COMMON.thunderRumbleAndFlashStrikeDelayTicks.get();
        int slashDelay = rumbleSlashDelayTicks(strikeDelay);
        int fallHitDelay = rumbleStrikeDelayTicks(strikeDelay);
        if (npcAimTarget != null && npcAimTarget.m_6084_()) {
            int aimFreezeDelay = rumbleNpcAimLockDelayTicks(fallHitDelay);
            Runnable lockNpcAim = () -> impactPoint[0] = resolveNpcRumbleImpactPoint(
                    caster, npcAimTarget, maxRange, impactPoint[0]);
            if (aimFreezeDelay == 0) {
                lockNpcAim.run();
            } else {
                ServerScheduler.schedule(aimFreezeDelay, lockNpcAim);
            }
        }
        ServerScheduler.schedule(slashDelay, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            AAAParticlesManager.spawnOnEntity(level,
                    EffekseerEffects.Thunder.forCaster("rumble_slash", caster),
                    caster, Vec3.f_82478_, 1.0f, false);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_SLASH, SoundSource.PLAYERS, 1.3f, 1.0f);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_RUMBLE_SLASH_IMPACT, SoundSource.PLAYERS, 1.1f, 1.0f);
        });
        ServerScheduler.schedule(fallHitDelay, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            Vec3 landing = impactPoint[0];
            AAAParticlesManager.spawnAt(level,
                    EffekseerEffects.Thunder.forCaster("rumble_fall", caster),
                    landing, 1.0f);
            level.m_6263_(null, landing.f_82479_, landing.f_82480_, landing.f_82481_,
                    ModSounds.THUNDER_RUMBLE_STRIKE.get(),
                    SoundSource.PLAYERS, 1.8f, 1.0f);
            LivingEntity first = findNearestChainTarget(level, caster, landing, impactRadius, Set.of(), false);
            if (first == null) return;
            AttackContext.withPriority(ap, () -> {
                if (!first.m_6469_(TechniqueHelpers.techniqueDamageSource(caster, level), baseDamage)) return;
                ThunderMarkSystem.applyMark(caster, first);
                Set<UUID> visited = new HashSet<>();
                visited.add(first.m_20148_());
                scheduleChainJump(level, caster, first.m_20182_(), jumpRadius, jumpIntervalTicks, ap, jumpDamage, visited);
            });
        });
    }

    private static void scheduleChainJump(ServerLevel level, LivingEntity caster, Vec3 from,
                                          double radius, int intervalTicks, int ap, float damage, Set<UUID> visited) {
        ServerScheduler.schedule(intervalTicks, () -> {
            if (!caster.m_6084_() || caster.m_9236_() != level) return;
            LivingEntity target = findNearestChainTarget(level, caster, from, radius, visited, true);
            if (target == null) return;
            spawnChainJumpVfx(level, caster, from, target.m_20182_());
            TechniqueSoundDispatcher.playOnEntity(level, target, ModSounds.THUNDER_RUMBLE_CHAIN, SoundSource.PLAYERS, 1.0f, 1.0f);
            visited.add(target.m_20148_());
            ServerScheduler.schedule(2, () -> {
                if (!caster.m_6084_() || caster.m_9236_() != level) return;
                if (!target.m_6084_() || target.m_9236_() != level) return;
                AttackContext.withPriority(ap, () -> {
                    if (!target.m_6469_(TechniqueHelpers.techniqueDamageSource(caster, level), damage)) return;
                    AAAParticlesManager.spawnOnEntity(level,
                            EffekseerEffects.Thunder.forCaster("electric_hit", caster),
                            target, Vec3.f_82478_, 1.0f, false);
                    ThunderMarkSystem.applyMark(caster, target);
                    scheduleChainJump(level, caster, target.m_20182_(), radius, intervalTicks, ap, damage, visited);
                });
            });
        });
    }

    private static void spawnChainJumpVfx(ServerLevel level, LivingEntity caster, Vec3 from, Vec3 to) {
        Vec3 start = from.m_82520_(0.0, 1.0, 0.0);
        Vec3 end = to.m_82520_(0.0, 1.0, 0.0);
        Vec3 delta = end.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.0001) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.asin(delta.f_82480_ / distance));
        AAAParticlesManager.spawnAt(level,
                EffekseerEffects.Thunder.forCaster("rumble_chain", caster),
                start, (float) (distance / 6.0), pitch, yaw, 0.0f);
    }
}
