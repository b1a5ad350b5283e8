// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

// Paths under the run folder (run/ in the current working directory).
public enum FMLPaths {
    GAMEDIR("run"),
    CONFIGDIR("run/config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path relative() {
        return Paths.get(relative);
    }

    public Path get() {
        // Forge resolves against the launcher's game directory, not the working directory.
        return Paths.get(System.getProperty("user.dir")).toAbsolutePath().resolve(relative);
    }
}
