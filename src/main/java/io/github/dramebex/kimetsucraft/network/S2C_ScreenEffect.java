/*
 * Carries one screen-effect command from server to client as an effect kind plus a float list, an
 * int list and a string, whose meaning depends on the kind. Static factories pack each kind's
 * arguments into fixed array positions. encode writes the kind, then each array with a length
 * prefix, then the string, and decode reads them back in the same order. On the client only,
 * handleClient unpacks the slots by position, fills a default into any missing slot, and passes
 * the result to the ScreenEffectManager singleton or to the ScreenEffects helpers.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffects;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraShakeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraTiltEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.FOVPulseEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.ImpactFreezeEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ChromaticAberrationEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ColorTintEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.FlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.RadialBlurEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ScreenSlashEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.SpeedLinesEffect;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.VignetteEffect;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * スクリーンエフェクトパケット
 * サーバーからクライアントへスクリーンエフェクトを送信
 */
public class S2C_ScreenEffect {

    /**
     * Chooses which case in handleClient runs, and so how the three parameter slots are read.
     */
    private final EffectType type;
    /**
     * Positional float arguments. The constructor never leaves this null, so handlers test only
     * the length before indexing.
     */
    private final float[] floatParams;
    /**
     * Positional int arguments holding colors, counts, enum ordinals and booleans sent as 1 or 0.
     * The constructor never leaves this null.
     */
    private final int[] intParams;
    /**
     * Read only by the SHADER_ON case. An empty string there means no shader is loaded.
     */
    private final String stringParam;

    /**
     * エフェクト種類
     */
    public enum EffectType {
        /**
         * Every constant has a factory method below and a case in handleClient, so a new kind
         * needs both of these plus its slot layout kept in step.
         */
        SHAKE,              // 画面揺れ
        FOV_PULSE,          // FOVパルス
        TILT,               // カメラ傾斜
        VIGNETTE,           // ビネット
        FLASH,              // フラッシュ
        COLOR_TINT,         // 色味調整
        SHADER_ON,          // シェーダー適用
        SHADER_OFF,         // シェーダー解除
        CLEAR_ALL,          // 全エフェクトクリア
        CHROMATIC_ABERRATION, // 色収差
        SPEED_LINES,        // スピードライン
        SCREEN_SLASH,       // 画面斬撃
        RADIAL_BLUR,        // ラジアルブラー
        /**
         * TRAUMA and TRAUMA_CLEAR go to static ScreenEffects calls rather than adding an effect to
         * the manager.
         */
        TRAUMA,             // トラウマ
        TRAUMA_CLEAR,       // トラウマクリア
        /**
         * The frame count for this kind travels in a float slot and is truncated to an int on the
         * client.
         */
        IMPACT_FREEZE,      // インパクトフリーズ
        // コンボ用エフェクト
        COMBO_CRITICAL,     // クリティカルヒット
        /**
         * The combo kinds carry only a color in int slot 0, and each one maps to a single
         * ScreenEffects helper.
         */
        COMBO_TECHNIQUE,    // 技発動
        COMBO_FINISHER,     // フィニッシャー攻撃
        COMBO_DASH,         // ダッシュ
        COMBO_PARRY,        // パリィ
        COMBO_SWORD         // 剣技
    }

    /**
     * Null arrays and a null string are replaced with empty ones, so encode can always write
     * lengths and handleClient needs no null checks. The type is stored as given.
     */
    public S2C_ScreenEffect(EffectType type, float[] floatParams, int[] intParams, String stringParam) {
        this.type = type;
        this.floatParams = floatParams != null ? floatParams : new float[0];
        this.intParams = intParams != null ? intParams : new int[0];
        this.stringParam = stringParam != null ? stringParam : "";
    }

    /**
     * The write order here is type, float count, floats, int count, ints, string, and decode
     * depends on exactly this order.
     */
    public static void encode(S2C_ScreenEffect msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.type);

        // The length prefix lets decode size its array. An empty array writes only a count of
        // zero, and then no floats follow.
        buf.m_130130_(msg.floatParams.length);
        for (float f : msg.floatParams) {
            buf.writeFloat(f);
        }

        buf.m_130130_(msg.intParams.length);
        for (int i : msg.intParams) {
            // Int values use the same buffer call as the two counts, not a fixed-width write, and
            // decode reads them with the call it uses for counts.
            buf.m_130130_(i);
        }

        // The string is written last, and is empty when no string was given.
        buf.m_130070_(msg.stringParam);
    }

    /**
     * Reads the fields in the same order encode wrote them. Any change to one side that is not
     * mirrored on the other misaligns every field after it.
     */
    public static S2C_ScreenEffect decode(FriendlyByteBuf buf) {
        EffectType type = buf.m_130066_(EffectType.class);

        int floatCount = buf.m_130242_();
        // The array is sized from the received count, so its length equals the number of values
        // the sender packed.
        float[] floats = new float[floatCount];
        for (int i = 0; i < floatCount; i++) {
            floats[i] = buf.readFloat();
        }

        int intCount = buf.m_130242_();
        int[] ints = new int[intCount];
        for (int i = 0; i < intCount; i++) {
            ints[i] = buf.m_130242_();
        }

        String str = buf.m_130277_();

        // The arrays and the string built here are never null, so the constructor keeps them
        // unchanged.
        return new S2C_ScreenEffect(type, floats, ints, str);
    }

    /**
     * enqueueWork defers the effect to the context's work queue, and DistExecutor runs
     * handleClient only on the client dist, so the client-side effect classes are reached only
     * there.
     */
    public static void handle(S2C_ScreenEffect msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> handleClient(msg));
        });
        // The packet is marked handled straight away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Each case reads its slots by position and uses a fixed default for any slot the array is too
     * short to hold. For example, shake(8f, 1f) sends floats {8, 1, 20} and ints {1}, while a
     * SHAKE packet with empty arrays gives intensity 5, duration 0.5, frequency 20 and decay on.
     */
    private static void handleClient(S2C_ScreenEffect msg) {
        ScreenEffectManager mgr = ScreenEffectManager.getInstance();

        switch (msg.type) {
            case SHAKE:
                float intensity = msg.floatParams.length > 0 ? msg.floatParams[0] : 5.0f;
                float duration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.5f;
                float frequency = msg.floatParams.length > 2 ? msg.floatParams[2] : 20f;
                // Decay is on when the int slot is missing or nonzero, so only an explicit 0 turns
                // it off.
                boolean decay = msg.intParams.length == 0 || msg.intParams[0] != 0;
                mgr.addEffect(new CameraShakeEffect(intensity, duration, frequency, decay));
                break;

            case FOV_PULSE:
                float fovDelta = msg.floatParams.length > 0 ? msg.floatParams[0] : 15.0f;
                float fovDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.5f;
                mgr.addEffect(new FOVPulseEffect(fovDelta, fovDuration));
                break;

            case TILT:
                float tiltAmount = msg.floatParams.length > 0 ? msg.floatParams[0] : 10.0f;
                float tiltDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.3f;
                mgr.addEffect(new CameraTiltEffect(tiltAmount, tiltDuration));
                break;

            case VIGNETTE:
                // The color comes from int slot 0, while float slots 0 and 1 hold alpha and
                // duration, matching the layout used by the vignette factory.
                int vignetteColor = msg.intParams.length > 0 ? msg.intParams[0] : 0x000000;
                float vignetteAlpha = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.5f;
                float vignetteDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 1.0f;
                mgr.addEffect(new VignetteEffect(vignetteColor, vignetteAlpha, vignetteDuration));
                break;

            case FLASH:
                int flashColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                float flashAlpha = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.5f;
                float flashDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.2f;
                mgr.addEffect(new FlashEffect(flashColor, flashAlpha, flashDuration));
                break;

            case COLOR_TINT:
                int tintColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFF5500;
                float tintAlpha = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.2f;
                float tintDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 1.0f;
                float pulseSpeed = msg.floatParams.length > 2 ? msg.floatParams[2] : 0.0f;
                // The builder is kept in a variable so the pulse setting can be added only when it
                // is needed.
                ColorTintEffect.Builder builder = ColorTintEffect.builder()
                        .color(tintColor)
                        .alpha(tintAlpha)
                        .duration(tintDuration);
                // A pulse speed of zero or below leaves the tint steady. colorTint always sends
                // this slot, so a pulse speed of 0 is how a caller asks for no pulse.
                if (pulseSpeed > 0) {
                    builder.pulse(pulseSpeed);
                }
                mgr.addEffect(builder.build());
                break;

            case SHADER_ON:
                // A SHADER_ON packet built with a null string arrives with an empty one and does
                // nothing.
                if (!msg.stringParam.isEmpty()) {
                    ResourceLocation shaderId = ResourceLocation.m_135820_(msg.stringParam);
                    // The shader is loaded only when parsing the string gives back a non-null id.
                    if (shaderId != null) {
                        mgr.loadShader(shaderId);
                    }
                }
                break;

            case SHADER_OFF:
                mgr.shutdownShader();
                break;

            case CLEAR_ALL:
                mgr.clearAllEffects();
                break;

            case CHROMATIC_ABERRATION:
                float chromaIntensity = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.015f;
                float chromaDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.3f;
                // Radial is on unless int slot 0 is present and equal to 0, which is the same rule
                // used for shake decay.
                boolean radial = msg.intParams.length == 0 || msg.intParams[0] != 0;
                mgr.addEffect(ChromaticAberrationEffect.builder()
                        .intensity(chromaIntensity)
                        .duration(chromaDuration)
                        .radial(radial)
                        .build());
                break;

            case SPEED_LINES:
                int slColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                int slCount = msg.intParams.length > 1 ? msg.intParams[1] : 24;
                int slDirection = msg.intParams.length > 2 ? msg.intParams[2] : 0;
                float slSpeed = msg.floatParams.length > 0 ? msg.floatParams[0] : 1.5f;
                float slDuration = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.5f;
                // The received ordinal is capped at the last constant, so an ordinal past the end
                // picks the final direction instead of going out of bounds.
                SpeedLinesEffect.SpeedLineDirection direction =
                        SpeedLinesEffect.SpeedLineDirection.values()[
                                Math.min(slDirection, SpeedLinesEffect.SpeedLineDirection.values().length - 1)];
                mgr.addEffect(SpeedLinesEffect.builder()
                        .color(slColor)
                        .lineCount(slCount)
                        .lineSpeed(slSpeed)
                        .duration(slDuration)
                        .direction(direction)
                        .build());
                break;

            case SCREEN_SLASH:
                int ssColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                int ssPattern = msg.intParams.length > 1 ? msg.intParams[1] : 0;
                // The pattern ordinal is capped the same way, so an ordinal past the end selects
                // the last SlashPattern constant.
                ScreenSlashEffect.SlashPattern slashPattern =
                        ScreenSlashEffect.SlashPattern.values()[
                                Math.min(ssPattern, ScreenSlashEffect.SlashPattern.values().length - 1)];
                mgr.addEffect(ScreenSlashEffect.builder()
                        .color(ssColor)
                        .pattern(slashPattern)
                        .build());
                break;

            case RADIAL_BLUR:
                float rbIntensity = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.5f;
                // Both center coordinates default to 0.5. The radialBlur(intensity, duration)
                // factory sends these same values.
                float rbCenterX = msg.floatParams.length > 1 ? msg.floatParams[1] : 0.5f;
                float rbCenterY = msg.floatParams.length > 2 ? msg.floatParams[2] : 0.5f;
                float rbDuration = msg.floatParams.length > 3 ? msg.floatParams[3] : 0.4f;
                mgr.addEffect(RadialBlurEffect.builder()
                        .intensity(rbIntensity)
                        .center(rbCenterX, rbCenterY)
                        .duration(rbDuration)
                        .build());
                break;

            case TRAUMA:
                float traumaAmount = msg.floatParams.length > 0 ? msg.floatParams[0] : 0.3f;
                ScreenEffects.addTrauma(traumaAmount);
                break;

            case TRAUMA_CLEAR:
                ScreenEffects.clearTrauma();
                break;

            case IMPACT_FREEZE:
                // The cast truncates the value, so a frames value of 3.7 gives a freeze of 3
                // frames.
                int freezeFrames = msg.floatParams.length > 0 ? (int) msg.floatParams[0] : 5;
                mgr.addEffect(new ImpactFreezeEffect(freezeFrames));
                break;

            // コンボ用エフェクト
            case COMBO_CRITICAL:
                // Each combo kind has its own default color, used only when the int array arrives
                // empty, which the combo factories never send.
                int critColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFF5500;
                ScreenEffects.criticalHitAdvanced(critColor);
                break;

            case COMBO_TECHNIQUE:
                int techColor = msg.intParams.length > 0 ? msg.intParams[0] : 0x00AAFF;
                ScreenEffects.techniqueActivationAdvanced(techColor);
                break;

            case COMBO_FINISHER:
                int finisherColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFD700;
                ScreenEffects.finisherAttack(finisherColor);
                break;

            case COMBO_DASH:
                int dashColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                ScreenEffects.dashEffect(dashColor);
                break;

            case COMBO_PARRY:
                int parryColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                ScreenEffects.parryEffect(parryColor);
                break;

            case COMBO_SWORD:
                int swordColor = msg.intParams.length > 0 ? msg.intParams[0] : 0xFFFFFF;
                ScreenEffects.swordTechnique(swordColor);
                break;
        }
    }

    // ========== ファクトリメソッド ==========

    /**
     * 画面揺れ
     */
    public static S2C_ScreenEffect shake(float intensity, float duration, float frequency, boolean decay) {
        // Slot layout is floats {intensity, duration, frequency} and ints {decay as 1 or 0}, in
        // the order that the SHAKE case reads them.
        return new S2C_ScreenEffect(EffectType.SHAKE, new float[]{intensity, duration, frequency}, new int[]{decay ? 1 : 0}, null);
    }

    public static S2C_ScreenEffect shake(float intensity, float duration) {
        // The frequency of 20 and decay of true sent here match the client defaults for a SHAKE
        // packet with missing slots.
        return shake(intensity, duration, 20f, true);
    }

    /**
     * FOVパルス
     */
    public static S2C_ScreenEffect fovPulse(float delta, float duration) {
        // Floats {delta, duration}. No int slots are used, and the null arrays become empty ones
        // in the constructor.
        return new S2C_ScreenEffect(EffectType.FOV_PULSE, new float[]{delta, duration}, null, null);
    }

    /**
     * カメラ傾斜
     */
    public static S2C_ScreenEffect tilt(float angle, float duration) {
        return new S2C_ScreenEffect(EffectType.TILT, new float[]{angle, duration}, null, null);
    }

    /**
     * ビネット
     */
    public static S2C_ScreenEffect vignette(int color, float alpha, float duration) {
        // The color goes into the int array, and alpha then duration go into the float array, in
        // the order the VIGNETTE case expects.
        return new S2C_ScreenEffect(EffectType.VIGNETTE, new float[]{alpha, duration}, new int[]{color}, null);
    }

    /**
     * フラッシュ
     */
    public static S2C_ScreenEffect flash(int color, float alpha, float duration) {
        return new S2C_ScreenEffect(EffectType.FLASH, new float[]{alpha, duration}, new int[]{color}, null);
    }

    /**
     * 色味調整
     */
    public static S2C_ScreenEffect colorTint(int color, float alpha, float duration, float pulseSpeed) {
        // The pulse speed is always sent. The client applies a pulse only when this value is above
        // zero.
        return new S2C_ScreenEffect(EffectType.COLOR_TINT, new float[]{alpha, duration, pulseSpeed}, new int[]{color}, null);
    }

    /**
     * シェーダー適用
     */
    public static S2C_ScreenEffect shaderOn(ResourceLocation shader) {
        // The id is sent in its string form, and the SHADER_ON case parses it back into a
        // ResourceLocation.
        return new S2C_ScreenEffect(EffectType.SHADER_ON, null, null, shader.toString());
    }

    /**
     * シェーダー解除
     */
    public static S2C_ScreenEffect shaderOff() {
        return new S2C_ScreenEffect(EffectType.SHADER_OFF, null, null, null);
    }

    /**
     * 全エフェクトクリア
     */
    public static S2C_ScreenEffect clearAll() {
        return new S2C_ScreenEffect(EffectType.CLEAR_ALL, null, null, null);
    }

    // ========== 高度なエフェクト ==========

    /**
     * 色収差
     */
    public static S2C_ScreenEffect chromaticAberration(float intensity, float duration, boolean radial) {
        return new S2C_ScreenEffect(EffectType.CHROMATIC_ABERRATION,
                new float[]{intensity, duration}, new int[]{radial ? 1 : 0}, null);
    }

    public static S2C_ScreenEffect chromaticAberration(float intensity, float duration) {
        return chromaticAberration(intensity, duration, true);
    }

    /**
     * Preset names are lowercased before matching. An unknown name falls back to the same values
     * as "medium", which are intensity 0.1 and duration 0.4.
     */
    public static S2C_ScreenEffect chromaticAberrationPreset(String preset) {
        return switch (preset.toLowerCase()) {
            case "light" -> chromaticAberration(0.05f, 0.25f, true);
            case "medium" -> chromaticAberration(0.1f, 0.4f, true);
            case "heavy" -> chromaticAberration(0.15f, 0.6f, true);
            case "intense" -> chromaticAberration(0.25f, 0.8f, true);
            default -> chromaticAberration(0.1f, 0.4f, true);
        };
    }

    /**
     * スピードライン
     */
    public static S2C_ScreenEffect speedLines(int color, int lineCount, float speed, float duration, int direction) {
        // Floats {speed, duration} and ints {color, lineCount, direction}. The direction is an
        // ordinal that the client caps at the last constant.
        return new S2C_ScreenEffect(EffectType.SPEED_LINES,
                new float[]{speed, duration}, new int[]{color, lineCount, direction}, null);
    }

    public static S2C_ScreenEffect speedLines(int color, float duration) {
        return speedLines(color, 24, 1.5f, duration, 0);
    }

    public static S2C_ScreenEffect speedLinesPreset(String preset, int color) {
        return switch (preset.toLowerCase()) {
            // Every preset uses direction ordinal 0 except "zoom", which sends ordinal 1.
            case "dash" -> speedLines(color, 16, 2.5f, 0.3f, 0);
            case "burst" -> speedLines(color, 32, 3.0f, 0.25f, 0);
            case "sustained" -> speedLines(color, 20, 1.2f, 1.0f, 0);
            case "zoom" -> speedLines(color, 24, 2.0f, 0.5f, 1);
            default -> speedLines(color, 24, 1.5f, 0.5f, 0);
        };
    }

    /**
     * 画面斬撃
     */
    public static S2C_ScreenEffect screenSlash(int color, int patternOrdinal) {
        // The pattern is sent as a raw ordinal. The client only caps it at the last SlashPattern
        // constant.
        return new S2C_ScreenEffect(EffectType.SCREEN_SLASH, null, new int[]{color, patternOrdinal}, null);
    }

    /**
     * Matching ignores case. "diagonal" and "single_diagonal" both map to 0, and any unknown name
     * also maps to 0.
     */
    public static S2C_ScreenEffect screenSlash(String pattern, int color) {
        int patternIndex = switch (pattern.toLowerCase()) {
            case "diagonal", "single_diagonal" -> 0;
            case "cross" -> 1;
            case "triple" -> 2;
            case "star" -> 3;
            case "random" -> 4;
            default -> 0;
        };
        return screenSlash(color, patternIndex);
    }

    public static S2C_ScreenEffect screenSlash(String pattern, int color, BreathType breath) {
        // Produces the same packet as the two-argument form with the same pattern and color.
        return screenSlash(pattern, color);
    }

    /**
     * ラジアルブラー
     */
    public static S2C_ScreenEffect radialBlur(float intensity, float centerX, float centerY, float duration) {
        // Floats {intensity, centerX, centerY, duration}, all four read by position in the
        // RADIAL_BLUR case.
        return new S2C_ScreenEffect(EffectType.RADIAL_BLUR, new float[]{intensity, centerX, centerY, duration}, null, null);
    }

    public static S2C_ScreenEffect radialBlur(float intensity, float duration) {
        return radialBlur(intensity, 0.5f, 0.5f, duration);
    }

    /**
     * Both spellings of power release and technique activation match after lowercasing. The
     * default sends the same values as the client's own defaults.
     */
    public static S2C_ScreenEffect radialBlurPreset(String preset) {
        return switch (preset.toLowerCase()) {
            case "powerrelease", "power_release" -> radialBlur(0.8f, 0.5f, 0.5f, 0.6f);
            case "focus" -> radialBlur(0.5f, 0.5f, 0.5f, 0.8f);
            case "dash" -> radialBlur(0.6f, 0.5f, 0.5f, 0.3f);
            case "technique", "techniqueactivation" -> radialBlur(0.7f, 0.5f, 0.5f, 0.5f);
            default -> radialBlur(0.5f, 0.5f, 0.5f, 0.4f);
        };
    }

    /**
     * トラウマ
     */
    public static S2C_ScreenEffect trauma(float amount) {
        // The amount is passed unchanged to ScreenEffects.addTrauma on the client.
        return new S2C_ScreenEffect(EffectType.TRAUMA, new float[]{amount}, null, null);
    }

    /**
     * トラウマクリア
     */
    public static S2C_ScreenEffect clearTrauma() {
        return new S2C_ScreenEffect(EffectType.TRAUMA_CLEAR, null, null, null);
    }

    /**
     * インパクトフリーズ
     */
    public static S2C_ScreenEffect impactFreeze(float frames) {
        // The frame count is sent as a float and truncated on the client, so only the integer part
        // takes effect.
        return new S2C_ScreenEffect(EffectType.IMPACT_FREEZE, new float[]{frames}, null, null);
    }

    // ========== コンボ用ファクトリメソッド ==========

    /**
     * クリティカルヒット（コンボ用）
     */
    public static S2C_ScreenEffect comboCritical(int color) {
        // The color travels in int slot 0, and no float slots are used.
        return new S2C_ScreenEffect(EffectType.COMBO_CRITICAL, null, new int[]{color}, null);
    }

    /**
     * 技発動（コンボ用）
     */
    public static S2C_ScreenEffect comboTechnique(int color) {
        return new S2C_ScreenEffect(EffectType.COMBO_TECHNIQUE, null, new int[]{color}, null);
    }

    /**
     * フィニッシャー攻撃（コンボ用）
     */
    public static S2C_ScreenEffect comboFinisher(int color) {
        return new S2C_ScreenEffect(EffectType.COMBO_FINISHER, null, new int[]{color}, null);
    }

    /**
     * ダッシュ（コンボ用）
     */
    public static S2C_ScreenEffect comboDash(int color) {
        return new S2C_ScreenEffect(EffectType.COMBO_DASH, null, new int[]{color}, null);
    }

    /**
     * パリィ（コンボ用）
     */
    public static S2C_ScreenEffect comboParry(int color) {
        return new S2C_ScreenEffect(EffectType.COMBO_PARRY, null, new int[]{color}, null);
    }

    /**
     * 剣技（コンボ用）
     */
    public static S2C_ScreenEffect comboSword(int color) {
        return new S2C_ScreenEffect(EffectType.COMBO_SWORD, null, new int[]{color}, null);
    }
}
