/*
 * Sends start-effect packets from the server to clients. Each entity method checks that the entity
 * is in a server level and takes the start tick from that level. It then builds an S2C_StartEffect
 * and sends it to players tracking the entity plus the entity itself. The position methods instead
 * loop over the level's players and send only to those within range. The overloads differ in which
 * render parameters the caller supplies; the rest are fixed values, always four leading 1f values
 * with the spherical offset switched off unless a spherical method is used.
 */
package io.github.dramebex.kimetsucraft.server;

import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_StartEffect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Effects — общий helper для запуска визуальных эффектов на клиентах
 * через KCNetwork.CHANNEL → S2C_StartEffect.
 */
public final class Effects {

    /** Высота над entity по умолчанию. */
    private static final float DEFAULT_ENTITY_Y_OFFSET = 1.4f;

    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private Effects() {}

    /** Запустить эффект на entity с стандартными параметрами. */
    public static void startOnEntity(Entity entity, ResourceLocation effectTypeId, int durationTicks, boolean followYaw) {
        // Returns without sending when the entity's level is not a ServerLevel, so a call from
        // client-side code does nothing.
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        // The start tick is taken from the server level at send time, so every receiving client
        // times the effect from the same server moment.
        long start = sl.m_46467_();
        S2C_StartEffect msg = new S2C_StartEffect(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks);
        // TRACKING_ENTITY_AND_SELF reaches players that currently track the entity and, when the
        // entity is a player, that player too; players out of tracking range get nothing.
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /**
     * Запустить на entity с явным размером, offset'ами и поворотом.
     * Все остальные аспекты — по умолчанию.
     */
    public static void startOnEntity(Entity entity, ResourceLocation effectTypeId, int durationTicks, boolean followYaw,
                                      int ticksPerFrame, double offX, double offY, double offZ,
                                      float baseSize, float yawOffsetDeg, float pitchOffsetDeg) {
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        long start = sl.m_46467_();
        // Fixes spin at 0 and the axis at Y, narrows the double offsets to float, and passes false
        // with three zero values so no spherical offset is applied.
        S2C_StartEffect msg = S2C_StartEffect.entityWithParams(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks,
            1f, 1f, 1f, 1f, 0f, baseSize,
            S2C_StartEffect.Axis.Y,
            (float) offX, (float) offY, (float) offZ,
            ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
            false, 0f, 0f, 0f);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /**
     * То же + явные {@code flipU} (mirror UV текстуры по U) и {@code emissive}.
     */
    public static void startOnEntity(Entity entity, ResourceLocation effectTypeId, int durationTicks, boolean followYaw,
                                      int ticksPerFrame, double offX, double offY, double offZ,
                                      float baseSize, float yawOffsetDeg, float pitchOffsetDeg,
                                      boolean flipU, boolean emissive) {
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        long start = sl.m_46467_();
        // Same as the previous overload, with flipU and emissive appended instead of left to the
        // shorter entityWithParams form.
        S2C_StartEffect msg = S2C_StartEffect.entityWithParams(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks,
            1f, 1f, 1f, 1f, 0f, baseSize,
            S2C_StartEffect.Axis.Y,
            (float) offX, (float) offY, (float) offZ,
            ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
            false, 0f, 0f, 0f,
            flipU, emissive);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /**
     * Полный набор: flipU, spinDegPerTick (постоянное вращение вокруг оси Y), emissive.
     */
    public static void startOnEntity(Entity entity, ResourceLocation effectTypeId, int durationTicks, boolean followYaw,
                                      int ticksPerFrame, double offX, double offY, double offZ,
                                      float baseSize, float yawOffsetDeg, float pitchOffsetDeg,
                                      float spinDegPerTick, boolean flipU, boolean emissive) {
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        long start = sl.m_46467_();
        // Differs from the flipU/emissive overload only in passing spinDegPerTick in the slot the
        // other overloads fill with 0f.
        S2C_StartEffect msg = S2C_StartEffect.entityWithParams(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks,
            1f, 1f, 1f, 1f, spinDegPerTick, baseSize,
            S2C_StartEffect.Axis.Y,
            (float) offX, (float) offY, (float) offZ,
            ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
            false, 0f, 0f, 0f,
            flipU, emissive);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /**
     * SPHERICAL вариант с вращением вокруг заданной оси {@code axis} со скоростью
     * spinDegPerTick и явными базовыми offset'ами.
     */
    public static void startOnEntitySphericalSpinAxis(Entity entity, ResourceLocation effectTypeId, int durationTicks,
                                                       boolean followYaw, int ticksPerFrame,
                                                       float baseSize, float localYawDeg, float localPitchDeg,
                                                       float offsetDistance, float offsetYawDeg, float offsetPitchDeg,
                                                       float spinDegPerTick, S2C_StartEffect.Axis axis,
                                                       float baseOffsetX, float baseOffsetY, float baseOffsetZ,
                                                       boolean flipU, boolean emissive) {
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        long start = sl.m_46467_();
        // The only entity method where the caller picks the axis and base offsets. It passes true
        // so offsetDistance, offsetYawDeg and offsetPitchDeg are applied as a spherical shift.
        S2C_StartEffect msg = S2C_StartEffect.entityWithParams(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks,
            1f, 1f, 1f, 1f, spinDegPerTick, baseSize,
            axis, baseOffsetX, baseOffsetY, baseOffsetZ,
            ticksPerFrame, localYawDeg, localPitchDeg,
            true, offsetDistance, offsetYawDeg, offsetPitchDeg,
            flipU, emissive);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /** Запустить эффект в позиции для всех игроков в радиусе. */
    public static void startAtPosition(ServerLevel level, Vec3 pos, ResourceLocation effectTypeId, int durationTicks, double range) {
        // Built once and reused for every recipient, so all players in range get the same start
        // tick and parameters.
        long start = level.m_46467_();
        S2C_StartEffect msg = new S2C_StartEffect(effectTypeId, pos, start, durationTicks);
        for (ServerPlayer sp : level.m_6907_()) {
            // Compares squared distance with range squared, which avoids a square root. For
            // example, range 16 gives 256, so a player 10 blocks away (100) receives it and one 20
            // blocks away (400) does not. A negative range behaves like its absolute value, and 0
            // only reaches a player standing exactly at pos.
            if (sp.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) <= range * range) {
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
            }
        }
    }

    /** То же с кастомным размером и offset'ами. Ось Y, без вращения. */
    public static void startAtPosition(ServerLevel level, Vec3 pos, ResourceLocation effectTypeId, int durationTicks,
                                        double range, int ticksPerFrame, double offX, double offY, double offZ,
                                        float baseSize, float yawOffsetDeg, float pitchOffsetDeg) {
        long start = level.m_46467_();
        // Same fixed values as the matching entity overload: spin 0, Y axis, double offsets
        // narrowed to float, spherical offset off.
        S2C_StartEffect msg = S2C_StartEffect.positionWithParams(
            effectTypeId, pos, start, durationTicks,
            1f, 1f, 1f, 1f, 0f, baseSize,
            S2C_StartEffect.Axis.Y,
            (float) offX, (float) offY, (float) offZ,
            ticksPerFrame, yawOffsetDeg, pitchOffsetDeg,
            false, 0f, 0f, 0f);
        for (ServerPlayer sp : level.m_6907_()) {
            if (sp.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) <= range * range) {
                KCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), msg);
            }
        }
    }

    /**
     * SPHERICAL ориентация на entity с flipU/emissive. Базовый offset —
     * (0, DEFAULT_ENTITY_Y_OFFSET, 0); localYawDeg/localPitchDeg — поворот кадра,
     * offsetDistance/offsetYawDeg/offsetPitchDeg — сферический сдвиг.
     */
    public static void startOnEntitySpherical(Entity entity, ResourceLocation effectTypeId, int durationTicks,
                                               boolean followYaw, int ticksPerFrame,
                                               float baseSize, float localYawDeg, float localPitchDeg,
                                               float offsetDistance, float offsetYawDeg, float offsetPitchDeg,
                                               boolean flipU, boolean emissive) {
        // Unlike startOnEntitySphericalSpinAxis, the axis is fixed to Y, spin is 0 and the base
        // offset is always (0, DEFAULT_ENTITY_Y_OFFSET, 0), i.e. 1.4 above the entity's origin.
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        long start = sl.m_46467_();
        S2C_StartEffect msg = S2C_StartEffect.entityWithParams(
            effectTypeId, entity.m_19879_(), followYaw, start, durationTicks,
            1f, 1f, 1f, 1f, 0f, baseSize,
            S2C_StartEffect.Axis.Y, 0f, DEFAULT_ENTITY_Y_OFFSET, 0f,
            ticksPerFrame, localYawDeg, localPitchDeg,
            true, offsetDistance, offsetYawDeg, offsetPitchDeg,
            flipU, emissive);
        KCNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }
}
