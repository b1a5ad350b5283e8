// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.config;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

// One registered config file of a mod: its type, spec, file name and (once loaded) its data.
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;
    private CommentedConfig configData;
    private Path fullPath;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml");
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec<?> getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public CommentedConfig getConfigData() {
        return configData;
    }

    // Used by the tracker when the file is opened (or data synced).
    public void setConfigData(CommentedConfig data) {
        this.configData = data;
        if (data instanceof FileConfig fc) fullPath = fc.getNioPath();
        spec.acceptConfig(data);
    }

    public Path getFullPath() {
        if (configData instanceof FileConfig fc) return fc.getNioPath();
        return fullPath;
    }

    public void save() {
        if (configData instanceof FileConfig fc) fc.save();
    }

    // Data sent by the server: parsed (TOML) into memory and taken as this config's data; posts Reloading.
    public void acceptSyncedConfig(byte[] bytes) {
        if (bytes == null) return;
        CommentedConfig parsed = TomlFormat.instance().createParser().parse(new ByteArrayInputStream(bytes));
        setConfigData(parsed);
        fireEvent(new ModConfigEvent.Reloading(this));
    }

    public void fireEvent(ModConfigEvent event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }

    @Override
    public String toString() {
        return "ModConfig[" + modId + ":" + fileName + " " + type + "]";
    }
}
