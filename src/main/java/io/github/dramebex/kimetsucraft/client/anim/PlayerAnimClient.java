package io.github.dramebex.kimetsucraft.client.anim;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Thin reflection-based wrapper around <b>PlayerAnimator</b> (dev.kosmx.playerAnim).
 *
 * <p>All PlayerAnimator classes are loaded lazily via reflection so that loading
 * this class does not itself require the PlayerAnimator jar to be on the classpath
 * at <em>class-definition time</em>, and any missing or mismatched API degrades
 * gracefully rather than throwing {@link NoClassDefFoundError}.
 *
 * <p>If PlayerAnimator is not present all calls are silently ignored.
 */
public final class PlayerAnimClient {

    private PlayerAnimClient() {}

    /** Player UUID → ModifierLayer (Object to avoid load-time dependency). */
    private static final Map<UUID, Object> PLAYER_LAYERS = new ConcurrentHashMap<>();
    /** Player UUID -> active play request priority. */
    private static final Map<UUID, Integer> CURRENT_PRIORITIES = new ConcurrentHashMap<>();
    /** Player UUID -> active animation id, used to reject lower-priority or restart noise. */
    private static final Map<UUID, ResourceLocation> CURRENT_ANIMATION_IDS = new ConcurrentHashMap<>();
    /** Player UUID -> AnimationStack the cached layer was registered into. Detects stale
     *  layer/stack mismatches so we don't call {@code setAnimation} on a layer that
     *  never got {@code addAnimLayer} on the new stack. */
    private static final Map<UUID, Object> PLAYER_STACKS = new ConcurrentHashMap<>();
    private static final int DEFAULT_PRIORITY = 1000;
    private static final int DEFAULT_FADE_MS = 250;
    private static final String THUNDERCLAP_DASH_PATH = "thunder/thunderclap_and_flash_dash";
    private static final float THUNDERCLAP_DASH_SPEED = 1.5f;
    private static final String SIXFOLD_DASH_PATH = "water_dash_old";
    private static final float SIXFOLD_DASH_SPEED = 1.25f;
    private static final Set<String> ROTATING_ANIMATIONS = Set.of(
            "blazing_universe", "blazing_universe_roll", "constant_flux", "rengoku_rush");
    // Outgoing animations whose crossfade length overrides the requested fade.
    private static final Map<String, Integer> OUTGOING_CROSSFADE_TICKS = Map.of(
            "blazing_universe_roll", 1);

    /**
     * Incoming animations whose crossfade length overrides the requested fade, keyed by
     * the last path segment of the animation id.
     */
    private static final Map<String, Integer> INCOMING_CROSSFADE_TICKS = Map.of(
            "thunderclap_and_flash_dash", 1,
            SIXFOLD_DASH_PATH, 1,
            "thunder_swarm_recovery", 1);

    private static final String KEYFRAME_ANIMATION_CLASS = "dev.kosmx.playerAnim.core.data.KeyframeAnimation";
    private static final String EASE_CLASS = "dev.kosmx.playerAnim.core.util.Ease";
    private static final String FADE_MODIFIER_CLASS = "dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier";
    private static final String IANIMATION_CLASS = "dev.kosmx.playerAnim.api.layered.IAnimation";
    private static final String SPEED_MODIFIER_CLASS = "dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier";

    // ---- FPV arm-animation tunables (cached reflection handles) ----------
    private static volatile Class<?> cachedFpvModeClass;
    private static volatile Class<?> cachedFpvConfigClass;
    private static volatile Object cachedFpvModeNone;
    private static volatile Object cachedFpvModeThirdPerson;
    private static volatile java.lang.reflect.Constructor<?> cachedFpvConfigCtor;
    private static volatile java.lang.reflect.Method cachedSetFirstPersonMode;
    private static volatile java.lang.reflect.Method cachedSetFirstPersonConfiguration;
    private static volatile boolean fpvReflectionInitialized;
    private static volatile boolean fpvReflectionAvailable;

    // ---- Fade-modifier API cache ---------------------------------------
    // Resolved once on first use. {@code replaceAnimationWithFade(AbstractFadeModifier, IAnimation, boolean)}
    // replaces the active animation while overlaying a fade envelope.
    private static volatile java.lang.reflect.Method cachedStandardFadeIn;
    private static volatile java.lang.reflect.Method cachedReplaceAnimationWithFade;
    private static volatile Object cachedEaseInOutSine;
    private static volatile boolean fadeReflectionInitialized;
    private static volatile boolean fadeReflectionAvailable;

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Play a PlayerAnimator animation on the given player.
     *
     * @param player  the player (local or remote, client-side)
     * @param animId  the animation resource location, e.g.
     *                {@code kimetsucraft:water_surface_slash}
     * @param fadeInMs fade-in duration in milliseconds (converted to ticks internally)
     */
    public static void play(Player player, ResourceLocation animId, int fadeInMs) {
        play(player, animId, fadeInMs, DEFAULT_PRIORITY);
    }

    /**
     * Play a PlayerAnimator animation at the requested priority. Lower priorities than
     * the active animation are ignored; equal priority does not restart the same
     * animation.
     */
    public static void play(Player player, ResourceLocation animId, int fadeInMs, int priority) {
        play(player, animId, fadeInMs, priority, false);
    }

    /**
     * Optionally force a fresh playback even when the same animation is already active
     * at the same priority.
     */
    public static void play(Player player, ResourceLocation animId, int fadeInMs, int priority, boolean forceRestart) {
        play(player, animId, fadeInMs, priority, forceRestart, false);
    }

    /**
     * Play a one-shot, optionally freezing at its authored end-pose.
     */
    public static void play(Player player, ResourceLocation animId, int fadeInMs, int priority,
                            boolean forceRestart, boolean holdAtEnd) {
        if (!(player instanceof AbstractClientPlayer clientPlayer)) return;
        if (!isAvailable()) return;

        try {
            Object stack = getPlayerAnimStack(clientPlayer);
            if (stack == null) return;

            UUID playerId = player.m_20148_();

            // If the live stack changed, the cached layer is from a discarded stack.
            // Drop stale caches so the addAnimLayer call below registers the layer
            // on the new stack.
            Object cachedStack = PLAYER_STACKS.get(playerId);
            if (cachedStack != null && cachedStack != stack) {
                PLAYER_LAYERS.remove(playerId);
                CURRENT_PRIORITIES.remove(playerId);
                CURRENT_ANIMATION_IDS.remove(playerId);
                PLAYER_STACKS.remove(playerId);
            }

            // Animation being replaced, if any; decides the crossfade length and
            // whether the short-arc fade is used.
            ResourceLocation outgoingId = null;

            int currentPriority = CURRENT_PRIORITIES.getOrDefault(playerId, -1);
            if (currentPriority >= 0) {
                Object existingLayer = PLAYER_LAYERS.get(playerId);
                Object currentAnimation = existingLayer == null ? null
                        : invoke(existingLayer, "getAnimation", new Class[0]);
                // The stored priority only counts while the layer still has an active
                // animation; otherwise any request may start.
                boolean hasCurrentAnimation = currentAnimation != null
                        && Boolean.TRUE.equals(invoke(existingLayer, "isActive", new Class[0]));
                if (hasCurrentAnimation) {
                if (priority < currentPriority) return;
                ResourceLocation activeId = CURRENT_ANIMATION_IDS.get(playerId);
                if (priority == currentPriority && animId.equals(activeId) && !forceRestart) return;
                outgoingId = activeId;
                }
            }

            // ---- 1. get-or-create the layer on this player -----------------
            Object layer = PLAYER_LAYERS.get(playerId);
            if (layer == null) {
                layer = createLayer();
                if (layer == null) return; // PlayerAnimator not available
                // Register the layer on the stack with an explicit priority of 1000.
                invokeCompatible(stack, "addAnimLayer", 1000, layer);
                PLAYER_LAYERS.put(playerId, layer);
                PLAYER_STACKS.put(playerId, stack);
            }

            // ---- 2. resolve animation ---------------------------------------
            // Try each plausible id variant in priority order and use the first hit.
            Object anim = findAnimation(animId);
            if (anim == null) {
                KimetsuCraft.LOGGER.debug("PlayerAnimator animation not found: {}", animId);
                return;
            }

            // ---- 3. build the AnimationPlayer ------------------------------
            Object playerAnimation = holdAtEnd
                    ? createAnimationPlayerAtEnd(anim, true)
                    : createAnimationPlayer(anim, true);
            if (playerAnimation == null) return;

            // ---- 4. wrap in a speed modifier for tunable playback ----------
            // Held animations are frozen with a zero-speed modifier; others get their
            // per-animation playback speed.
            playerAnimation = holdAtEnd
                    ? withPausedModifier(playerAnimation)
                    : withSpeedModifier(playerAnimation, playbackSpeedFor(animId));

            // ---- 5. apply to layer -----------------------------------------
            int fadeTicks = fadeTicksFor(fadeInMs, animId, outgoingId);
            if (!replaceAnimationWithFade(layer, fadeTicks, playerAnimation, true,
                    usesShortArc(outgoingId))) {
                invokeCompatible(layer, "setAnimation", playerAnimation);
            }
            CURRENT_PRIORITIES.put(playerId, priority);
            CURRENT_ANIMATION_IDS.put(playerId, animId);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Stop the current animation on the given player without fading the animation layer.
     */
    public static void stop(Player player) {
        stop(player, false);
    }

    /**
     * Stop the current animation on the given player.
     *
     * <p>With {@code fade=false} this is a hard stop. With {@code fade=true} the layer
     * fades out to the live pose, falling back to a hard stop if the fade API is not
     * available.
     */
    public static void stop(Player player, boolean fade) {
        if (player == null) return;
        UUID playerId = player.m_20148_();
        Object layer = PLAYER_LAYERS.get(playerId);
        if (layer != null) {
            ResourceLocation outgoingId = CURRENT_ANIMATION_IDS.get(playerId);
            if (!fade || !replaceAnimationWithFade(layer,
                    fadeTicksFor(DEFAULT_FADE_MS, null, outgoingId), null, false,
                    usesShortArc(outgoingId))) {
                invokeCompatible(layer, "setAnimation", (Object) null);
            }
        }
        CURRENT_PRIORITIES.remove(playerId);
        CURRENT_ANIMATION_IDS.remove(playerId);
    }

    /**
     * Resolve a {@code KeyframeAnimation} for the given id, trying several path
     * variants in priority order: the id itself, the id with or without a
     * {@code .json} suffix, and the same two for the last path segment only.
     * Returns the first hit, or {@code null}.
     */
    static Object findAnimation(ResourceLocation animId) {
        Object anim = getAnimation(animId);
        if (anim != null) return anim;

        // Try the alternative naming convention by toggling the .json suffix.
        ResourceLocation alt = new ResourceLocation(
                animId.m_135827_(),
                animId.m_135815_().endsWith(".json")
                        ? animId.m_135815_().substring(0, animId.m_135815_().length() - 5)
                        : animId.m_135815_() + ".json");
        anim = getAnimation(alt);
        if (anim != null) return anim;

        // Also try just the last path segment (in case folder layout differs from id layout)
        String path = animId.m_135815_();
        int lastSlash = path.lastIndexOf('/');
        String last = lastSlash >= 0 ? path.substring(lastSlash + 1) : path;
        ResourceLocation shortId = new ResourceLocation(animId.m_135827_(), last);
        anim = getAnimation(shortId);
        if (anim != null) return anim;

        ResourceLocation shortAlt = new ResourceLocation(
                animId.m_135827_(),
                last.endsWith(".json") ? last.substring(0, last.length() - 5) : last + ".json");
        return getAnimation(shortAlt);
    }

    /**
     * Ticks of a one-shot animation, or {@code 0} for an infinite/looping or missing one.
     */
    public static int oneShotTicks(ResourceLocation animId) {
        Object anim = findAnimation(animId);
        if (anim == null) return 0;
        try {
            if (anim.getClass().getField("isInfinite").getBoolean(anim)) return 0;
            return anim.getClass().getField("stopTick").getInt(anim);
        } catch (Throwable t) {
            return 0;
        }
    }

    /** End tick of a looping animation's first pass. Zero for one-shots or missing ones. */
    public static int loopFirstPassTicks(ResourceLocation animId) {
        return loopField(animId, "endTick");
    }

    /** Length of one repeating pass, from the return tick to the end tick. Zero for one-shots. */
    public static int loopCycleTicks(ResourceLocation animId) {
        int end = loopField(animId, "endTick");
        return end <= 0 ? 0 : Math.max(1, end - loopField(animId, "returnToTick"));
    }

    private static int loopField(ResourceLocation animId, String field) {
        Object anim = findAnimation(animId);
        if (anim == null) return 0;
        try {
            if (!anim.getClass().getField("isInfinite").getBoolean(anim)) return 0;
            return anim.getClass().getField(field).getInt(anim);
        } catch (Throwable ignored) { return 0; }
    }

    /** Convenience: play on the local player. */
    public static void playLocal(ResourceLocation animId, int fadeInMs) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            play(mc.f_91074_, animId, fadeInMs);
        }
    }

    /** Remove cached layer for a player (call on disconnect / player removal). */
    public static void removePlayer(UUID playerId) {
        PLAYER_LAYERS.remove(playerId);
        CURRENT_PRIORITIES.remove(playerId);
        CURRENT_ANIMATION_IDS.remove(playerId);
        PLAYER_STACKS.remove(playerId);
    }

    /** Clear all cached layers (call on world unload). */
    public static void reset() {
        PLAYER_LAYERS.clear();
        CURRENT_PRIORITIES.clear();
        CURRENT_ANIMATION_IDS.clear();
        PLAYER_STACKS.clear();
    }

    // ------------------------------------------------------------------
    // Availability check
    // ------------------------------------------------------------------

    /** Returns {@code true} if PlayerAnimator is loaded and ready to use. */
    public static boolean isAvailable() {
        try {
            Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess");
            Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Reflection helpers
    // ------------------------------------------------------------------

    private static Object getAnimation(ResourceLocation animId) {
        return invokeStatic(
                "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry",
                "getAnimation",
                new Class[]{ResourceLocation.class},
                animId);
    }

    /**
     * Resolve the actual crossfade length for this activation. An incoming override
     * takes precedence, then an outgoing override; otherwise the requested fade is
     * converted to ticks (at least one).
     */
    private static int fadeTicksFor(int fadeInMs, ResourceLocation incomingId, ResourceLocation outgoingId) {
        String incomingName = incomingId == null ? null : shortName(incomingId);
        if (incomingName != null && INCOMING_CROSSFADE_TICKS.containsKey(incomingName)) {
            return INCOMING_CROSSFADE_TICKS.get(incomingName);
        }

        int ticks = Math.max(1, Math.round(fadeInMs / 50f));
        String outgoingName = outgoingId == null ? null : shortName(outgoingId);
        if (outgoingName != null && OUTGOING_CROSSFADE_TICKS.containsKey(outgoingName)) {
            return OUTGOING_CROSSFADE_TICKS.get(outgoingName);
        }
        return ticks;
    }

    /**
     * True when the transition out of {@code outgoingId} should use the short-arc fade
     * modifier. Limited to rotating animations without an outgoing crossfade override.
     */
    static boolean usesShortArc(ResourceLocation outgoingId) {
        if (outgoingId == null) return false;
        String name = shortName(outgoingId);
        return ROTATING_ANIMATIONS.contains(name)
                // A short crossfade override is a near hard cut, so it uses the standard fade.
                && !OUTGOING_CROSSFADE_TICKS.containsKey(name);
    }

    private static String shortName(ResourceLocation id) {
        String path = id.m_135815_();
        int slash = path.lastIndexOf('/');
        String last = slash >= 0 ? path.substring(slash + 1) : path;
        return last.endsWith(".json") ? last.substring(0, last.length() - 5) : last;
    }

    /**
     * Replace the layer's active animation with an optional new animation while
     * applying a fade envelope ({@code fadeFromNothing} is passed through to the
     * layer). Returns {@code false} if the fade API is unavailable or fails.
     */
    static boolean replaceAnimationWithFade(Object layer, int fadeTicks, Object newAnimationOrNull,
                                            boolean fadeFromNothing, boolean shortArc) {
        try {
            initFadeReflection(layer.getClass());
            if (!fadeReflectionAvailable) return false;
            Object fade = shortArc
                    ? ShortArcFadeModifier.create(fadeTicks)
                    : cachedStandardFadeIn.invoke(null, fadeTicks, cachedEaseInOutSine);
            if (fade == null) return false;
            cachedReplaceAnimationWithFade.invoke(layer, fade, newAnimationOrNull, fadeFromNothing);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Fade the layer out to the live pose. */
    static boolean fadeOutToLivePose(Object layer, int fadeTicks) {
        return replaceAnimationWithFade(layer, fadeTicks, null, false, false);
    }

    private static synchronized void initFadeReflection(Class<?> layerClass) {
        if (fadeReflectionInitialized) return;
        fadeReflectionInitialized = true;
        try {
            Class<?> easeClass = Class.forName(EASE_CLASS);
            Class<?> fadeModifierClass = Class.forName(FADE_MODIFIER_CLASS);
            Class<?> iAnimationClass = Class.forName(IANIMATION_CLASS);
            cachedEaseInOutSine = easeClass.getField("INOUTSINE").get(null);
            cachedStandardFadeIn = fadeModifierClass.getMethod(
                    "standardFadeIn", int.class, easeClass);
            cachedReplaceAnimationWithFade = layerClass.getMethod(
                    "replaceAnimationWithFade", fadeModifierClass, iAnimationClass, boolean.class);
            fadeReflectionAvailable = true;
        } catch (Throwable t) {
            fadeReflectionAvailable = false;
        }
    }

    static Object getPlayerAnimStack(Player player) {
        if (player instanceof AbstractClientPlayer clientPlayer) {
            return invokeStatic(
                    "dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess",
                    "getPlayerAnimLayer",
                    new Class[]{AbstractClientPlayer.class},
                    clientPlayer);
        }
        return null;
    }

    static Object createLayer() {
        // new ModifierLayer() — calls the no-arg constructor
        try {
            Class<?> layerClass = Class.forName("dev.kosmx.playerAnim.api.layered.ModifierLayer");
            java.lang.reflect.Constructor<?> ctor = layerClass.getConstructor();
            return ctor.newInstance();
        } catch (Throwable t) {
            return null;
        }
    }

    static Object createAnimationPlayer(Object anim, boolean configureFpv) {
        try {
            Class<?> kfClass = Class.forName(KEYFRAME_ANIMATION_CLASS);
            Class<?> playerClass = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer");
            java.lang.reflect.Constructor<?> ctor = playerClass.getConstructor(kfClass);
            Object player = ctor.newInstance(anim);
            // Apply the first-person configuration when requested; otherwise disable
            // first-person rendering of the animation.
            initFpvReflection(playerClass);
            if (fpvReflectionAvailable) {
                if (configureFpv) {
                    applyFpvConfiguration(player);
                } else {
                    cachedSetFirstPersonMode.invoke(player, cachedFpvModeNone);
                }
            }
            return player;
        } catch (Throwable t) {
            return null;
        }
    }

    static Object withSpeedModifier(Object animation, float speed) {
        if (animation == null) return null;
        float safeSpeed = sanitizeAnimationSpeed(speed);
        if (Math.abs(safeSpeed - 1f) < 1.0e-4f) return animation;
        try {
            Class<?> iAnimationClass = Class.forName(IANIMATION_CLASS);
            Class<?> speedModifierClass = Class.forName(SPEED_MODIFIER_CLASS);
            java.lang.reflect.Constructor<?> ctor =
                    speedModifierClass.getConstructor(float.class);
            Object modifier = ctor.newInstance(safeSpeed);
            speedModifierClass.getMethod("setAnim", iAnimationClass).invoke(modifier, animation);
            return modifier;
        } catch (Throwable t) {
            return animation;
        }
    }

    static float playbackSpeedFor(ResourceLocation animId) {
        if (animId != null && THUNDERCLAP_DASH_PATH.equals(animId.m_135815_())) {
            return THUNDERCLAP_DASH_SPEED;
        }
        if (animId != null && SIXFOLD_DASH_PATH.equals(animId.m_135815_())) {
            return SIXFOLD_DASH_SPEED;
        }
        return 1f;
    }

    /**
     * Create a player that starts at the animation's authored end tick.
     */
    static Object createAnimationPlayerAtEnd(Object anim, boolean configureFpv) {
        try {
            Class<?> kfClass = Class.forName(KEYFRAME_ANIMATION_CLASS);
            Class<?> playerClass = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer");
            int endTick = kfClass.getField("endTick").getInt(anim);
            java.lang.reflect.Constructor<?> ctor =
                    playerClass.getConstructor(kfClass, int.class, boolean.class);
            Object player = ctor.newInstance(anim, endTick, false);
            initFpvReflection(playerClass);
            if (fpvReflectionAvailable) {
                if (configureFpv) applyFpvConfiguration(player);
                else cachedSetFirstPersonMode.invoke(player, cachedFpvModeNone);
            }
            return player;
        } catch (Throwable ignored) {
            return null;
        }
    }

    static Object withPausedModifier(Object animation) {
        if (animation == null) return null;
        try {
            Class<?> iAnimationClass = Class.forName(IANIMATION_CLASS);
            Class<?> speedModifierClass = Class.forName(SPEED_MODIFIER_CLASS);
            java.lang.reflect.Constructor<?> ctor =
                    speedModifierClass.getConstructor(float.class);
            Object modifier = ctor.newInstance(0f);
            speedModifierClass.getMethod("setAnim", iAnimationClass).invoke(modifier, animation);
            return modifier;
        } catch (Throwable ignored) {
            return animation;
        }
    }

    static void updateSpeedModifier(Object animation, float speed) {
        if (animation == null) return;
        try {
            Class<?> speedModifierClass = Class.forName(SPEED_MODIFIER_CLASS);
            if (!speedModifierClass.isInstance(animation)) return;
            speedModifierClass.getField("speed").setFloat(
                    animation, sanitizeAnimationSpeed(speed));
        } catch (Throwable ignored) {
            // Optional integration; failures are ignored.
        }
    }

    private static float sanitizeAnimationSpeed(float speed) {
        if (!Float.isFinite(speed)) return 1f;
        return Math.max(0.05f, speed);
    }

    /** Unless the first-person preference is NONE, use the third-person model with the configured arms. */
    private static void applyFpvConfiguration(Object player) throws Throwable {
        io.github.dramebex.kimetsucraft.client.ClientHudConfig.FirstPersonAnimationMode modePref =
                io.github.dramebex.kimetsucraft.client.ClientHudConfig.CLIENT.firstPersonAnimationMode.get();
        if (modePref == io.github.dramebex.kimetsucraft.client.ClientHudConfig.FirstPersonAnimationMode.NONE)
            return;
        cachedSetFirstPersonMode.invoke(player, cachedFpvModeThirdPerson);
        boolean showBothArms = io.github.dramebex.kimetsucraft.client.ClientHudConfig.CLIENT
                .firstPersonArmMode.get()
                == io.github.dramebex.kimetsucraft.client.ClientHudConfig.FirstPersonArmMode.BOTH;
        Object cfg = cachedFpvConfigCtor.newInstance(true, showBothArms, true, true);
        cachedSetFirstPersonConfiguration.invoke(player, cfg);
    }

    private static synchronized void initFpvReflection(Class<?> playerClass) {
        if (fpvReflectionInitialized) return;
        fpvReflectionInitialized = true;
        try {
            cachedFpvModeClass = Class.forName("dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode");
            cachedFpvConfigClass = Class.forName("dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration");
            cachedFpvModeNone = cachedFpvModeClass.getField("NONE").get(null);
            cachedFpvModeThirdPerson = cachedFpvModeClass.getField("THIRD_PERSON_MODEL").get(null);
            cachedFpvConfigCtor = cachedFpvConfigClass.getConstructor(
                    boolean.class, boolean.class, boolean.class, boolean.class);
            cachedSetFirstPersonMode = playerClass.getMethod("setFirstPersonMode", cachedFpvModeClass);
            cachedSetFirstPersonConfiguration = playerClass.getMethod(
                    "setFirstPersonConfiguration", cachedFpvConfigClass);
            fpvReflectionAvailable = true;
        } catch (Throwable t) {
            fpvReflectionAvailable = false;
        }
    }

    private static Object invokeStatic(String className, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            java.lang.reflect.Method method = clazz.getMethod(methodName, paramTypes);
            return method.invoke(null, args);
        } catch (Throwable t) {
            return null;
        }
    }

    static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object... args) {
        try {
            java.lang.reflect.Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, args);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Invokes the first method named {@code methodName} whose arity matches and where each
     * arg is assignable to the corresponding parameter type (treating primitives as their
     * autoboxed counterpart), without committing to one specific signature.
     */
    static Object invokeCompatible(Object target, String methodName, Object... args) {
        try {
            for (java.lang.reflect.Method method : target.getClass().getMethods()) {
                if (!method.getName().equals(methodName)) continue;
                if (method.getParameterCount() != args.length) continue;
                Class<?>[] params = method.getParameterTypes();
                boolean compatible = true;
                for (int i = 0; i < params.length; i++) {
                    Object arg = args[i];
                    if (arg == null) {
                        if (params[i].isPrimitive()) { compatible = false; break; }
                        continue;
                    }
                    Class<?> box = wrapPrimitive(params[i]);
                    if (!box.isInstance(arg)) { compatible = false; break; }
                }
                if (compatible) {
                    return method.invoke(target, args);
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Class<?> wrapPrimitive(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
