// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    // A path inside the mod's resources, e.g. findResource("assets", "kimetsucraft", "animations").
    Path findResource(String... pathName);
}
