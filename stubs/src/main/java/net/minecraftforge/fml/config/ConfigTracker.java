// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;

// Keeps every registered ModConfig; the host loads them from disk (posting ModConfigEvent.Loading).
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final ConcurrentHashMap<String, ModConfig> fileMap = new ConcurrentHashMap<>();
    private final EnumMap<ModConfig.Type, Set<ModConfig>> configSets = new EnumMap<>(ModConfig.Type.class);

    private ConfigTracker() {
        for (ModConfig.Type t : ModConfig.Type.values()) configSets.put(t, Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    public void trackConfig(ModConfig config) {
        if (fileMap.containsKey(config.getFileName())) {
            throw new RuntimeException("Detected config file conflict " + config.getFileName());
        }
        fileMap.put(config.getFileName(), config);
        configSets.get(config.getType()).add(config);
    }

    public ConcurrentHashMap<String, ModConfig> fileMap() {
        return fileMap;
    }

    public EnumMap<ModConfig.Type, Set<ModConfig>> configSets() {
        return configSets;
    }

    // Opens (creating or correcting as needed) each config of the type under the folder, then posts Loading.
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        List<ModConfig> list;
        synchronized (configSets.get(type)) {
            list = new ArrayList<>(configSets.get(type));
        }
        for (ModConfig config : list) openConfig(config, configBasePath);
    }

    public void openConfig(ModConfig config, Path configBasePath) {
        Path file = configBasePath.resolve(config.getFileName());
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new RuntimeException("Could not create config folder " + file.getParent(), e);
        }
        // Unlike Forge, no autosave or file watcher is set up, so edits made to the file while the
        // game runs are not reloaded.
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE)
                .build();
        data.load();
        config.setConfigData(data);
        if (!Files.exists(file)) data.save();
        config.fireEvent(new ModConfigEvent.Loading(config));
    }
}
