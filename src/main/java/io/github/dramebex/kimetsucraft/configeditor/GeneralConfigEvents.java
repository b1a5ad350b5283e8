/*
 * Listens on the mod event bus for config load and reload events, maps each ModConfig to its
 * domain by spec identity, and keeps it in ACTIVE_CONFIGS for getActiveConfig. A first load of the
 * techniques domain refreshes technique definitions. A reload instead pushes every field of the
 * domain through GeneralConfigRuntimeApplier, logs the resulting messages and broadcasts the
 * config through ServerConfigSyncService.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.configsync.ServerConfigSyncService;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GeneralConfigEvents {
    /**
     * Holds the most recent ModConfig per domain; a reload replaces the earlier entry, and a
     * domain that was never loaded yields null.
     */
    private static final Map<GeneralConfigDomain, ModConfig> ACTIVE_CONFIGS = new EnumMap<>(GeneralConfigDomain.class);

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        handle(event.getConfig(), false);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        handle(event.getConfig(), true);
    }

    @Nullable
    public static ModConfig getActiveConfig(GeneralConfigDomain domain) {
        return ACTIVE_CONFIGS.get(domain);
    }

    private static void handle(ModConfig config, boolean reloading) {
        GeneralConfigDomain domain = resolveDomain(config);
        if (domain == null) {
            return;
        }
        ACTIVE_CONFIGS.put(domain, config);

        // Technique definitions are refreshed only on the first load; on reload the techniques
        // domain goes through the applier like every other domain.
        if (!reloading && domain == GeneralConfigDomain.TECHNIQUES) {
            Techniques.refreshDefinitionsFromConfig();
        }

        if (reloading) {
            GeneralConfigRuntimeApplier.ApplyReport applyReport = GeneralConfigRuntimeApplier.apply(
                domain,
                GeneralConfigFieldCatalog.getDescriptors(domain).stream().map(GeneralConfigFieldDescriptor::id).toList(),
                true
            );
            if (applyReport.messages().isEmpty()) {
                KimetsuCraft.LOGGER.info("Reloaded {} config", domain.id());
            } else {
                KimetsuCraft.LOGGER.info("Reloaded {} config. {}", domain.id(), String.join(" ", applyReport.messages()));
            }
            ServerConfigSyncService.broadcast(config);
        }
    }

    @Nullable
    private static GeneralConfigDomain resolveDomain(ModConfig config) {
        for (GeneralConfigDomain domain : GeneralConfigDomain.values()) {
            // Specs are matched by reference, so only the exact object returned by domain.spec()
            // matches; configs with any other spec return null and are ignored by handle.
            if (config.getSpec() == domain.spec()) {
                return domain;
            }
        }
        return null;
    }

    private GeneralConfigEvents() {
    }
}
