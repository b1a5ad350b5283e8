// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

// Paths under the run folder (the current working directory).
public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path relative() {
        return Paths.get(relative);
    }

    public Path get() {
        Path game = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
