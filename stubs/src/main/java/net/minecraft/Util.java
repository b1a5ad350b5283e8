// Stand-in for Minecraft (not served by a registry here).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Util {
    private Util() {}

    private static final OS PLATFORM = new OS();

    // getPlatform
    public static OS m_137581_() { return PLATFORM; }

    // memoize
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, function);
    }

    public static final class OS {
        // openUri: there is no browser here, so the link is printed
        public void m_137646_(String uri) { System.out.println("[open link] " + uri); }
    }
}
