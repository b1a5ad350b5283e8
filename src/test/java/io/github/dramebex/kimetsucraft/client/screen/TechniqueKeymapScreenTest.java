/*
 * Checks the technique keymap screen reached from the breath overview. Reset puts the first water
 * technique in slot 0, and the clear button sets it to NONE; each change is also written to
 * kimetsucraft-keymap.json in the config folder.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.JsonParser;

import io.github.dramebex.kimetsucraft.TestHost;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.nio.file.Files;

import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.host.KimetsuHost;

import org.junit.jupiter.api.Test;

class TechniqueKeymapScreenTest {

    /**
     * Reads the keymap file fresh each call and returns entry i of its "slots" array as a string.
     * It fails if the file, the array or the entry is missing.
     */
    private static String savedSlot(int i) throws Exception {
        String json = Files.readString(FMLPaths.CONFIGDIR.get().resolve("kimetsucraft-keymap.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("slots").get(i).getAsString();
    }

    @Test
    void resetFillsTheFirstSlotAndItsClearButtonEmptiesItBothSavedToTheKeymapFile() throws Exception {
        KimetsuHost host = TestHost.get();
        host.run("/kc player reset");
        host.run("/kc player breath water");
        host.client.m_91152_(new BreathOverviewScreen());
        host.run("click Combat Settings");
        assertInstanceOf(TechniqueKeymapScreen.class, host.client.f_91080_);

        host.run("click Reset");
        TechniqueId first = Techniques.listByBreath(BreathType.WATER).get(0);
        assertEquals(first, TechniqueKeymapManager.getAssigned(0));
        // The file stores the technique's enum name, and reading it right after the click shows
        // the save happens at once.
        assertEquals(first.name(), savedSlot(0));

        host.run("click x");
        assertEquals(TechniqueId.NONE, TechniqueKeymapManager.getAssigned(0));
        assertEquals("NONE", savedSlot(0));
        host.run("click Close");
    }
}
