package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraShakeEffect;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCFxCommandTest {

    @Test
    void screenShakePacketStartsAShakeOnTheClient() {
        KimetsuHost host = TestHost.get();
        host.run("/kc fx screen clear");
        assertTrue(ScreenEffectManager.getInstance().getActiveEffects().isEmpty());
        host.run("/kc fx screen shake 5 2");
        assertTrue(ScreenEffectManager.getInstance().getActiveEffects().stream()
                .anyMatch(e -> e instanceof CameraShakeEffect));
        host.run("/kc fx screen clear");
    }
}
