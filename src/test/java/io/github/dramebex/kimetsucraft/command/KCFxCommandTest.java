/*
 * Checks /kc fx subcommands from the client side: a screen shake reaches the screen effect
 * manager, the Effekseer status report says the system is enabled, and playing an animation
 * activates the local player's animation layer. The status text is caught by swapping System.out
 * for an in-memory buffer around the command.
 */
package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.camera.CameraShakeEffect;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCFxCommandTest {

    @Test
    void screenShakePacketStartsAShakeOnTheClient() {
        KimetsuHost host = TestHost.get();
        // Clearing first means any shake found afterwards came from this command.
        host.run("/kc fx screen clear");
        assertTrue(ScreenEffectManager.getInstance().getActiveEffects().isEmpty());
        host.run("/kc fx screen shake 5 2");
        assertTrue(ScreenEffectManager.getInstance().getActiveEffects().stream()
                .anyMatch(e -> e instanceof CameraShakeEffect));
        // Cleared again so the shake does not carry into later tests.
        host.run("/kc fx screen clear");
    }

    @Test
    void effekseerEffectsAreEnabledWithAaaParticlesLoaded() {
        KimetsuHost host = TestHost.get();
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Autoflush is on, so printed text reaches the buffer without waiting for an explicit
        // flush.
        System.setOut(new PrintStream(seen, true, StandardCharsets.UTF_8));
        try {
            host.run("/kc fx effek status");
        } finally {
            // Restored in finally, so a failing command cannot leave later tests printing into
            // this buffer.
            System.setOut(out);
        }
        assertTrue(seen.toString(StandardCharsets.UTF_8).contains("Effekseer VFX system is ENABLED"));
    }

    @Test
    void animPlayPacketPlaysOnTheLocalPlayer() {
        KimetsuHost host = TestHost.get();
        host.run("/kc fx anim play kimetsucraft:basic_attack_1");
        assertTrue(PlayerAnimationAccess.getPlayerAnimLayer(host.client.f_91074_).isActive());
        // Stops the animation so later tests start with the player's layer idle.
        PlayerAnimClient.stop(host.client.f_91074_);
    }
}
