// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * The resource manager of this stand-in: reads "assets/" or "data/" folders found through the class loader
 * (folders or jars on the class path, e.g. the built mod), plus src/main/resources of the working directory.
 * Earlier roots win when two hold the same file.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<Path> roots;

    public MultiPackResourceManager(PackType type) {
        // Minecraft's constructor takes the list of packs to read; this stub finds its own folders
        // through defaultRoots.
        this(type, defaultRoots(type));
    }

    public MultiPackResourceManager(PackType type, List<Path> roots) {
        this.type = type;
        this.roots = List.copyOf(roots);
    }

    public PackType type() {
        return type;
    }

    public List<Path> roots() {
        return roots;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // The first root holding the file wins; in Minecraft the pack added last overrides earlier
        // ones.
        for (Path root : roots) {
            Path file = root.resolve(location.m_135827_()).resolve(location.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(open(root, file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        for (Path root : roots) {
            for (Path nsDir : children(root)) {
                String namespace = name(nsDir);
                Path base = nsDir.resolve(path);
                if (!Files.isDirectory(base)) continue;
                List<Path> files = new ArrayList<>();
                try (Stream<Path> walk = Files.walk(base)) {
                    walk.filter(Files::isRegularFile).forEach(files::add);
                } catch (IOException e) {
                    continue;
                }
                files.sort(null);
                for (Path file : files) {
                    String rel = nsDir.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    ResourceLocation location;
                    try {
                        location = new ResourceLocation(namespace, rel);
                    } catch (RuntimeException invalid) {
                        continue;
                    }
                    // Keeps the first root's copy of a location, again the reverse of Minecraft,
                    // where later packs replace earlier ones in listed resources.
                    if (!out.containsKey(location) && filter.test(location)) out.put(location, open(root, file));
                }
            }
        }
        return out;
    }

    /** The namespaces with a folder in any root. */
    public Set<String> namespaces() {
        Set<String> out = new LinkedHashSet<>();
        for (Path root : roots) for (Path ns : children(root)) out.add(name(ns));
        return out;
    }

    /** Runs one reload listener to the end on this thread, as the game does at start and on /reload. */
    public void reloadNow(PreparableReloadListener listener) {
        listener.m_5540_(CompletableFuture::completedFuture, this, null, null, Runnable::run, Runnable::run).join();
    }

    private static Resource open(Path root, Path file) {
        return new Resource(root.toString(), () -> Files.newInputStream(file));
    }

    private static String name(Path dir) {
        String n = dir.getFileName().toString();
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    private static List<Path> children(Path dir) {
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        List<Path> out = new ArrayList<>();
        try (Stream<Path> list = Files.list(dir)) {
            list.filter(Files::isDirectory).forEach(out::add);
        } catch (IOException e) {
            return Collections.emptyList();
        }
        out.sort(null);
        return out;
    }

    /** "<dir>" folders on the class path (found directly or beside pack.mcmeta), then src/main/resources/<dir>. */
    public static List<Path> defaultRoots(PackType type) {
        String dir = type.getDirectory();
        Set<Path> roots = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = MultiPackResourceManager.class.getClassLoader();
        try {
            for (Enumeration<URL> e = loader.getResources(dir); e.hasMoreElements(); ) {
                Path p = toPath(e.nextElement());
                if (p != null && Files.isDirectory(p)) roots.add(p);
            }
            for (Enumeration<URL> e = loader.getResources("pack.mcmeta"); e.hasMoreElements(); ) {
                Path p = toPath(e.nextElement());
                if (p != null && p.getParent() != null && Files.isDirectory(p.getParent().resolve(dir))) {
                    roots.add(p.getParent().resolve(dir));
                }
            }
        } catch (IOException ignored) {
            // nothing more on the class path
        }
        Path source = Paths.get("src", "main", "resources", dir).toAbsolutePath().normalize();
        if (Files.isDirectory(source)) roots.add(source);
        return new ArrayList<>(roots);
    }

    private static Path toPath(URL url) {
        try {
            URI uri = url.toURI();
            if ("file".equals(uri.getScheme())) return Paths.get(uri).toAbsolutePath().normalize();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException exists) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.provider().getPath(uri);
            }
        } catch (Exception ignored) {
            // not a place we can read as files
        }
        return null;
    }
}
