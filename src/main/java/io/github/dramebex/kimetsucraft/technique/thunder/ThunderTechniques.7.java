package io.github.dramebex.kimetsucraft.technique.thunder;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.combat.AttackContext;
import io.github.dramebex.kimetsucraft.combat.ICombatState;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.ThunderSwarmAfterimageEntity;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_ThunderSwarmConeVfx;
import io.github.dramebex.kimetsucraft.player.ThunderVariant;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.sound.TechniqueSoundDispatcher;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueAnimations;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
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
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderTechniques {
    private static final ResourceLocation THUNDER_SWARM_JUMP_ANIM =
            new ResourceLocation("kimetsucraft", "thunder/thunder_swarm_jump");
    private static final ResourceLocation THUNDER_SWARM_RECOVERY_ANIM =
            new ResourceLocation("kimetsucraft", "thunder/thunder_swarm_recovery");
    private static final Map<UUID, ThunderSwarmCast> ACTIVE_THUNDER_SWARM_CASTS = new ConcurrentHashMap<>();

    private static Vec3 snapToGroundIfClose(ServerLevel level, LivingEntity caster, Vec3 target, double maxDrop) {
        if (maxDrop <= 0.0) {
            return target;
        }
        Vec3 rayStart = target.m_82520_(0.0, 0.01, 0.0);
        Vec3 rayEnd = target.m_82520_(0.0, -maxDrop, 0.0);
        BlockHitResult groundHit = level.m_45547_(new ClipContext(rayStart, rayEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        if (groundHit.m_6662_() == HitResult.Type.MISS) {
            return target;
        }
        double groundY = groundHit.m_82450_().f_82480_;
        double drop = target.f_82480_ - groundY;
        if (drop < -1e-06
                || drop > maxDrop + 1e-06) {
            return target;
        }

        Vec3 snappedTarget = new Vec3(target.f_82479_, groundY, target.f_82481_);
        return isTeleportSpaceSafe(level, caster, snappedTarget) ? snappedTarget : target;
    }

    private static Vec3 normalizedDirection(Vec3 direction) {
        return direction.m_82556_() < 1e-08
                ? Vec3.f_82478_
                : direction.m_82541_();
    }

    private static void teleport(LivingEntity caster, Vec3 target) {
        if (caster instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(target.f_82479_, target.f_82480_, target.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } else {
            caster.m_6021_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
    }

    private static void markVelocityChanged(LivingEntity caster) {
        caster.f_19812_ = true;
        caster.f_19864_ = true;
    }

    private static void sixfoldDefensePriorityCallback(int closureDelay, ServerLevel level, ICombatState combat) {
        int defensePriority = TechniqueBalanceConfig.COMMON.thunderSixfoldDP.get();
        int configuredDuration = TechniqueBalanceConfig.COMMON.thunderSixfoldDPDurationTicks.get();
        int defenseDuration = Math.min(configuredDuration, closureDelay);
        if (defensePriority == 0 || defenseDuration <= 0) {
            return;
        }
        int now = level.m_7654_().m_129921_();
        combat.setPriorityShieldPriority(defensePriority);
        combat.setPriorityShieldExpiresTick(now + defenseDuration);
        combat.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    private static void honoikazuchiDefensePriorityCallback(ServerLevel level, ICombatState combat) {
        int defensePriority = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDP.get();
        int defenseDuration = TechniqueBalanceConfig.COMMON.thunderHonoikazuchiDPDurationTicks.get();
        if (defensePriority == 0 || defenseDuration <= 0) {
            return;
        }
        int now = level.m_7654_().m_129921_();
        combat.setPriorityShieldPriority(defensePriority);
        combat.setPriorityShieldExpiresTick(now + defenseDuration);
        combat.setAllowShieldBreak(GameplayConfig.COMMON.allowShieldBreak.get());
    }

    private static final class ZigzagPath {
        final List<Vec3> points = new ArrayList<>();
        final List<Vec3> standingCenters = new ArrayList<>();
        final List<Integer> legEnds = new ArrayList<>();

    }

    private static final class ThunderSwarmCast {
        private final LivingEntity caster;
        private final IBreathData breathData;
        private final ServerLevel level;
        private final DamageSource damageSource;
        private final float damage;
        private final int attackPriority;
        private final double impactRadius;
        private final double pullStrength;
        private int age;
        private int movementTick;
        private boolean launched;
        private boolean finished;
        private boolean coneStarted;
        private boolean previousNoGravity;
        private boolean refunded;
        private boolean afterimageOriginCaptured;
        private float afterimageBaseYaw;
        private Vec3 attackCenter = Vec3.f_82478_;
        private double launchY;
        private double maxYAfterLaunch;

        private ThunderSwarmCast(LivingEntity caster, IBreathData breathData, ServerLevel level, DamageSource damageSource,
                float damage, int attackPriority, double impactRadius, double pullStrength) {
            this.caster = caster;
            this.breathData = breathData;
            this.level = level;
            this.damageSource = damageSource;
            this.damage = damage;
            this.attackPriority = attackPriority;
            this.impactRadius = impactRadius;
            this.pullStrength = pullStrength;
        }

        private void tick() {
            if (finished) {
                return;
            }
            if (!isValid()) {
                finish();
                return;
            }

            if (!launched) {
                int timelineTick = age++;
                int afterimageIndex = thunderSwarmAfterimageIndexAtTick(timelineTick);
                if (afterimageIndex >= 0) {
                    spawnAfterimage(afterimageIndex);
                }
                if (shouldThunderSwarmLaunchAtTick(timelineTick)) {
                    launch();
                }
            } else if (!tickSlamMovement()) {
                return;
            }
            if (!finished) {
                ServerScheduler.schedule(1, this::tick);
            }
        }

        private boolean isValid() {
            return caster.m_6084_()
                    && caster.m_9236_() == level
                    && ACTIVE_THUNDER_SWARM_CASTS.get(caster.m_20148_()) == this;
        }

        private void launch() {
            launched = true;
            captureAfterimageOrigin();
            previousNoGravity = caster.m_20068_();
            launchY = caster.m_20186_();
            maxYAfterLaunch = launchY;
            movementTick = 0;
            caster.m_20242_(false);
            caster.m_20334_(0.0, 1.92, 0.0);
            caster.f_19789_ = 0.0F;
            caster.m_6858_(false);
            markVelocityChanged(caster);
            TechniqueSoundDispatcher.playOnEntity(level, caster, ModSounds.THUNDER_SWARM_JUMP, SoundSource.PLAYERS, 1.1f, 1f);
            TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_JUMP_ANIM, true);
        }

        private void spawnAfterimage(int index) {
            captureAfterimageOrigin();
            double speed = 1.2;
            float yaw = afterimageBaseYaw + index * 60.0f;
            Vec3 direction = thunderSwarmDirection(afterimageBaseYaw, index);
            Vec3 nominalSpawn = attackCenter.m_82549_(direction.m_82490_(1.0));

            ThunderSwarmAfterimageEntity afterimage = ModEntities.THUNDER_SWARM_AFTERIMAGE.get().m_20615_(level);
            if (afterimage == null) {
                return;
            }
            Vec3 spawn = findAfterimageSpawn(level, afterimage, nominalSpawn);
            if (spawn == null) {
                return;
            }
            afterimage.m_146884_(spawn);
            afterimage.configure(caster, attackCenter, direction, yaw, speed, 12.0,
                    pullStrength * 1.75, 12);
            float pitch = 0.88f + level.f_46441_.m_188501_() * 0.24000001f;
            float volume = 0.55f + level.f_46441_.m_188501_() * 0.25f;
            int soundDelay = level.f_46441_.m_188503_(2);
            if (soundDelay == 0) {
                playAfterimageSound(spawn, volume, pitch);
            } else {
                ServerScheduler.schedule(soundDelay,
                        () -> playAfterimageSound(spawn, volume, pitch));
            }

            level.m_7967_(afterimage);
        }

        private void playAfterimageSound(Vec3 spawn, float volume, float pitch) {
            if (caster.m_9236_() != level) {
                return;
            }

            level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                    ModSounds.THUNDER_SWARM_AFTERIMAGE.get(), SoundSource.PLAYERS, volume, pitch);
        }

        private void captureAfterimageOrigin() {
            if (afterimageOriginCaptured) {
                return;
            }

            // Per-afterimage targeting directions are fixed at the cast's starting yaw.
            afterimageOriginCaptured = true;
            attackCenter = caster.m_20182_();
            afterimageBaseYaw = caster.m_146908_();
        }

        private boolean tickSlamMovement() {
            movementTick++;
            maxYAfterLaunch = Math.max(maxYAfterLaunch, caster.m_20186_());
            caster.f_19789_ = 0.0F;
            caster.m_6858_(false);

            if (movementTick <= 21
                    && caster.f_19863_
                    && !caster.f_201939_) {
                refundCeilingCancellation();
                finish();
                return false;
            }

            if (shouldThunderSwarmCheckTakeoffAtMovementTick(movementTick)
                    && !hasThunderSwarmTakenOff(launchY, maxYAfterLaunch)) {
                applyFailedTakeoffCooldown();
                finish();
                return false;
            }

            if (movementTick == 21) {
                caster.m_20334_(0.0, -2.8, 0.0);
                markVelocityChanged(caster);
                startConeVfx();
                TechniqueSoundDispatcher.playLoopingOnEntity(level, caster, ModSounds.THUNDER_SWARM_DIVE_LOOP,
                        SoundSource.PLAYERS, 1.6f, 1f);
                return true;
            }

            if (movementTick > 21
                    && (caster.m_20096_() || caster.f_201939_)) {
                Vec3 groundSurface = findThunderSwarmGroundSurface(level, caster, 0.75);
                if (groundSurface != null
                        && Math.abs(caster.m_20186_() - groundSurface.f_82480_) <= 0.2) {
                    impact(groundSurface);
                    finishAfterImpact();
                    return false;
                }
            }

            int slamTick = movementTick - 21;
            if (slamTick >= 50) {
                impact(caster.m_20182_());
                finishAfterImpact();
                return false;
            }

            if (movementTick > 21) {
                AAAParticlesManager.spawnAt(level,
                        EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_particles", caster),
                        caster.m_20182_(), 1.0f);
            }
            return true;
        }

        private void impact(Vec3 impactCenter) {
            Vec3 impactPosition = impactCenter.m_82520_(0.0, 0.01, 0.0);
            level.m_6263_(null, impactCenter.f_82479_, impactCenter.f_82480_, impactCenter.f_82481_,
                    ModSounds.THUNDER_SWARM_IMPACT_BURST.get(), SoundSource.PLAYERS, 1.6f, 1f);
            for (int delay = 1; delay <= 2; delay++) {
                ServerScheduler.schedule(delay, () ->
                        AAAParticlesManager.spawnAt(level,
                                EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_particles", caster),
                                impactPosition, 1.0f));
            }
            ServerScheduler.schedule(3, () ->
                    AAAParticlesManager.spawnAt(level,
                            EffekseerEffects.Thunder.forCaster("thunder_swarm_cone_explosion", caster),
                            impactPosition, 1.0f));
            double radiusSqr = impactRadius * impactRadius;
            AttackContext.withPriority(attackPriority, () -> {
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(impactCenter, impactCenter).m_82400_(impactRadius), TechniqueHelpers.targetFilter(caster))) {
                    if (target.m_20182_().m_82557_(impactCenter) > radiusSqr) {
                        continue;
                    }
                    if (target.m_6469_(damageSource, damage)) {
                        ThunderMarkSystem.applyMark(caster, target,
                                TechniqueBalanceConfig.COMMON.thunderSwarmMarkAmount.get());
                    }
                }
            });
        }

        private void finish() {
            finish(false);
        }

        private void finishAfterImpact() {
            finish(true);
        }

        private void finish(boolean preserveLandingVfx) {
            if (finished) {
                return;
            }
            finished = true;
            boolean wasCurrentCast = ACTIVE_THUNDER_SWARM_CASTS.remove(caster.m_20148_(), this);
            if (preserveLandingVfx) {
                stopConeVfxAfterLanding();
            } else {
                stopConeVfx();
            }
            TechniqueSoundDispatcher.fadeOutOnEntity(level, caster, ModSounds.THUNDER_SWARM_DIVE_LOOP,
                    SoundSource.PLAYERS, 2);
            ControlApi.removeFlags(caster, EnumSet.of(ControlFlag.BLOCK_MOVE, ControlFlag.BLOCK_SKILLS));
            if (launched && caster.m_9236_() == level) {
                caster.m_20242_(previousNoGravity);
                caster.m_20256_(Vec3.f_82478_);
                caster.f_19789_ = 0.0F;
                markVelocityChanged(caster);
                if (preserveLandingVfx) {
                    TechniqueAnimations.playAnimation(caster, TechniqueId.THUNDER_SWARM, THUNDER_SWARM_RECOVERY_ANIM, true);
                } else {
                    TechniqueAnimations.stopAnimation(caster);
                }
            }
            if (wasCurrentCast) {
                Techniques.completeNpcExecution(caster, TechniqueId.THUNDER_SWARM);
            }
        }

        private void refundCeilingCancellation() {
            if (refunded) {
                return;
            }

            refunded = true;
            breathData.setCooldown(TechniqueId.THUNDER_SWARM, 0);
            if (breathData instanceof IPlayerBreathData playerData) {
                float refund = TechniqueBalanceConfig.COMMON.thunderSwarmStaminaCost.get().floatValue();
                playerData.setStamina(Math.min(playerData.getMaxStamina(), playerData.getStamina() + refund));
            }
            if (caster instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237113_("Thunder Swarm cancelled by the ceiling: stamina and cooldown refunded"), true);
                BreathSync.to(player);
            }
        }

        private void applyFailedTakeoffCooldown() {
            int fullCooldown = TechniqueBalanceConfig.COMMON.thunderSwarmCooldownTicks.get();
            breathData.setCooldown(TechniqueId.THUNDER_SWARM, thunderSwarmFailedTakeoffCooldown(fullCooldown));
            if (caster instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237113_("Thunder Swarm cancelled: failed to take off (half cooldown)"), true);
                BreathSync.to(player);
            }
        }

        private void startConeVfx() {
            coneStarted = true;
            sendConeVfx(S2C_ThunderSwarmConeVfx.start(caster.m_19879_(), ThunderVariant.of(caster)));
        }

        private void stopConeVfx() {
            if (!coneStarted) {
                return;
            }
            coneStarted = false;
            sendConeVfx(S2C_ThunderSwarmConeVfx.stop(caster.m_19879_()));
        }

        private void stopConeVfxAfterLanding() {
            if (!coneStarted) {
                return;
            }

            ServerScheduler.schedule(2, () -> {
                ThunderSwarmCast current = ACTIVE_THUNDER_SWARM_CASTS.get(caster.m_20148_());
                if (current != null && current != this && current.coneStarted) {
                    return;
                }

                stopConeVfx();
            });
        }

        private void sendConeVfx(S2C_ThunderSwarmConeVfx packet) {
            KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> caster), packet);
            if (caster instanceof ServerPlayer player) {
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }
}
