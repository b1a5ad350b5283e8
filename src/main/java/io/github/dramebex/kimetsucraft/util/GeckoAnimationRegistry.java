/*
 * Catalogs GeckoLib models and the animation files that can play on them. Model definitions are
 * fixed when the class loads, including one per zenitsu_ variant. Animation files are found
 * lazily: the first call to any getter except getAnimationCategories runs initialize, which scans
 * the mod file's assets/kimetsucraft/animations tree or, failing that, a hard-coded classpath
 * list. Each file is tagged with a category from its folder, and a model accepts an animation only
 * when that animation's file category is in the model's validAnimCategories. reload clears the
 * scanned data and scans again.
 */
package io.github.dramebex.kimetsucraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.entity.GeckoRenderTunerVariants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeckoAnimationRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(GeckoAnimationRegistry.class);
    private static final Gson GSON = new Gson();

    /**
     * Describes a renderable model. validAnimCategories limits which animation file categories
     * isAnimationValidForModel and getValidAnimationsForModel accept for it.
     */
    public static class ModelDefinition {
        public final String id;
        public final String geoPath;
        public final String texturePath;
        public final Set<String> validAnimCategories;

        public ModelDefinition(String id, String geoPath, String texturePath, Set<String> validAnimCategories) {
            this.id = id;
            this.geoPath = geoPath;
            this.texturePath = texturePath;
            this.validAnimCategories = Collections.unmodifiableSet(validAnimCategories);
        }
    }

    public static class AnimationFile {
        public final String id;
        public final String filePath;
        public final String category;
        public final Set<String> animations;

        public AnimationFile(String id, String filePath, String category, Set<String> animations) {
            this.id = id;
            this.filePath = filePath;
            this.category = category;
            this.animations = Collections.unmodifiableSet(animations);
        }
    }

    /**
     * Insertion order is kept, so getAllModelIds lists the three fixed models first and then the
     * zenitsu variants in the order knownVariants returns them. reload leaves this map untouched.
     */
    private static final Map<String, ModelDefinition> MODEL_DEFINITIONS = new LinkedHashMap<>();
    static {
        MODEL_DEFINITIONS.put("water_dragon", new ModelDefinition(
                "water_dragon", "geo/water_dragon.geo.json", "textures/entity/water_dragon.png",
                Set.of("visual")));

        MODEL_DEFINITIONS.put("npc_model", new ModelDefinition(
                "npc_model", "geo/npc_model.geo.json", "textures/entity/npc/tanjiro.png",
                Set.of("water", "flame", "thunder", "npc", "demon")));

        MODEL_DEFINITIONS.put("flame_dragon", new ModelDefinition(
                "flame_dragon", "geo/flame_dragon.geo.json", "textures/entity/flame_dragon.png",
                Set.of("visual")));

        // Each zenitsu_ variant shares one geometry file and gets its own texture named from the
        // rest of its id. A variant zenitsu_x, for example, maps to
        // textures/entity/zenitsu_dragon/x.png and accepts only visual animations.
        for (String variant : GeckoRenderTunerVariants.knownVariants()) {
            if (!variant.startsWith("zenitsu_")) {
                continue;
            }
            String name = variant.substring("zenitsu_".length());
            MODEL_DEFINITIONS.put(variant, new ModelDefinition(
                    variant,
                    "geo/zenitsu_dragon.geo.json",
                    "textures/entity/zenitsu_dragon/" + name + ".png",
                    Set.of("visual")));
        }
    }

    private static final Map<String, AnimationFile> ANIMATION_FILE_REGISTRY = new LinkedHashMap<>();
    private static final Set<String> ALL_ANIMATION_NAMES = new TreeSet<>();
    /**
     * Guards the one-time scan. It is set before scanning starts, so a scan that fails or finds
     * nothing is not tried again until reload.
     */
    private static boolean initialized = false;

    private GeckoAnimationRegistry() {}

    /**
     * synchronized, so concurrent first callers cannot scan twice. The getters themselves read the
     * maps without holding the lock.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;

        LOGGER.info("Initializing GeckoLib Registry...");
        scanAnimations();
        LOGGER.info("GeckoLib Registry initialized: {} models, {} animation files, {} total animations",
                MODEL_DEFINITIONS.size(), ANIMATION_FILE_REGISTRY.size(), ALL_ANIMATION_NAMES.size());
    }

    /**
     * Falls back to the classpath list when the mod file is not found, when its animations folder
     * does not exist, or when any exception escapes. In that last case the fallback adds to, and
     * may overwrite, files already registered. The visual scan covers only the top folder; demon,
     * npc and the three npc subfolders are scanned one level each.
     */
    private static void scanAnimations() {
        try {
            IModFileInfo modFile = ModList.get().getModFileById("kimetsucraft");
            if (modFile == null) {
                scanAnimationsFromClasspath();
                return;
            }

            IModFile file = modFile.getFile();
            Path animRoot = file.findResource("assets", "kimetsucraft", "animations");

            if (!Files.exists(animRoot)) {
                scanAnimationsFromClasspath();
                return;
            }

            // Directories are filtered out here, so the demon and npc folders are not read as
            // files in the visual pass.
            scanAnimationDirectory(animRoot, "visual");

            Path demonRootPath = animRoot.resolve("demon");
            if (Files.exists(demonRootPath)) {
                scanAnimationDirectoryDirect(demonRootPath, "demon");
            }

            Path npcPath = animRoot.resolve("npc");
            if (Files.exists(npcPath)) {
                scanAnimationDirectoryDirect(npcPath, "npc");

                Path waterPath = npcPath.resolve("water");
                if (Files.exists(waterPath)) scanAnimationDirectoryDirect(waterPath, "water");

                Path flamePath = npcPath.resolve("flame");
                if (Files.exists(flamePath)) scanAnimationDirectoryDirect(flamePath, "flame");

                Path thunderPath = npcPath.resolve("thunder");
                if (Files.exists(thunderPath)) scanAnimationDirectoryDirect(thunderPath, "thunder");
            }
        } catch (Exception e) {
            LOGGER.error("Error scanning animations from mod file", e);
            scanAnimationsFromClasspath();
        }
    }

    private static void scanAnimationDirectory(Path dir, String category) {
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> !Files.isDirectory(p))
                    .filter(p -> p.toString().endsWith(".animation.json"))
                    .forEach(p -> registerAnimationFile(p, category));
        } catch (Exception e) {
            LOGGER.error("Error scanning animation directory: {}", dir, e);
        }
    }

    /**
     * Same as scanAnimationDirectory but without the directory filter, for folders that are
     * scanned without subfolders to skip.
     */
    private static void scanAnimationDirectoryDirect(Path dir, String category) {
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.toString().endsWith(".animation.json"))
                    .forEach(p -> registerAnimationFile(p, category));
        } catch (Exception e) {
            LOGGER.error("Error scanning animation directory: {}", dir, e);
        }
    }

    private static void registerAnimationFile(Path filePath, String category) {
        try {
            String content = Files.readString(filePath, StandardCharsets.UTF_8);
            String fileName = filePath.getFileName().toString();
            // The id is the file name with ".animation.json" removed, and the map is keyed by it.
            // Files with the same name in two folders therefore share one entry: the later scan
            // replaces the earlier one, the entry keeps its first position, and names from the
            // replaced file stay in ALL_ANIMATION_NAMES.
            String fileId = fileName.replace(".animation.json", "");

            Set<String> animations = parseAnimationsFromJson(content);

            // Files that fail to parse or hold no animation names are not registered at all.
            if (!animations.isEmpty()) {
                ANIMATION_FILE_REGISTRY.put(fileId, new AnimationFile(
                        fileId, filePath.toString(), category, animations));
                ALL_ANIMATION_NAMES.addAll(animations);

                LOGGER.debug("Registered animation file: {} [{}] with {} animations", fileId, category, animations.size());
            }
        } catch (Exception e) {
            LOGGER.error("Error processing animation file: {}", filePath, e);
        }
    }

    /**
     * Returns the keys of the top-level "animations" object in file order, skipping blank ones.
     * Empty content, invalid JSON or an "animations" value that is not an object throws inside the
     * try, which logs a warning and returns whatever was collected.
     */
    private static Set<String> parseAnimationsFromJson(String jsonContent) {
        Set<String> animations = new LinkedHashSet<>();
        try {
            JsonObject root = GSON.fromJson(jsonContent, JsonObject.class);
            if (root.has("animations")) {
                JsonObject animsObj = root.getAsJsonObject("animations");
                for (Map.Entry<String, JsonElement> entry : animsObj.entrySet()) {
                    String animName = entry.getKey();
                    if (animName != null && !animName.isBlank()) {
                        animations.add(animName);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to parse animation JSON: {}", e.getMessage());
        }
        return animations;
    }

    /**
     * Fixed list of {fileId, category} pairs that is used when the mod file cannot be scanned. A
     * file shows up in the registry through this path only if it is listed here.
     */
    private static void scanAnimationsFromClasspath() {
        String[][] animFiles = {
                {"water_dragon", "visual"}, {"flame_dragon", "visual"},
                {"zenitsu_dragon", "visual"},
                {"slayer_npc", "npc"}, {"demon_npc", "demon"},

                {"constant_flux", "water"}, {"dead_calm", "water"}, {"flowing_dance", "water"},
                {"water_dash", "water"}, {"water_surface_slash", "water"}, {"water_wheel", "water"},
                {"water_whirlpool", "water"},

                {"blazing_universe", "flame"}, {"blazing_universe_roll", "flame"},
                {"blazin_chain_1", "flame"}, {"blazin_chain_2", "flame"},
                {"blooming_flame_undulation", "flame"}, {"ember_guard", "flame"},
                {"ember_guard_fail", "flame"}, {"ember_guard_parry", "flame"},
                {"flame_tiger", "flame"}, {"rengoku_load", "flame"},
                {"rengoku_rush", "flame"}, {"rising_scorching_sun", "flame"},
                {"unknowing_fire", "flame"},

                {"heat_linghtning", "thunder"}, {"honoikazuchi", "thunder"},
                {"honoikazuchi_merge", "thunder"}, {"honoikazuchi_charge", "thunder"},
                {"honoikazuchi_remate", "thunder"}, {"rice_spirit", "thunder"},
                {"rumble_and_flash", "thunder"}, {"thunderclap_and_flash_dash", "thunder"},
                {"thunderclap_and_flash_load", "thunder"}, {"thunder_swarm_jump", "thunder"},
                {"thunder_swarm_load", "thunder"}, {"thunder_swarm_recovery", "thunder"},

                {"predator_leap", "demon"}, {"blood_area", "demon"}
        };

        String basePath = "assets/kimetsucraft/animations/";
        for (String[] entry : animFiles) {
            String fileId = entry[0];
            String category = entry[1];
            // The category picks the subfolder the same way scanAnimations does: {"water_dash",
            // "water"} resolves to
            // assets/kimetsucraft/animations/npc/water/water_dash.animation.json.
            String path = switch (category) {
                case "visual" -> basePath + fileId + ".animation.json";
                case "npc" -> basePath + "npc/" + fileId + ".animation.json";
                case "water" -> basePath + "npc/water/" + fileId + ".animation.json";
                case "flame" -> basePath + "npc/flame/" + fileId + ".animation.json";
                case "thunder" -> basePath + "npc/thunder/" + fileId + ".animation.json";
                case "demon" -> basePath + "demon/" + fileId + ".animation.json";
                default -> basePath + fileId + ".animation.json";
            };

            // A missing resource gives a null stream and is skipped without logging. Read errors
            // are logged only at debug level.
            try (InputStream is = GeckoAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
                if (is != null) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) sb.append(line).append('\n');
                        Set<String> animations = parseAnimationsFromJson(sb.toString());
                        if (!animations.isEmpty()) {
                            ANIMATION_FILE_REGISTRY.put(fileId, new AnimationFile(fileId, path, category, animations));
                            ALL_ANIMATION_NAMES.addAll(animations);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Could not load animation file: {}", path);
            }
        }
    }

    public static Set<String> getAllModelIds() {
        initialize();
        return Collections.unmodifiableSet(MODEL_DEFINITIONS.keySet());
    }

    public static ModelDefinition getModelDefinition(String modelId) {
        initialize();
        return MODEL_DEFINITIONS.get(modelId);
    }

    public static boolean hasModel(String modelId) {
        initialize();
        return MODEL_DEFINITIONS.containsKey(modelId);
    }

    public static Set<String> getAllAnimationFileIds() {
        initialize();
        return Collections.unmodifiableSet(ANIMATION_FILE_REGISTRY.keySet());
    }

    public static AnimationFile getAnimationFile(String fileId) {
        initialize();
        return ANIMATION_FILE_REGISTRY.get(fileId);
    }

    public static List<AnimationFile> getAnimationFilesByCategory(String category) {
        initialize();
        List<AnimationFile> result = new ArrayList<>();
        for (AnimationFile f : ANIMATION_FILE_REGISTRY.values()) {
            if (f.category.equals(category)) result.add(f);
        }
        return result;
    }

    public static Set<String> getAllAnimationNames() {
        initialize();
        return Collections.unmodifiableSet(ALL_ANIMATION_NAMES);
    }

    /**
     * Returns a new array on each call without triggering the scan. The names match the categories
     * that the scans assign.
     */
    public static String[] getAnimationCategories() {
        return new String[]{"visual", "npc", "water", "flame", "thunder", "demon"};
    }

    /**
     * Decided by the first registered file in insertion order that contains the name. If the same
     * name appears in a visual file and then an npc file, only the visual category is checked.
     * Unknown models and unregistered names give false.
     */
    public static boolean isAnimationValidForModel(String modelId, String animationName) {
        initialize();
        ModelDefinition model = MODEL_DEFINITIONS.get(modelId);
        if (model == null) return false;

        // Only the first file containing the animation decides its category
        for (AnimationFile file : ANIMATION_FILE_REGISTRY.values()) {
            if (file.animations.contains(animationName)) {
                return model.validAnimCategories.contains(file.category);
            }
        }
        return false;
    }

    /**
     * Collects every animation from files whose category the model accepts, sorted by TreeSet. For
     * example, npc_model merges the water, flame, thunder, npc and demon files, while water_dragon
     * takes only visual ones.
     */
    public static Set<String> getValidAnimationsForModel(String modelId) {
        initialize();
        ModelDefinition model = MODEL_DEFINITIONS.get(modelId);
        if (model == null) return Collections.emptySet();

        Set<String> validAnims = new TreeSet<>();
        for (AnimationFile file : ANIMATION_FILE_REGISTRY.values()) {
            if (model.validAnimCategories.contains(file.category)) {
                validAnims.addAll(file.animations);
            }
        }
        return validAnims;
    }

    /**
     * Returns the first matching file in registry order, or null if none contains the name.
     */
    public static AnimationFile findAnimationFile(String animationName) {
        initialize();
        for (AnimationFile file : ANIMATION_FILE_REGISTRY.values()) {
            if (file.animations.contains(animationName)) return file;
        }
        return null;
    }

    /**
     * Clears only the scanned animation data and rescans. Holding the lock across clear and
     * initialize keeps another initialize call from running in between.
     */
    public static synchronized void reload() {
        ANIMATION_FILE_REGISTRY.clear();
        ALL_ANIMATION_NAMES.clear();
        initialized = false;
        initialize();
    }
}
