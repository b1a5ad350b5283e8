/*
 * Feeds PlayerAnimator the mod's JSON player animations on each client resource reload, reaching
 * the library only through reflection so the mod still runs without it. The MOD-bus handler adds
 * the Loader only when PlayerAnimClient reports the library as available. On each reload the
 * Loader first tries the registry's own resource callback. If any step of that throws, it lists
 * the mod's player_animation JSON files itself, tries several deserializer entry points on each,
 * and registers every keyframe animation it gets.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Resource manager reload listener that feeds PlayerAnimator its JSON animation definitions.
 *
 * <p>PlayerAnimator is reached only through reflection: first via
 * {@code PlayerAnimationRegistry.resourceLoaderCallback}, and otherwise by manually parsing
 * {@code assets/kimetsucraft/player_animation/*.json}. The listener is registered only
 * when {@link PlayerAnimClient#isAvailable()} returns true.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PlayerAnimReloads {

    private PlayerAnimReloads() {}

    /**
     * Runs on the MOD event bus on the client only; without the availability check the Loader
     * would run its reflective lookups on every reload for nothing.
     */
    @SubscribeEvent
    public static void onRegisterReloaders(RegisterClientReloadListenersEvent event) {
        if (!PlayerAnimClient.isAvailable()) {
            KimetsuCraft.LOGGER.debug("PlayerAnimator not present - player animation reload listener disabled");
            return;
        }
        event.registerReloadListener(new Loader());
    }

    /**
     * Loads animations from the resource pack, binding to PlayerAnimator's types only
     * reflectively while the reload listener runs.
     */
    static final class Loader implements ResourceManagerReloadListener {
        /**
         * Called with the fresh ResourceManager on each resource reload. The built-in path returns
         * early on success, and any Throwable from it, including a failure in the debug listing
         * that follows a successful callback, sends control to the manual parse.
         */
        @Override
        public void m_6213_(@Nonnull ResourceManager rm) {
            // Preferred: use PlayerAnimator's built-in resource loader callback via reflection (soft dep).
            try {
                Class<?> loggerIface = Class.forName("org.slf4j.Logger");
                // The callback wants an slf4j Logger, so a dynamic proxy stands in for one:
                // methods returning boolean or Boolean answer FALSE and every other method returns
                // null, so the callback's log calls produce no output.
                InvocationHandler noop = (proxy, method, args) -> {
                    Class<?> rt = method.getReturnType();
                    if (rt == boolean.class || rt == Boolean.class) return Boolean.FALSE;
                    return null;
                };
                Object loggerProxy = Proxy.newProxyInstance(loggerIface.getClassLoader(), new Class[]{loggerIface}, noop);
                Class<?> registryCls = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry");
                Method m = registryCls.getMethod("resourceLoaderCallback", ResourceManager.class, loggerIface);
                // Static invoke with a null receiver; an exception thrown inside the callback
                // arrives wrapped in InvocationTargetException and is caught below.
                m.invoke(null, rm, loggerProxy);
                // Debug: log how many animations are registered under our mod id, and their ids
                Method getMod = registryCls.getMethod("getModAnimations", String.class);
                Object map = getMod.invoke(null, "kimetsucraft");
                // Stays -1 in the log when getModAnimations returns something other than a Map, so
                // -1 means the count could not be read, not that nothing was registered.
                int sz = -1;
                if (map instanceof Map<?, ?> mm) sz = mm.size();
                KimetsuCraft.LOGGER.debug("PlayerAnimator registered {} animation(s) via built-in loader", sz);
                if (KimetsuCraft.LOGGER.isDebugEnabled()) {
                    if (map instanceof Map<?, ?> ids) {
                        if (!ids.isEmpty()) {
                            StringBuilder sb = new StringBuilder("[KimetsuCraft] PlayerAnimator: IDs -> ");
                            boolean first = true;
                            for (Object k : ids.keySet()) { if (!first) sb.append(", "); first = false; sb.append(String.valueOf(k)); }
                        KimetsuCraft.LOGGER.debug(sb.toString());
                        }
                    }
                }
                return;
            } catch (Throwable e) {
                // Fallback: manually parse our JSON files via reflection into KeyframeAnimations.
                try {
                    // Keeps only resources in the kimetsucraft namespace whose path ends in .json,
                    // so other mods' files under the same folder are skipped.
                    var resources = rm.m_214159_("player_animation",
                            rl -> rl.m_135827_().equals("kimetsucraft") && rl.m_135815_().endsWith(".json"));
                    int parsed = 0;
                    for (var entry : resources.entrySet()) {
                        // Drops the 5 characters of ".json" but keeps the folder. For example
                        // kimetsucraft:player_animation/run.json becomes
                        // kimetsucraft:player_animation/run, the id that SprintAnimationDriver
                        // plays.
                        ResourceLocation id = new ResourceLocation(entry.getKey().m_135827_(), entry.getKey().m_135815_().substring(0, entry.getKey().m_135815_().length() - 5));
                        // Each file has its own try-with-resources, so a bad file is logged and
                        // closed and the loop moves on to the next one.
                        try (InputStream is = entry.getValue().m_215507_()) {
                            String json = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                            Object kf = tryParseKeyframeAnimation(json);
                            if (kf != null) {
                                tryRegister(id, kf);
                                // Counts files that parsed, whether or not registration succeeded,
                                // because tryRegister logs its own failures and does not report
                                // them.
                                parsed++;
                            } else {
                                KimetsuCraft.LOGGER.warn("PlayerAnimator failed to parse animation {}", entry.getKey());
                            }
                        } catch (Throwable t) {
                            KimetsuCraft.LOGGER.warn("PlayerAnimator error loading animation {}", entry.getKey(), t);
                        }
                    }
                    KimetsuCraft.LOGGER.debug("PlayerAnimator parsed {} animation(s) via manual loader", parsed);
                } catch (Throwable t) {
                    KimetsuCraft.LOGGER.warn("PlayerAnimator error scanning animations", t);
                }
            }
        }

        /**
         * Tries AnimationSerializing.deserializeAnimation first. If it returns a List, the first
         * element that is, or converts through toKeyframeAnimation into, a KeyframeAnimation wins.
         * Otherwise each candidate class is tried with each static Reader method name in the
         * listed order, and null comes back only when no attempt gives a KeyframeAnimation.
         */
        private static Object tryParseKeyframeAnimation(String json) {
            try {
                Class<?> ser = Class.forName("dev.kosmx.playerAnim.core.data.gson.AnimationSerializing");
                Method m = ser.getMethod("deserializeAnimation", java.io.Reader.class);
                Object out = m.invoke(null, new java.io.StringReader(json));
                if (out instanceof java.util.List<?> list) {
                    for (Object o : list) {
                        if (isKeyframeAnimation(o)) return o;
                        try { var to = o.getClass().getMethod("toKeyframeAnimation"); Object maybe = to.invoke(o); if (isKeyframeAnimation(maybe)) return maybe; } catch (Throwable ignored) {}
                    }
                } else if (isKeyframeAnimation(out)) {
                    return out;
                }
            } catch (Throwable ignored) { /* fall through to the other candidate deserializers */ }
            String[] classes = new String[] {
                    "dev.kosmx.playerAnim.core.data.gson.AnimationJson",
                    "dev.kosmx.playerAnim.core.data.gson.Serialization",
                    "dev.kosmx.playerAnim.core.data.gson.Deserializer"
            };
            String[] methodNames = new String[] {"loadFromReader", "deserialize", "fromJson", "read"};
            for (String cn : classes) {
                try {
                    Class<?> c = Class.forName(cn);
                    for (String mn : methodNames) {
                        try {
                            // Only a missing method is skipped here. Any other failure from
                            // invoke, such as a parse error, escapes to the outer catch and
                            // abandons the remaining method names for this class.
                            Method m = c.getMethod(mn, java.io.Reader.class);
                            Object out = m.invoke(null, new java.io.StringReader(json));
                            if (isKeyframeAnimation(out)) return out;
                            try { var to = out.getClass().getMethod("toKeyframeAnimation"); Object maybe = to.invoke(out); if (isKeyframeAnimation(maybe)) return maybe; } catch (Throwable ignored2) {}
                        } catch (NoSuchMethodException ignored) { }
                    }
                } catch (Throwable ignored) { }
            }
            return null;
        }

        private static boolean isKeyframeAnimation(Object o) {
            if (o == null) return false;
            // Matches the exact class name, so subclasses are rejected and the check needs no
            // loaded PlayerAnimator class.
            return o.getClass().getName().equals("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
        }

        /**
         * Tries registerAnimation taking a KeyframeAnimation first and, only if that signature is
         * absent, a Supplier overload wrapping the same instance; other failures are logged and
         * not retried.
         */
        private static void tryRegister(ResourceLocation id, Object keyframeAnim) {
            try {
                Class<?> registryCls = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry");
                Class<?> animCls = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
                Method m = registryCls.getMethod("registerAnimation", ResourceLocation.class, animCls);
                m.invoke(null, id, keyframeAnim);
            } catch (NoSuchMethodException nsme) {
                try {
                    Class<?> registryCls = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry");
                    Method m = registryCls.getMethod("registerAnimation", ResourceLocation.class, java.util.function.Supplier.class);
                    m.invoke(null, id, (java.util.function.Supplier<Object>) () -> keyframeAnim);
                } catch (Throwable t) {
                    KimetsuCraft.LOGGER.warn("PlayerAnimator failed to register animation {}", id, t);
                }
            } catch (Throwable t) {
                KimetsuCraft.LOGGER.warn("PlayerAnimator failed to register animation {}", id, t);
            }
        }
    }
}
