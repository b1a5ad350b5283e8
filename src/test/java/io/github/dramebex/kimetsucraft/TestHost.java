package io.github.dramebex.kimetsucraft;

import net.minecraft.world.level.GameRules;
import net.minecraftforge.host.KimetsuHost;

/** The one host of the test run: the mod is loaded once per JVM, as Forge loads it once per game. */
public final class TestHost {
    private static KimetsuHost host;

    private TestHost() {}

    /**
     * Synchronized so concurrent test classes cannot start a second host. If start() throws, host
     * stays null and the next call tries again.
     */
    public static synchronized KimetsuHost get() {
        if (host == null) {
            try {
                host = KimetsuHost.start();
                // a quiet test world (/gamerule doMobSpawning false): tests that want natural spawns turn it on
                host.overworld.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, host.server);
            } catch (Exception e) {
                throw new IllegalStateException("the mod did not start", e);
            }
        }
        return host;
    }
}
