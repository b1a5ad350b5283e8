// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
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
        for (String name : findClassNames(packagePrefix)) {
            Class<?> c;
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

    // Class names under the package, from the folders and jars of java.class.path, sorted.
    static List<String> findClassNames(String packagePrefix) {
        String rel = packagePrefix.replace('.', '/');
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path p = Path.of(entry);
            if (Files.isDirectory(p)) {
                Path root = p.resolve(rel);
                if (!Files.isDirectory(root)) continue;
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(f -> f.toString().endsWith(".class")).forEach(f ->
                            names.add(toName(p.relativize(f).toString().replace(File.separatorChar, '/'))));
                } catch (IOException ignored) {
                    // unreadable folder: skip
                }
            } else if (entry.endsWith(".jar") && Files.isRegularFile(p)) {
                try (JarFile jar = new JarFile(p.toFile())) {
                    Enumeration<JarEntry> en = jar.entries();
                    while (en.hasMoreElements()) {
                        String n = en.nextElement().getName();
                        if (n.startsWith(rel + "/") && n.endsWith(".class")) names.add(toName(n));
                    }
                } catch (IOException ignored) {
                    // unreadable jar: skip
                }
            }
        }
        names.sort(null);
        return names;
    }

    private static String toName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
