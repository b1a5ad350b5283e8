// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// The game tests known to the test server: each @GameTest method of a registered class.
// The host's gametest run runs them as the game test server does.
public class GameTestRegistry {
    private static final List<Method> TEST_FUNCTIONS = new ArrayList<>();

    public static void register(Class<?> testClass) {
        // Minecraft sorts these methods by name; this stub keeps reflection order.
        for (Method method : testClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(GameTest.class)) TEST_FUNCTIONS.add(method);
        }
    }

    public static Collection<Method> testFunctions() {
        return Collections.unmodifiableList(TEST_FUNCTIONS);
    }
}
