/*
 * Builds editor snapshots of a config domain and runs the admin save pipeline for it. save decodes
 * the edited tag, checks per-field and cross-field rules, diffs the result against the values held
 * before the edit, writes the bindings and persists the config. If writing or persisting throws,
 * the changed fields are rolled back. On success it runs runtime application and, when something
 * changed, broadcasts the active config to clients. Success and failure results both carry a
 * freshly built snapshot. Keys in the decoded value map have the form "domainId:path".
 */
package io.github.dramebex.kimetsucraft.configeditor;

import io.github.dramebex.kimetsucraft.configsync.ServerConfigSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.config.ModConfig;

public final class GeneralConfigAdminService {
    private GeneralConfigAdminService() {
    }

    /**
     * A null, blank or unknown id falls back to GAMEPLAY. The domain summaries cover every domain
     * in enum order, while descriptor ids, defaults and current values cover only the selected
     * domain. The snapshot's trailing list is always empty here.
     */
    public static GeneralConfigEditorSnapshot buildSnapshot(@Nullable String requestedDomainId) {
        GeneralConfigDomain selectedDomain = GeneralConfigDomain.byId(requestedDomainId);
        if (selectedDomain == null) {
            selectedDomain = GeneralConfigDomain.GAMEPLAY;
        }

        List<GeneralConfigEditorSnapshot.DomainSummary> domains = Arrays.stream(GeneralConfigDomain.values())
                .map(domain -> new GeneralConfigEditorSnapshot.DomainSummary(domain.id(), domain.displayName(), domain.description()))
                .collect(Collectors.toList());

        List<String> descriptorIds = GeneralConfigFieldCatalog.getDescriptors(selectedDomain).stream()
                .map(GeneralConfigFieldDescriptor::id)
                .collect(Collectors.toList());

        return new GeneralConfigEditorSnapshot(
                selectedDomain.id(),
                domains,
                descriptorIds,
                GeneralConfigEditorCodec.writeDefaults(selectedDomain),
                GeneralConfigEditorCodec.writeCurrent(selectedDomain),
                List.of()
        );
    }

    /**
     * A null tag is decoded as an empty one. Every early return goes through failure, so the
     * caller always gets a result rather than an exception, except from code after persistence.
     */
    public static GeneralConfigSaveResult save(String domainId, @Nullable CompoundTag editedValues, boolean refreshLiveState) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        GeneralConfigDomain domain = GeneralConfigDomain.byId(domainId);
        if (domain == null) {
            errors.add("Unknown config domain: " + domainId);
            return failure(domainId, errors, warnings);
        }

        // Captured before any binding is written, so collectChangedFieldIds compares the edit
        // against the pre-save state.
        CompoundTag before = GeneralConfigEditorCodec.writeCurrent(domain);
        GeneralConfigEditorCodec.ReadResult readResult =
                GeneralConfigEditorCodec.readEditedValues(domain, editedValues == null ? new CompoundTag() : editedValues);
        warnings.addAll(readResult.warnings());

        // Decoding errors stop the save before cross-field checks, but decoding warnings are still
        // returned with the failure.
        if (!readResult.errors().isEmpty()) {
            errors.addAll(readResult.errors());
            return failure(domain.id(), errors, warnings);
        }

        validateCrossFieldValues(domain, readResult.values(), errors);
        if (!errors.isEmpty()) {
            return failure(domain.id(), errors, warnings);
        }

        List<GeneralConfigFieldDescriptor> descriptors = GeneralConfigFieldCatalog.getDescriptors(domain);
        List<String> changedFieldIds = GeneralConfigEditorCodec.collectChangedFieldIds(
                before,
                readResult.normalizedValues(),
                descriptors
        );
        appendDemonSpawnWarnings(domain, readResult.values(), changedFieldIds, warnings);
        // Action names are deduplicated in first-seen order. Changed ids with no catalog
        // descriptor contribute no action.
        Set<String> applyActions = new LinkedHashSet<>();
        for (String fieldId : changedFieldIds) {
            GeneralConfigFieldDescriptor descriptor = GeneralConfigFieldCatalog.get(fieldId);
            if (descriptor != null) {
                applyActions.add(descriptor.applyAction().name());
            }
        }

        if (applyActions.contains(GeneralConfigFieldDescriptor.ApplyAction.RESTART_SERVER.name())) {
            warnings.add("Restart the server to apply natural demon spawn table changes.");
        }

        // Only changed fields are captured, and this happens before any setValue. On a duplicate
        // id the first value is kept. These are the only values rollback restores.
        Map<String, Object> previousValues = changedFieldIds.stream()
                .map(GeneralConfigFieldCatalog::getBinding)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(
                        binding -> binding.descriptor().id(),
                        GeneralConfigFieldCatalog.Binding::currentValue,
                        (left, right) -> left,
                        LinkedHashMap::new
                ));

        try {
            // Every binding of the domain is written whenever the decoded map has a value for it,
            // not just changed ones. Null or missing values leave the binding untouched.
            for (GeneralConfigFieldCatalog.Binding binding : GeneralConfigFieldCatalog.getBindings(domain)) {
                Object nextValue = readResult.values().get(binding.descriptor().id());
                if (nextValue != null) {
                    binding.setValue(nextValue);
                }
            }
            saveConfig(domain);
        } catch (Exception ex) {
            rollback(previousValues);
            errors.add("Failed to persist config to disk: " + ex.getMessage());
            return failure(domain.id(), errors, warnings);
        }

        GeneralConfigRuntimeApplier.ApplyReport applyReport =
                GeneralConfigRuntimeApplier.apply(domain, changedFieldIds, refreshLiveState);
        warnings.addAll(applyReport.messages());

        // Nothing is broadcast when no field changed. The sync message appears only when at least
        // one client received it.
        if (!changedFieldIds.isEmpty()) {
            int syncedClients = ServerConfigSyncService.broadcast(GeneralConfigEvents.getActiveConfig(domain));
            if (syncedClients > 0) {
                warnings.add("Synced server config to " + syncedClients + " connected client(s).");
            }
        }

        String summary = changedFieldIds.isEmpty()
                ? "No effective config changes were detected."
                : "Saved " + changedFieldIds.size() + " config field(s) in " + domain.displayName() + ".";
        return new GeneralConfigSaveResult(
                true,
                domain.id(),
                summary,
                changedFieldIds,
                List.copyOf(applyActions),
                List.copyOf(errors),
                List.copyOf(warnings),
                buildSnapshot(domain.id())
        );
    }

    /**
     * Bindings are resolved again by id; ids with no binding are skipped silently.
     */
    private static void rollback(Map<String, Object> previousValues) {
        for (Map.Entry<String, Object> entry : previousValues.entrySet()) {
            GeneralConfigFieldCatalog.Binding binding = GeneralConfigFieldCatalog.getBinding(entry.getKey());
            if (binding != null) {
                binding.setValue(entry.getValue());
            }
        }
    }

    /**
     * Gameplay-only checks. Missing or non-numeric values read as 0 through intValue, so absent
     * min and max pass (0 > 0 is false).
     */
    private static void validateCrossFieldValues(
            GeneralConfigDomain domain,
            Map<String, Object> values,
            List<String> errors
    ) {
        if (domain != GeneralConfigDomain.GAMEPLAY) {
            return;
        }

        int minPlacementAttempts = intValue(values, domain, "demon.spawn.minPlacementAttempts");
        int maxPlacementAttempts = intValue(values, domain, "demon.spawn.maxPlacementAttempts");
        if (minPlacementAttempts > maxPlacementAttempts) {
            errors.add("Minimum Placement Attempts cannot be greater than Maximum Placement Attempts.");
        }

        int weakWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.weak");
        int normalWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.normal");
        int strongWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.strong");
        int totalVariantWeight = weakWeight + normalWeight + strongWeight;
        // For example, weights 0, 0, 0 give a total of 0 and an error. Passing this check
        // guarantees a positive total for the percentage division in appendDemonSpawnWarnings,
        // which only runs after validation.
        if (totalVariantWeight <= 0) {
            errors.add("At least one Variant Selection Weight must be greater than 0. Use Natural Demon Spawning to disable natural demon spawns.");
        }
    }

    private static void appendDemonSpawnWarnings(
            GeneralConfigDomain domain,
            Map<String, Object> values,
            List<String> changedFieldIds,
            List<String> warnings
    ) {
        if (domain != GeneralConfigDomain.GAMEPLAY) {
            return;
        }

        // Changed ids carry the domain prefix, so the id is built the same way before the lookup.
        String spawnWeightId = domain.id() + ":demon.spawn.selectionWeight";
        int naturalSpawnWeight = intValue(values, domain, "demon.spawn.selectionWeight");
        // The ratio is the weight divided by 100; for example, 750 gives "7.5x".
        if (changedFieldIds.contains(spawnWeightId) && naturalSpawnWeight > 500) {
            warnings.add("Demon Entry Selection Weight is " + naturalSpawnWeight
                    + " (" + formatRatio(naturalSpawnWeight / 100.0) + "x the default); "
                    + "the natural spawner may select demons much more often than other monsters.");
        }

        String variantPrefix = domain.id() + ":demon.spawn.variantSelectionWeights.";
        // Percentages are reported only when at least one variant weight changed.
        if (changedFieldIds.stream().noneMatch(fieldId -> fieldId.startsWith(variantPrefix))) {
            return;
        }

        int weakWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.weak");
        int normalWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.normal");
        int strongWeight = intValue(values, domain, "demon.spawn.variantSelectionWeights.strong");
        int totalWeight = weakWeight + normalWeight + strongWeight;
        // For example, weights 1, 2, 1 give a total of 4 and report "Weak 25%, Normal 50%, Strong
        // 25%".
        warnings.add("Effective variant chances for each successfully created natural demon: "
                + "Weak " + formatRatio(weakWeight * 100.0 / totalWeight) + "%, "
                + "Normal " + formatRatio(normalWeight * 100.0 / totalWeight) + "%, "
                + "Strong " + formatRatio(strongWeight * 100.0 / totalWeight) + "%.");
    }

    private static int intValue(Map<String, Object> values, GeneralConfigDomain domain, String path) {
        Object value = values.get(domain.id() + ":" + path);
        // Any Number is truncated to int; absent or non-numeric values become 0.
        return value instanceof Number number ? number.intValue() : 0;
    }

    // Two decimals at most, with trailing zeros (and a bare dot) stripped.
    private static String formatRatio(double value) {
        // Locale.ROOT keeps "." as the separator the regex expects; for example, 7.5 becomes
        // "7.50" then "7.5", and 10.0 becomes "10".
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("\\.?0+$", "");
    }

    /**
     * Prefers the active ModConfig, and falls back to saving through the domain's spec when none
     * is returned.
     */
    private static void saveConfig(GeneralConfigDomain domain) {
        ModConfig activeConfig = GeneralConfigEvents.getActiveConfig(domain);
        if (activeConfig != null) {
            activeConfig.save();
            return;
        }

        domain.spec().save();
    }

    /**
     * The summary is the first error. Changed fields and apply actions are always empty, and the
     * snapshot falls back to GAMEPLAY when the id is unknown.
     */
    private static GeneralConfigSaveResult failure(String domainId, List<String> errors, List<String> warnings) {
        GeneralConfigDomain fallbackDomain = GeneralConfigDomain.byId(domainId);
        String snapshotDomainId = fallbackDomain != null ? fallbackDomain.id() : GeneralConfigDomain.GAMEPLAY.id();
        return new GeneralConfigSaveResult(
                false,
                domainId,
                errors.isEmpty() ? "Unable to save config values." : errors.get(0),
                List.of(),
                List.of(),
                List.copyOf(errors),
                List.copyOf(warnings),
                buildSnapshot(snapshotDomainId)
        );
    }
}
