/*
 * Plays slash visuals for a breath, driven by that breath's SlashFxProfile from SlashFxRegistry.
 * There are two kinds: a sprite-sheet effect attached to an entity, and a separate 2D screen slash
 * overlay. playSlash normalizes the breath and stops if the profile is disabled. It then picks one
 * of two asset variants at random, derives timing, orientation and styling from the profile, and,
 * for dynamic types, from the global sheet style. It then queues an EffectInstance with
 * ClientEffectManager. The preview methods feed fixed or stored inputs into the same two paths.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffects;
import io.github.dramebex.kimetsucraft.client.screen.effect.overlay.ScreenSlashEffect;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SlashFxRuntime {
    private SlashFxRuntime() {
    }

    public static void playSlash(Entity anchor, BreathType breath, int reachStat) {
        if (anchor == null || anchor.m_9236_() == null) {
            return;
        }
        BreathType normalizedBreath = SlashFxRegistry.normalizeBreath(breath);
        SlashFxProfile profile = SlashFxRegistry.getProfile(normalizedBreath);
        if (!profile.isEnabled()) {
            return;
        }

        // A random boolean from the anchor's RandomSource decides whether the "_2" asset variant
        // is requested.
        boolean secondVariant = anchor.m_9236_().f_46441_.m_188499_();
        ResourceLocation effectId = resolveEffectId(normalizedBreath, secondVariant);
        // Returns without playing anything when the manager yields no type for the id.
        EffectType type = ClientEffectManager.getOrCreateDynamicType(effectId);
        if (type == null) {
            return;
        }

        SheetFxGlobalProfile globalSheetFx = SheetFxGlobalRegistry.get();
        // Only dynamic types take tint, brightness and the emissive flag from the global sheet
        // style. Other types render with a white tint 0xFFFFFF at brightness 1.
        boolean usesGlobalSheetFxStyle = ClientEffectManager.isDynamicType(effectId);
        RandomSource random = anchor.m_9236_().f_46441_;
        // The mirror flag flips the sign of the yaw spread and is also passed to the instance. For
        // example, a spread of 30 becomes -30 when mirrored.
        boolean mirrored = random.m_188499_();
        float yaw = mirrored ? -profile.getYawSpreadDeg() : profile.getYawSpreadDeg();
        // Pitch is spread symmetrically around zero. For example, a random float of 0.75 with a
        // jitter of 10 gives (1.5 - 1) * 10 = 5 degrees. A jitter of zero or less always gives 0.
        float pitch = profile.getPitchJitterDeg() <= 0.0F
                ? 0.0F
                : (random.m_188501_() * 2.0F - 1.0F) * profile.getPitchJitterDeg();

        // Frames advance once every ticksPerFrame ticks, clamped to at least 1. For example, 3
        // ticks per frame gives 1/3, and 12 frames last ceil(12 / (1/3)) = 36 ticks; the duration
        // is never below 1.
        float fpsOverride = 1.0F / Math.max(1, profile.getTicksPerFrame());
        int durationTicks = Math.max(1, (int) Math.ceil(type.totalFrames() / Math.max(0.0001F, fpsOverride)));

        EffectInstance instance = new EffectInstance(
                type,
                new EffectAnchor.EntityAnchor(anchor.m_19879_(), true),
                anchor.m_9236_().m_46467_(),
                durationTicks,
                profile.createScaleCurve(),
                profile.createAlphaCurve(),
                ParamCurve.constant(profile.getSpinDegPerTick()),
                profile.scaleForReach(reachStat),
                Vec3.f_82478_,
                fpsOverride,
                yaw,
                pitch,
                true,
                profile.getOffsetDistance(),
                profile.getOffsetYawDeg(),
                profile.getOffsetPitchDeg(),
                mirrored,
                usesGlobalSheetFxStyle ? globalSheetFx.getTintColor() : 0xFFFFFF,
                usesGlobalSheetFxStyle ? globalSheetFx.getBrightness() : 1.0F,
                profile.isEmissive() || (usesGlobalSheetFxStyle && globalSheetFx.isEmissive()));
        ClientEffectManager.add(instance);
    }

    /**
     * Plays a world slash attached to the f_91074_ entity with a fixed reach stat of 6, and does
     * nothing when that field is null.
     */
    public static void previewWorldSlash(BreathType breath) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        playSlash(minecraft.f_91074_, SlashFxRegistry.normalizeBreath(breath), 6);
    }

    /**
     * Uses the profile's stored pattern and color. playScreenSlash still returns early if the
     * screen slash is disabled.
     */
    public static void previewScreenSlash(BreathType breath) {
        SlashFxProfile profile = SlashFxRegistry.getProfile(SlashFxRegistry.normalizeBreath(breath));
        playScreenSlash(
                SlashFxRegistry.normalizeBreath(breath),
                profile.getScreenPattern().toPattern(),
                profile.getScreenColor());
    }

    /**
     * The profile supplies duration, thickness and glow, while the caller supplies the pattern and
     * color override.
     */
    public static void playScreenSlash(BreathType breath, ScreenSlashEffect.SlashPattern pattern, Integer colorOverride) {
        BreathType normalizedBreath = SlashFxRegistry.normalizeBreath(breath);
        SlashFxProfile profile = SlashFxRegistry.getProfile(normalizedBreath);
        if (!profile.isScreenSlashEnabled()) {
            return;
        }
        ScreenEffects.slashConfigured(
                normalizedBreath,
                pattern,
                colorOverride,
                profile.getScreenDuration(),
                profile.getScreenThickness(),
                profile.getScreenGlow());
    }

    /**
     * Maps a breath to its asset name, such as FLOWER with the second variant giving
     * "flower_slash_2". If that asset is missing, it tries "texture_slash_2". If neither exists it
     * still returns the preferred id, leaving the decision to getOrCreateDynamicType.
     */
    private static ResourceLocation resolveEffectId(BreathType breath, boolean secondVariant) {
        String base = switch (breath) {
            case WATER -> "water_slash";
            case FLAME -> "flame_slash";
            case THUNDER -> "thunder_slash";
            case WIND -> "wind_slash";
            case BEAST -> "beast_slash";
            case MIST -> "mist_slash";
            case LOVE -> "love_slash";
            case SERPENT -> "serpent_slash";
            case INSECT -> "insect_slash";
            case STONE -> "stone_slash";
            case SOUND -> "sound_slash";
            case MOON -> "moon_slash";
            case SUN -> "sun_slash";
            case FLOWER -> "flower_slash";
            default -> "texture_slash";
        };
        String variant = base + (secondVariant ? "_2" : "");
        ResourceLocation preferred = new ResourceLocation("kimetsucraft", variant.toLowerCase(Locale.ROOT));
        if (hasEffectAsset(preferred)) {
            return preferred;
        }
        ResourceLocation fallback = new ResourceLocation("kimetsucraft", ("texture_slash" + (secondVariant ? "_2" : "")).toLowerCase(Locale.ROOT));
        return hasEffectAsset(fallback) ? fallback : preferred;
    }

    /**
     * Checks three layouts in order, stopping at the first hit. For kimetsucraft:water_slash these
     * are textures/effects/water_slash.png, then textures/effects/water_slash/water_slash.png,
     * then textures/effects/water_slash/1.png.
     */
    private static boolean hasEffectAsset(ResourceLocation effectId) {
        ResourceManager resourceManager = Minecraft.m_91087_().m_91098_();
        ResourceLocation sheet = new ResourceLocation(effectId.m_135827_(), "textures/effects/" + effectId.m_135815_() + ".png");
        if (resourceManager.m_213713_(sheet).isPresent()) {
            return true;
        }
        ResourceLocation nestedSheet = new ResourceLocation(effectId.m_135827_(), "textures/effects/" + effectId.m_135815_() + "/" + effectId.m_135815_() + ".png");
        if (resourceManager.m_213713_(nestedSheet).isPresent()) {
            return true;
        }
        ResourceLocation firstFrame = new ResourceLocation(effectId.m_135827_(), "textures/effects/" + effectId.m_135815_() + "/1.png");
        return resourceManager.m_213713_(firstFrame).isPresent();
    }
}
