// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

// The mod's loading context: its MOD event bus and its registered configs.
public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;

    private final String modId;
    private final IEventBus modEventBus;

    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
        this.modEventBus = new EventBus("mod:" + modId);
        current = this;
        ModLoadingContext.get().setActiveModId(modId);
    }

    /**
     * Gives the last context constructed, or a new one with a fixed id; Forge's returns the
     * context of the mod now loading.
     */
    public static synchronized FMLJavaModLoadingContext get() {
        if (current == null) current = new FMLJavaModLoadingContext("kimetsucraft");
        return current;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, modId));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, modId, fileName));
    }
}
