package io.github.dramebex.kimetsucraft;

import net.minecraftforge.host.KimetsuHost;

/** The one host of the test run: the mod is loaded once per JVM, as Forge loads it once per game. */
public final class TestHost {
    private static KimetsuHost host;

    private TestHost() {}

    public static synchronized KimetsuHost get() {
        if (host == null) {
            try {
                host = KimetsuHost.start();
            } catch (Exception e) {
                throw new IllegalStateException("the mod did not start", e);
            }
        }
        return host;
    }
}
