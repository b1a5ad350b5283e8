package io.github.dramebex.kimetsucraft.client.screen.menu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The preview's virtual camera: how the menu stage frames the player dummy for each animation.
 *
 * <p>Framings are read from {@code menu/stage_camera.json}: the source tree's copy when running
 * from a working tree, otherwise the bundled resource. Saving writes the source tree's copy, or a
 * file in the config directory when there is no source tree.
 */
public final class MenuStageCamera {
    /** Offset from the stage anchor, scale factor, and body rotation in degrees. */
    public record Framing(int dx, int dy, float scale, float yaw, float pitch, float roll) {
    }

    /** Used for animations that have no authored framing. */
    public static final Framing DEFAULT = new Framing(0, 0, 1.0f, 18.0f, 12.0f, 0.0f);

    private static final String FILE_NAME = "stage_camera.json";
    private static final ResourceLocation RESOURCE = new ResourceLocation("kimetsucraft",
            "menu/" + FILE_NAME);

    /** Keyed by the animation id's path. */
    private static Map<String, Framing> framings;

    private MenuStageCamera() {
    }

    /** The framing authored for {@code animId}, or {@link #DEFAULT} when there is none. */
    public static Framing get(ResourceLocation animId) {
        if (framings == null) {
            framings = load();
        }
        return framings.getOrDefault(animId.m_135815_(), DEFAULT);
    }

    /** Linear blend of every field from {@code from} to {@code to}. */
    public static Framing lerp(Framing from, Framing to, float t) {
        return new Framing(Math.round(from.dx() + (to.dx() - from.dx()) * t),
                Math.round(from.dy() + (to.dy() - from.dy()) * t),
                from.scale() + (to.scale() - from.scale()) * t, from.yaw() + (to.yaw() - from.yaw()) * t,
                from.pitch() + (to.pitch() - from.pitch()) * t, from.roll() + (to.roll() - from.roll()) * t);
    }

    /** Set {@code framing} for {@code animId} in memory, so the preview shows it at once. */
    public static void put(ResourceLocation animId, Framing framing) {
        if (framings == null) {
            framings = load();
        }
        framings.put(animId.m_135815_(), framing);
    }

    /**
     * Write every framing to the source tree's {@code stage_camera.json}, or to the config
     * directory when there is no source tree.
     *
     * @return the file's absolute path.
     */
    public static Path save() throws IOException {
        if (framings == null) {
            framings = load();
        }
        Path file = sourceFile();
        if (file == null) {
            file = FMLPaths.CONFIGDIR.get().resolve("kimetsucraft").resolve(FILE_NAME);
        }
        Files.createDirectories(file.getParent());
        Files.writeString(file, write());
        return file.toAbsolutePath().normalize();
    }

    /**
     * The working tree's copy when running from it; null when the source tree's assets directory
     * isn't there.
     */
    private static Path sourceFile() {
        Path menu = Path.of("..", "src", "main", "resources", "assets", "kimetsucraft", "menu");
        return Files.isDirectory(menu.getParent()) ? menu.resolve(FILE_NAME) : null;
    }

    private static Map<String, Framing> load() {
        Path source = sourceFile();
        if (source != null && Files.isRegularFile(source)) {
            try (BufferedReader reader = Files.newBufferedReader(source)) {
                return parse(JsonParser.parseReader(reader));
            } catch (Exception ex) {
                KimetsuCraft.LOGGER.warn("Failed to read stage camera config from {}", source, ex);
            }
        }
        // Fall back to the bundled copy from the resource manager.
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(RESOURCE);
        if (resource.isPresent()) {
            try (BufferedReader reader = resource.get().m_215508_()) {
                return parse(JsonParser.parseReader(reader));
            } catch (Exception ex) {
                KimetsuCraft.LOGGER.warn("Failed to read stage camera config from {}", RESOURCE, ex);
            }
        }
        return new LinkedHashMap<>();
    }

    private static Map<String, Framing> parse(JsonElement root) {
        Map<String, Framing> parsed = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
            JsonObject value = entry.getValue().getAsJsonObject();
            parsed.put(entry.getKey(), new Framing(
                    value.get("dx").getAsInt(), value.get("dy").getAsInt(), value.get("scale").getAsFloat(),
                    value.get("yaw").getAsFloat(), value.get("pitch").getAsFloat(), value.get("roll").getAsFloat()));
        }
        return parsed;
    }

    private static String write() {
        StringBuilder json = new StringBuilder("{\n");
        Iterator<Map.Entry<String, Framing>> entries = new TreeMap<>(framings).entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, Framing> entry = entries.next();
            Framing f = entry.getValue();
            json.append(String.format(Locale.ROOT,
                    "  \"%s\": { \"dx\": %d, \"dy\": %d, \"scale\": %.3f, \"yaw\": %.1f, \"pitch\": %.1f, \"roll\": %.1f }",
                    entry.getKey(), f.dx(), f.dy(), f.scale(), f.yaw(), f.pitch(), f.roll()));
            json.append(entries.hasNext() ? ",\n" : "\n");
        }
        return json.append("}\n").toString();
    }
}
