// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

// The loaded mods: Minecraft, Forge, KimetsuCraft (whose files are its resources folder) and the mods the stand-in holds.
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {
        loaded.add("minecraft");
        loaded.add("forge");
        loaded.add("kimetsucraft");
        loaded.add("aaa_particles");
        loaded.add("geckolib");
        loaded.add("playeranimator");
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        if (!"kimetsucraft".equals(modId)) return null;
        Path root = resourcesRoot();
        IModFile file = new IModFile() {
            @Override
            public Path findResource(String... pathName) {
                Path p = root;
                for (String part : pathName) p = p.resolve(part);
                return p;
            }

        };
        return () -> file;
    }

    // The folder holding META-INF/mods.toml: from the class path if it is a folder, else src/main/resources.
    static Path resourcesRoot() {
        try {
            URL url = ModList.class.getClassLoader().getResource("META-INF/mods.toml");
            if (url != null && "file".equals(url.getProtocol())) {
                return Paths.get(url.toURI()).getParent().getParent();
            }
        } catch (Exception ignored) {
            // fall through
        }
        Path src = Paths.get(System.getProperty("user.dir"), "src", "main", "resources");
        return Files.isDirectory(src) ? src : Paths.get(System.getProperty("user.dir"));
    }
}
