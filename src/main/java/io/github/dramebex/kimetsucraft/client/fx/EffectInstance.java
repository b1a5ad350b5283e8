/*
 * Describes one running effect: its type, what it follows, when it started and how long it lasts,
 * plus size curves and render settings. The five constructors differ only in which settings the
 * caller supplies; the rest get defaults such as white tint, brightness 1 and no spherical offset.
 * ClientEffectManager.clientTick calls isExpired to drop finished instances. normalizedTime turns
 * game time plus partial tick into a progress value from 0 to 1.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * ランタイムで1回の発動ごとに保持されるインスタンス。
 * 開始ワールドゲーム時刻・デュレーション・パラメータを保持し、正規化時間T∈[0..1]を算出します。
 */
public final class EffectInstance {
    public final EffectType type;
    public final EffectAnchor anchor;
    /**
     * World game time when the effect began; both timing methods measure elapsed time from this
     * value.
     */
    public final long startGameTime;
    /**
     * Lifetime in ticks. isExpired uses it as given, while normalizedTime treats values below 1 as
     * 1.
     */
    public final int durationTicks;
    public final ParamCurve scaleCurve;
    public final ParamCurve alphaCurve;
    public final ParamCurve spinDegPerTick;
    public final float baseSize;
    public final Vec3 offset; // アンカー原点からのオフセット
    /** fps の上書き指定。 */
    public final float fpsPerTickOverride;
    /** 向き（yaw）に対する追加の回転（deg）。 */
    public final float yawOffsetDeg;
    /** 向き（pitch）に対する追加の回転（deg）。 */
    public final float pitchOffsetDeg;
    /** プレイヤー球面オフセットを使用するか */
    public final boolean usePlayerSphericalOffset;
    /** プレイヤー中心からの距離 */
    public final float offsetDistance;
    /** プレイヤー中心に対する方位（yawに乗せるオフセット） */
    public final float offsetYawDeg;
    /** 追加のピッチ */
    public final float offsetPitchDeg;
    /** スプライトシートUを反転 */
    public final boolean flipU;
    /**
     * RGB only. Constructors that take a tint mask off the top byte; the others store 0xFFFFFF.
     */
    public final int tintColor;
    /**
     * Never negative when set from a tint constructor, because those clamp it at 0. Otherwise it
     * defaults to 1.
     */
    public final float brightness;
    public final boolean emissive;

    /**
     * Minimal form: no flip, no emission, white tint, brightness 1 and the spherical offset turned
     * off.
     */
    public EffectInstance(EffectType type,
                          EffectAnchor anchor,
                          long startGameTime,
                          int durationTicks,
                          ParamCurve scaleCurve,
                          ParamCurve alphaCurve,
                          ParamCurve spinDegPerTick,
                          float baseSize,
                          Vec3 offset,
                          float fpsPerTickOverride,
                          float yawOffsetDeg,
                          float pitchOffsetDeg) {
        this.type = type;
        this.anchor = anchor;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;
        this.scaleCurve = scaleCurve;
        this.alphaCurve = alphaCurve;
        this.spinDegPerTick = spinDegPerTick;
        this.baseSize = baseSize;
        // A null offset becomes the zero vector, so readers of offset need no null check. Every
        // constructor does the same.
        this.offset = (offset == null ? Vec3.f_82478_ : offset);
        this.fpsPerTickOverride = fpsPerTickOverride;
        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;
        this.usePlayerSphericalOffset = false;
        this.offsetDistance = 0f;
        this.offsetYawDeg = 0f;
        this.offsetPitchDeg = 0f;
        this.flipU = false;
        this.tintColor = 0xFFFFFF;
        this.brightness = 1.0f;
        this.emissive = false;
    }

    /**
     * Adds flipU and emissive; tint, brightness and spherical offset stay at their defaults.
     */
    public EffectInstance(EffectType type,
                          EffectAnchor anchor,
                          long startGameTime,
                          int durationTicks,
                          ParamCurve scaleCurve,
                          ParamCurve alphaCurve,
                          ParamCurve spinDegPerTick,
                          float baseSize,
                          Vec3 offset,
                          float fpsPerTickOverride,
                          float yawOffsetDeg,
                          float pitchOffsetDeg,
                          boolean flipU,
                          boolean emissive) {
        this.type = type;
        this.anchor = anchor;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;
        this.scaleCurve = scaleCurve;
        this.alphaCurve = alphaCurve;
        this.spinDegPerTick = spinDegPerTick;
        this.baseSize = baseSize;
        this.offset = (offset == null ? Vec3.f_82478_ : offset);
        this.fpsPerTickOverride = fpsPerTickOverride;
        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;
        this.usePlayerSphericalOffset = false;
        this.offsetDistance = 0f;
        this.offsetYawDeg = 0f;
        this.offsetPitchDeg = 0f;
        this.flipU = flipU;
        this.tintColor = 0xFFFFFF;
        this.brightness = 1.0f;
        this.emissive = emissive;
    }

    /**
     * Like the previous form, with a caller-chosen tint and brightness.
     */
    public EffectInstance(EffectType type,
                          EffectAnchor anchor,
                          long startGameTime,
                          int durationTicks,
                          ParamCurve scaleCurve,
                          ParamCurve alphaCurve,
                          ParamCurve spinDegPerTick,
                          float baseSize,
                          Vec3 offset,
                          float fpsPerTickOverride,
                          float yawOffsetDeg,
                          float pitchOffsetDeg,
                          boolean flipU,
                          int tintColor,
                          float brightness,
                          boolean emissive) {
        this.type = type;
        this.anchor = anchor;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;
        this.scaleCurve = scaleCurve;
        this.alphaCurve = alphaCurve;
        this.spinDegPerTick = spinDegPerTick;
        this.baseSize = baseSize;
        this.offset = (offset == null ? Vec3.f_82478_ : offset);
        this.fpsPerTickOverride = fpsPerTickOverride;
        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;
        this.usePlayerSphericalOffset = false;
        this.offsetDistance = 0f;
        this.offsetYawDeg = 0f;
        this.offsetPitchDeg = 0f;
        this.flipU = flipU;
        // Keeps only the low 24 bits. For example, 0x80FF8800 becomes 0xFF8800, dropping any alpha
        // byte.
        this.tintColor = tintColor & 0xFFFFFF;
        // Negative brightness is clamped to 0; values above 1 pass through unchanged.
        this.brightness = Math.max(0f, brightness);
        this.emissive = emissive;
    }

    /**
     * Turns on the spherical-offset settings (distance, yaw, pitch) alongside baseOffset, with the
     * default tint and brightness.
     */
    public EffectInstance(EffectType type,
                          EffectAnchor anchor,
                          long startGameTime,
                          int durationTicks,
                          ParamCurve scaleCurve,
                          ParamCurve alphaCurve,
                          ParamCurve spinDegPerTick,
                          float baseSize,
                          Vec3 baseOffset,
                          float fpsPerTickOverride,
                          float yawOffsetDeg,
                          float pitchOffsetDeg,
                          boolean usePlayerSphericalOffset,
                          float offsetDistance,
                          float offsetYawDeg,
                          float offsetPitchDeg,
                          boolean flipU,
                          boolean emissive) {
        this.type = type;
        this.anchor = anchor;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;
        this.scaleCurve = scaleCurve;
        this.alphaCurve = alphaCurve;
        this.spinDegPerTick = spinDegPerTick;
        this.baseSize = baseSize;
        this.offset = (baseOffset == null ? Vec3.f_82478_ : baseOffset);
        this.fpsPerTickOverride = fpsPerTickOverride;
        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;
        this.usePlayerSphericalOffset = usePlayerSphericalOffset;
        this.offsetDistance = offsetDistance;
        this.offsetYawDeg = offsetYawDeg;
        this.offsetPitchDeg = offsetPitchDeg;
        this.flipU = flipU;
        this.tintColor = 0xFFFFFF;
        this.brightness = 1.0f;
        this.emissive = emissive;
    }

    /**
     * Full form: every setting is supplied, with the same tint masking and brightness clamping as
     * the tint-only constructor.
     */
    public EffectInstance(EffectType type,
                          EffectAnchor anchor,
                          long startGameTime,
                          int durationTicks,
                          ParamCurve scaleCurve,
                          ParamCurve alphaCurve,
                          ParamCurve spinDegPerTick,
                          float baseSize,
                          Vec3 baseOffset,
                          float fpsPerTickOverride,
                          float yawOffsetDeg,
                          float pitchOffsetDeg,
                          boolean usePlayerSphericalOffset,
                          float offsetDistance,
                          float offsetYawDeg,
                          float offsetPitchDeg,
                          boolean flipU,
                          int tintColor,
                          float brightness,
                          boolean emissive) {
        this.type = type;
        this.anchor = anchor;
        this.startGameTime = startGameTime;
        this.durationTicks = durationTicks;
        this.scaleCurve = scaleCurve;
        this.alphaCurve = alphaCurve;
        this.spinDegPerTick = spinDegPerTick;
        this.baseSize = baseSize;
        this.offset = (baseOffset == null ? Vec3.f_82478_ : baseOffset);
        this.fpsPerTickOverride = fpsPerTickOverride;
        this.yawOffsetDeg = yawOffsetDeg;
        this.pitchOffsetDeg = pitchOffsetDeg;
        this.usePlayerSphericalOffset = usePlayerSphericalOffset;
        this.offsetDistance = offsetDistance;
        this.offsetYawDeg = offsetYawDeg;
        this.offsetPitchDeg = offsetPitchDeg;
        this.flipU = flipU;
        this.tintColor = tintColor & 0xFFFFFF;
        this.brightness = Math.max(0f, brightness);
        this.emissive = emissive;
    }

    /** gameTime と partialTick から正規化時間Tを計算（0..1にクランプ）。 */
    public float normalizedTime(long gameTime, float partialTick) {
        // Adding partialTick gives sub-tick progress. With start 100, duration 20, game time 110
        // and partial 0.5, the result is 10.5 / 20 = 0.525. Math.max(1, ...) avoids division by
        // zero when durationTicks is 0 or negative.
        float t = (float)((gameTime + partialTick) - startGameTime) / (float)Math.max(1, durationTicks);
        // Clamping gives 0 for times before the start and 1 for times past the end.
        return Mth.m_14036_(t, 0f, 1f);
    }

    /** gameTime 基準で期限切れか判定。 */
    public boolean isExpired(long gameTime) {
        // Expires on the tick where the elapsed time reaches the duration. With start 100 and
        // duration 20, it is expired from game time 120 on. A duration of 0 or less makes it
        // expire at its start tick.
        return (gameTime - startGameTime) >= durationTicks;
    }
}
