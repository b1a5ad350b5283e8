/*
 * Lists the mod's built-in player animation JSON files as kimetsucraft ResourceLocations. It finds
 * where KimetsuCraft was loaded from and then either walks an unpacked directory tree or scans the
 * entries of a jar, looking under assets/kimetsucraft/player_animation/. Every failure falls back
 * to an empty list, and an I/O error partway through a scan returns whatever had been collected so
 * far.
 */
package io.github.dramebex.kimetsucraft.util;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.resources.ResourceLocation;

public final class AnimationAssets {
    private static final String ROOT = "assets/kimetsucraft/player_animation/";

    private AnimationAssets() {}

    public static List<ResourceLocation> listBuiltinAnimations() {
        try {
            URL codeSource = KimetsuCraft.class.getProtectionDomain().getCodeSource().getLocation();
            if (codeSource == null) return Collections.emptyList();

            Path location;
            try {
                location = Paths.get(codeSource.toURI());
            } catch (URISyntaxException e) {
                return Collections.emptyList();
            }

            // Unpacked case, such as running from a build directory. Files.walk descends into
            // subfolders, so nested files are included as well.
            if (Files.isDirectory(location)) {
                Path root = location.resolve(ROOT);
                if (!Files.exists(root)) return Collections.emptyList();
                List<ResourceLocation> list = new ArrayList<>();
                try {
                    Files.walk(root)
                            .filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".json"))
                            .forEach(p -> {
                                // Separators are turned into '/' and ".json" is removed, so
                                // player_animation/sword/slash.json under the root becomes
                                // kimetsucraft:player_animation/sword/slash.
                                String rel = root.relativize(p).toString().replace(File.separatorChar, '/');
                                String path = "player_animation/" + rel.substring(0, rel.length() - ".json".length());
                                list.add(new ResourceLocation("kimetsucraft", path));
                            });
                } catch (IOException ignored) {
                }
                return list;
            }

            // Packaged case: jar entry names always use '/', so stripping ROOT and ".json" gives
            // the same relative path as the directory branch. A location that is neither a
            // directory nor a .jar gives an empty list.
            if (Files.isRegularFile(location) && location.toString().endsWith(".jar")) {
                List<ResourceLocation> out = new ArrayList<>();
                try (JarFile jar = new JarFile(location.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        String name = e.getName();
                        if (name.startsWith(ROOT) && name.endsWith(".json") && !e.isDirectory()) {
                            String sub = name.substring(ROOT.length(), name.length() - ".json".length());
                            String path = "player_animation/" + sub;
                            out.add(new ResourceLocation("kimetsucraft", path));
                        }
                    }
                } catch (IOException ignored) {
                }
                return out;
            }
        } catch (Throwable ignored) {
        }
        return Collections.emptyList();
    }
}
