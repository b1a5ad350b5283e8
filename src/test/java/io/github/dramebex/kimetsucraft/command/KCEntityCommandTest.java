/*
 * Checks that the demon spawn command adds the requested number of demons to the overworld and
 * that removeall takes them out. A helper counts them by scanning the level's entities.
 */
package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCEntityCommandTest {

    @Test
    void demonSpawnPutsDemonsInTheLevelAndRemoveallTakesThemOut() {
        KimetsuHost host = TestHost.get();
        // Clearing first removes demons left by other tests, so the count after spawning is just
        // the two spawned here.
        host.run("/kc entity demon removeall");
        host.run("/kc entity demon spawn weak 2");
        assertEquals(2, demons(host));
        host.run("/kc entity demon removeall");
        assertEquals(0, demons(host));
    }

    private static long demons(KimetsuHost host) {
        long n = 0;
        // Entities already marked removed are skipped, so ones still listed after removeall do not
        // count.
        for (Entity e : host.overworld.m_8583_()) if (e instanceof BaseDemonEntity && !e.m_213877_()) n++;
        return n;
    }
}
