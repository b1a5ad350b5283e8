package io.github.dramebex.kimetsucraft.command;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.client.screen.GeneralConfigEditorScreen;

import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class KCConfigCommandTest {

    @Test
    void configGameplayOpensTheEditorOnTheClient() {
        KimetsuHost host = TestHost.get();
        host.client.m_91152_(null);
        host.run("/kc config gameplay");
        assertInstanceOf(GeneralConfigEditorScreen.class, host.client.f_91080_);
        host.client.m_91152_(null);
    }
}
