// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

// Finds the mod's @Mod.EventBusSubscriber classes on the class path and registers each on its bus,
// when its modid and Dist match (as FML does when loading a mod).
public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    public static List<Class<?>> inject(String modId, String packagePrefix) {
        List<Class<?>> done = new ArrayList<>();
        // Candidates come from listing the package on the class path, not from Forge's annotation
        // scan of the mod file, so a subscriber outside that package is not found.
        for (String name : findClassNames(packagePrefix)) {
            Class<?> c;
            // A class that fails to load is skipped silently here; Forge stops loading with an
            // error.
            try {
                c = Class.forName(name, false, AutomaticEventSubscriber.class.getClassLoader());
            } catch (Throwable t) {
                continue; // a class left out of the build
            }
            Mod.EventBusSubscriber ann = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (ann == null) continue;
            if (!ann.modid().isEmpty() && !ann.modid().equals(modId)) continue;
            if (!Arrays.asList(ann.value()).contains(FMLEnvironment.dist)) continue;
            ann.bus().bus().get().register(c);
            done.add(c);
        }
        return done;
    }

    // Class names under the package, from the folders and jars that the class loader serves it from, sorted.
    public static List<String> findClassNames(String packagePrefix) {
        String rel = packagePrefix.replace('.', '/');
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = AutomaticEventSubscriber.class.getClassLoader().getResources(rel);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    Path base = root;
                    for (int i = 0; i < rel.split("/").length; i++) base = base.getParent();
                    Path top = base;
                    try (Stream<Path> s = Files.walk(root)) {
                        s.filter(f -> f.toString().endsWith(".class")).forEach(f ->
                                names.add(toName(top.relativize(f).toString().replace(File.separatorChar, '/'))));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    String jarPath = url.getPath().substring("file:".length(), url.getPath().indexOf("!/"));
                    try (JarFile jar = new JarFile(URLDecoder.decode(jarPath, StandardCharsets.UTF_8))) {
                        Enumeration<JarEntry> en = jar.entries();
                        while (en.hasMoreElements()) {
                            String n = en.nextElement().getName();
                            if (n.startsWith(rel + "/") && n.endsWith(".class")) names.add(toName(n));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the classes of " + packagePrefix, e);
        }
        names.sort(null);
        return names;
    }

    private static String toName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
