// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data;

import java.nio.file.Path;

/** Where data generation writes (plain: nothing is written by the stand-in providers). */
public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }
}
