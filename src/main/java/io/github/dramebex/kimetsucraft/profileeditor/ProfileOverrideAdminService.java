/*
 * Builds snapshots for the NPC profile override editor and saves edited overrides. A save decodes
 * the incoming tag against the base profile and diffs the encoded old and new overrides to find
 * changed fields. It then writes the override into the config, persists it to disk and rebuilds
 * the runtime override state, then broadcasts to clients when something changed. The result always
 * carries a fresh snapshot from buildSnapshot. That means both success and failure results throw
 * IllegalStateException when no editable profile is registered.
 */
package io.github.dramebex.kimetsucraft.profileeditor;

import io.github.dramebex.kimetsucraft.ProfileOverridesConfig;
import io.github.dramebex.kimetsucraft.ProfileOverridesConfigEvents;
import io.github.dramebex.kimetsucraft.configsync.ServerConfigSyncService;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileRegistry;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileResolver;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideRegistry;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideSpec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.fml.config.ModConfig;

public final class ProfileOverrideAdminService {

    private ProfileOverrideAdminService() {
    }

    /**
     * Only editable ids that exist in the registry are offered. A null or unknown request falls
     * back to the first one in config order: requesting "x" with editable ["a","b"] selects "a".
     */
    public static ProfileOverrideEditorSnapshot buildSnapshot(@Nullable String requestedProfileId) {
        List<String> editableProfileIds = ProfileOverridesConfig.getEditableProfileIds().stream()
                .filter(NpcProfileRegistry::exists)
                .collect(Collectors.toList());

        if (editableProfileIds.isEmpty()) {
            throw new IllegalStateException("No editable base profiles are registered");
        }

        String selectedProfileId = requestedProfileId;
        if (selectedProfileId == null || !editableProfileIds.contains(selectedProfileId)) {
            selectedProfileId = editableProfileIds.get(0);
        }

        NpcProfile baseProfile = requireBaseProfile(selectedProfileId);
        ProfileOverrideSpec currentOverride = ProfileOverridesConfig.getOverride(selectedProfileId);
        NpcProfile effectiveProfile = NpcProfileResolver.resolve(selectedProfileId);
        // The resolver may return null, so the effective view falls back to the unmodified base
        // profile.
        if (effectiveProfile == null) {
            effectiveProfile = baseProfile;
        }

        // Summaries cover every registered editable profile regardless of selection, ordered by
        // group key and then display name.
        List<ProfileOverrideEditorSnapshot.ProfileSummary> profileSummaries = editableProfileIds.stream()
                .map(ProfileOverrideAdminService::buildSummary)
                .sorted(Comparator.comparing(ProfileOverrideEditorSnapshot.ProfileSummary::groupKey)
                        .thenComparing(ProfileOverrideEditorSnapshot.ProfileSummary::displayName))
                .collect(Collectors.toList());

        List<String> availableDescriptorIds = ProfileOverrideFieldCatalog.getAvailableFor(baseProfile).stream()
                .map(ProfileOverrideFieldDescriptor::id)
                .collect(Collectors.toList());

        return new ProfileOverrideEditorSnapshot(
                selectedProfileId,
                profileSummaries,
                availableDescriptorIds,
                ProfileOverrideEditorCodec.writeProfile(baseProfile),
                ProfileOverrideEditorCodec.writeOverride(currentOverride),
                ProfileOverrideEditorCodec.writeProfile(effectiveProfile),
                List.of()
        );
    }

    /**
     * Runs as validate, decode, diff, write, persist, rebuild, broadcast, in that order. A false
     * result comes back only when the id check or the disk write fails; other problems throw.
     */
    public static ProfileOverrideSaveResult save(String profileId,
                                                 @Nullable CompoundTag overrideTag,
                                                 boolean refreshLiveEntities) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        // The check uses the config's editable list, not the registry. An editable id with no
        // registered base profile passes here, but requireBaseProfile then throws.
        if (!ProfileOverridesConfig.getEditableProfileIds().contains(profileId)) {
            errors.add("Profile id is not editable: " + profileId);
            return failure(profileId, errors, warnings);
        }

        NpcProfile baseProfile = requireBaseProfile(profileId);
        ProfileOverrideSpec previousOverride = ProfileOverridesConfig.getOverride(profileId);
        // A null tag is decoded as an empty compound. The codec appends its warnings to the same
        // list that is returned to the caller.
        ProfileOverrideSpec nextOverride = ProfileOverrideEditorCodec.readOverride(
                profileId,
                baseProfile,
                overrideTag == null ? new CompoundTag() : overrideTag,
                warnings
        );
        ProfileOverrideEditorCodec.collectMergeWarnings(baseProfile, nextOverride, warnings);

        List<ProfileOverrideFieldDescriptor> availableDescriptors = ProfileOverrideFieldCatalog.getAvailableFor(baseProfile);
        // The previous and next overrides are compared in encoded form, restricted to the fields
        // the catalog offers for this base profile. An empty result still leads to a write, a disk
        // save and a rebuild.
        List<String> changedFieldIds = ProfileOverrideEditorCodec.collectChangedFieldIds(
                ProfileOverrideEditorCodec.writeOverride(previousOverride),
                ProfileOverrideEditorCodec.writeOverride(nextOverride),
                availableDescriptors
        );

        // The LinkedHashSet keeps each action name once, in first-seen order, so three changed
        // fields that share one action yield a single entry. Field ids the catalog cannot resolve
        // add nothing.
        Set<String> applyActions = new LinkedHashSet<>();
        for (String fieldId : changedFieldIds) {
            ProfileOverrideFieldDescriptor descriptor = ProfileOverrideFieldCatalog.get(fieldId);
            if (descriptor != null) {
                applyActions.add(descriptor.applyAction().name());
            }
        }

        // The new override must be in the in-memory config before saving, because
        // saveConfigIfAvailable writes whatever the config currently holds.
        ProfileOverridesConfig.writeOverride(profileId, nextOverride);

        try {
            saveConfigIfAvailable();
        } catch (Exception ex) {
            // If persisting fails, the earlier override is written back when one existed. The
            // runtime state is then rebuilt with false before reporting the error.
            if (previousOverride != null) {
                ProfileOverridesConfig.writeOverride(profileId, previousOverride);
            }
            ProfileOverridesConfigEvents.rebuildFromSpec(false);
            errors.add("Failed to persist config to disk: " + ex.getMessage());
            return failure(profileId, errors, warnings);
        }

        // Rebuilt only after a successful save, passing the caller's refreshLiveEntities flag
        // through.
        ProfileOverridesConfigEvents.rebuildFromSpec(refreshLiveEntities);

        // Clients are synced only when at least one field changed. The number of connected clients
        // reached is reported among the warnings.
        if (!changedFieldIds.isEmpty()) {
            int syncedClients = ServerConfigSyncService.broadcast(ProfileOverridesConfigEvents.getActiveProfileOverridesConfig());
            if (syncedClients > 0) {
                warnings.add("Synced profile override config to " + syncedClients + " connected client(s).");
            }
        }

        String summary = changedFieldIds.isEmpty()
                ? "No effective profile override changes were detected."
                : "Saved " + changedFieldIds.size() + " profile override field(s).";

        return new ProfileOverrideSaveResult(
                true,
                profileId,
                summary,
                changedFieldIds,
                List.copyOf(applyActions),
                errors,
                warnings,
                buildSnapshot(profileId)
        );
    }

    private static ProfileOverrideEditorSnapshot.ProfileSummary buildSummary(String profileId) {
        NpcProfile profile = requireBaseProfile(profileId);
        // A null or blank display name falls back to the profile id.
        String displayName = profile.displayName() == null || profile.displayName().isBlank()
                ? profile.id()
                : profile.displayName();
        // Profiles without a breathing config or breath type are grouped under "unknown";
        // otherwise the group key is the breath type name in lower case.
        String groupKey = profile.breathingConfig() != null && profile.breathingConfig().breathType() != null
                ? profile.breathingConfig().breathType().name().toLowerCase(Locale.ROOT)
                : "unknown";
        return new ProfileOverrideEditorSnapshot.ProfileSummary(
                profileId,
                displayName,
                groupKey,
                ProfileOverrideRegistry.exists(profileId)
        );
    }

    /**
     * Used wherever a base profile must exist. It turns a missing registry entry into an
     * IllegalStateException instead of returning null.
     */
    private static NpcProfile requireBaseProfile(String profileId) {
        NpcProfile baseProfile = NpcProfileRegistry.get(profileId);
        if (baseProfile == null) {
            throw new IllegalStateException("Base profile is not registered: " + profileId);
        }
        return baseProfile;
    }

    private static void saveConfigIfAvailable() {
        ModConfig config = ProfileOverridesConfigEvents.getActiveProfileOverridesConfig();
        // With no active config there is nothing to write, and the save counts as persisted.
        if (config != null) {
            config.save();
        }
    }

    private static ProfileOverrideSaveResult failure(String profileId, List<String> errors, List<String> warnings) {
        // A non-editable id maps to null, so the failure snapshot falls back to the first editable
        // profile. The summary shown is the first error.
        String fallbackProfileId = ProfileOverridesConfig.getEditableProfileIds().contains(profileId) ? profileId : null;
        return new ProfileOverrideSaveResult(
                false,
                profileId,
                errors.isEmpty() ? "Unable to save profile override." : errors.get(0),
                List.of(),
                List.of(),
                List.copyOf(errors),
                List.copyOf(warnings),
                buildSnapshot(fallbackProfileId)
        );
    }
}
