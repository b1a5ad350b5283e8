/*
 * Drives the gameplay config editor screen. It types the damage tie policy that is not current
 * into the editor's box and clicks Save. It then checks the live config value, the server config
 * file on disk and what the reopened editor shows. The finally block sets the original policy back
 * and saves it.
 */
package io.github.dramebex.kimetsucraft.network.configeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.combat.AttackPriorityTiePolicy;
import io.github.dramebex.kimetsucraft.TestHost;

import net.minecraft.client.gui.components.EditBox;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.host.KimetsuHost;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GeneralConfigSaveTest {

    @Test
    void savedEditChangesTheServerConfigAndTheReopenedEditorShowsIt() throws Exception {
        KimetsuHost host = TestHost.get();
        AttackPriorityTiePolicy before = GameplayConfig.COMMON.damageTiePolicy();
        // Picks whichever of ATTACKER_WINS and DEFENDER_WINS is not current, so the save always
        // changes the value. For example, a current ATTACKER_WINS gives DEFENDER_WINS, and any
        // other value gives ATTACKER_WINS.
        AttackPriorityTiePolicy other = before == AttackPriorityTiePolicy.ATTACKER_WINS
                ? AttackPriorityTiePolicy.DEFENDER_WINS : AttackPriorityTiePolicy.ATTACKER_WINS;
        try {
            host.run("/kc config gameplay");
            field(host).m_94144_(other.name());
            host.run("click Save");
            assertEquals(other, GameplayConfig.COMMON.damageTiePolicy());
            assertTrue(Files.readString(FMLPaths.GAMEDIR.get().resolve("serverconfig/kimetsucraft-gameplay-common.toml"))
                    .contains("damageTiePolicy = \"" + other.name() + "\""));

            // After m_91152_(null), the editor is opened again by command, and the box found there
            // must show the saved name.
            host.client.m_91152_(null);
            host.run("/kc config gameplay");
            assertEquals(other.name(), field(host).m_94155_());
        } finally {
            GameplayConfig.COMMON.damageTiePolicyEnum.set(before); // the saved file stays as it was
            GameplayConfig.COMMON.damageTiePolicyEnum.save();
            host.client.m_91152_(null);
        }
    }

    /**
     * Scans the current screen's renderables for the EditBox labelled Damage Tie Policy. If there
     * is none, it fails with an AssertionError that names the screen.
     */
    private static EditBox field(KimetsuHost host) {
        for (var r : host.client.f_91080_.renderables()) {
            if (r instanceof EditBox box && box.m_6035_().getString().equals("Damage Tie Policy")) return box;
        }
        throw new AssertionError("no Damage Tie Policy field on " + host.client.f_91080_);
    }
}
