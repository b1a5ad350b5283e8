// Stand-in for Mixin (not served by a registry here).
package org.spongepowered.asm.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin configurations. Nothing is woven into bytecode here: the stand-in's target methods call
 * modifyConstantStandIn / injectStandIn at their injection points, and the handlers of the listed mixins that
 * name that method and point run there.
 */
public final class Mixins {
    private static final Set<String> CONFIGS = new HashSet<>();
    private static final List<Handler> HANDLERS = new ArrayList<>();

    private Mixins() {
    }

    /** addConfiguration: reads the config (a class path resource) and takes the handlers of the mixins it lists. */
    public static synchronized void addConfiguration(String config) {
        if (!CONFIGS.add(config)) return;
        try (Reader in = new InputStreamReader(Mixins.class.getClassLoader().getResourceAsStream(config), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement name : json.getAsJsonArray("mixins")) {
                Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString());
                Object instance = mixin.getDeclaredConstructor().newInstance();
                for (Method m : mixin.getDeclaredMethods()) {
                    if (m.isAnnotationPresent(Inject.class) || m.isAnnotationPresent(ModifyConstant.class)) {
                        m.setAccessible(true);
                        HANDLERS.add(new Handler(mixin.getAnnotation(Mixin.class), instance, m));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("mixin config " + config + " failed", e);
        }
    }

    /** A float constant in target's method: each @ModifyConstant handler for it turns it into its result. */
    public static float modifyConstantStandIn(Object target, String method, float value, Object... args) {
        for (Handler h : HANDLERS) {
            ModifyConstant a = h.method.getAnnotation(ModifyConstant.class);
            if (a == null || !h.targets(target, method, a.method())) continue;
            for (Constant c : a.constant()) {
                if (c.floatValue() == value) {
                    Object[] withValue = new Object[args.length + 1];
                    withValue[0] = value;
                    System.arraycopy(args, 0, withValue, 1, args.length);
                    value = (Float) h.call(withValue);
                    break;
                }
            }
        }
        return value;
    }

    /** A point (HEAD, TAIL) of target's method: each @Inject handler there runs with the arguments and a CallbackInfo. */
    public static void injectStandIn(Object target, String method, String point, Object... args) {
        for (Handler h : HANDLERS) {
            Inject a = h.method.getAnnotation(Inject.class);
            if (a == null || !h.targets(target, method, a.method())) continue;
            for (At at : a.at()) {
                if (at.value().equals(point)) {
                    Object[] withInfo = Arrays.copyOf(args, args.length + 1);
                    withInfo[args.length] = new CallbackInfo(method, a.cancellable());
                    h.call(withInfo);
                    break;
                }
            }
        }
    }

    private record Handler(Mixin mixin, Object instance, Method method) {
        boolean targets(Object target, String name, String[] methods) {
            return Arrays.asList(methods).contains(name) && Arrays.stream(mixin.value()).anyMatch(c -> c.isInstance(target));
        }

        Object call(Object[] args) {
            try {
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : instance,
                        Arrays.copyOf(args, method.getParameterCount()));
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
