/*
 * Builds the effective NpcProfile by layering a ProfileOverrideSpec over a base profile. Identity,
 * dialogue, breathing config, resource locations and equipment are copied from the base unchanged.
 * Attributes, AI settings and flame-passive fields take the override value where it is non-null
 * and fall back to the base otherwise, and stat, weight and cooldown maps are unioned with the
 * override winning per key. Techniques are filtered against what the base breathing config
 * references, and combos are then filtered against that filtered technique set, so technique
 * resolution must run first. Rejected entries are logged as warnings and dropped rather than
 * failing the merge.
 */
package io.github.dramebex.kimetsucraft.entity.npc.base;

import io.github.dramebex.kimetsucraft.KimetsuCraft;
import io.github.dramebex.kimetsucraft.entity.ai.TechniqueCombo;
import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * Merges a safe profile override on top of a base NPC profile.
 */
public final class NpcProfileMergeService {

    /**
     * Checks run in a fixed order: a null base throws, a null spec returns the base instance
     * itself, a mismatched id throws even when the spec is disabled, and a disabled or empty spec
     * returns the base instance; only past these checks is a new profile built.
     */
    public static NpcProfile merge(NpcProfile baseProfile, @Nullable ProfileOverrideSpec overrideSpec) {
        if (baseProfile == null) {
            throw new IllegalArgumentException("baseProfile cannot be null");
        }
        if (overrideSpec == null) {
            return baseProfile;
        }
        if (!baseProfile.id().equals(overrideSpec.profileId())) {
            throw new IllegalArgumentException("Override profileId does not match base profile id: " + overrideSpec.profileId());
        }
        if (!overrideSpec.enabled() || !overrideSpec.hasOverrides()) {
            return baseProfile;
        }

        // A fresh builder is used so the base profile is never modified; these four values have no
        // override path and always come from the base.
        NpcProfile.Builder builder = NpcProfile.builder()
                .id(baseProfile.id())
                .displayName(baseProfile.displayName())
                .dialogueId(baseProfile.dialogueId())
                .breathingConfig(baseProfile.breathingConfig());

        // Each location is copied only when non-null, so a base profile without a model or
        // animation produces a merged profile without one as well.
        copyResource(builder, baseProfile.textureLocation(), ResourceType.TEXTURE);
        copyResource(builder, baseProfile.modelLocation(), ResourceType.MODEL);
        copyResource(builder, baseProfile.animationLocation(), ResourceType.ANIMATION);

        ProfileOverrideSpec.AttributesOverride attributes = overrideSpec.attributes();
        // A null attribute field means "keep the base value": an override maxHealth of 60 over a
        // base of 40 gives 60, while a null override keeps 40.
        builder.maxHealth(attributes.maxHealth() != null ? attributes.maxHealth() : baseProfile.maxHealth());
        builder.attackDamage(attributes.attackDamage() != null ? attributes.attackDamage() : baseProfile.attackDamage());
        builder.movementSpeed(attributes.movementSpeed() != null ? attributes.movementSpeed() : baseProfile.movementSpeed());
        builder.armor(attributes.armor() != null ? attributes.armor() : baseProfile.armor());
        builder.knockbackResistance(attributes.knockbackResistance() != null
                ? attributes.knockbackResistance()
                : baseProfile.knockbackResistance());

        // Stats are merged per key rather than replaced wholesale, so the override only needs to
        // list the stats it changes.
        Map<StatType, Integer> effectiveStats = mergeStats(baseProfile.stats(), overrideSpec.stats());
        for (Map.Entry<StatType, Integer> entry : effectiveStats.entrySet()) {
            builder.stat(entry.getKey(), entry.getValue());
        }

        ProfileOverrideSpec.SkillsOverride skills = overrideSpec.skills();
        // Supported techniques come from the base breathing config, so an override can narrow the
        // technique set but cannot add a technique the config never mentions.
        Set<TechniqueId> supportedTechniques = collectSupportedTechniques(baseProfile.breathingConfig());

        Set<TechniqueId> effectiveTechniques = resolveEffectiveTechniques(
                baseProfile,
                skills.allowedTechniques(),
                supportedTechniques
        );
        for (TechniqueId techniqueId : effectiveTechniques) {
            builder.allowTechnique(techniqueId);
        }

        // Combos are validated against the already filtered technique set, which is why this call
        // must follow resolveEffectiveTechniques.
        Set<String> effectiveCombos = resolveEffectiveCombos(
                baseProfile,
                skills.allowedCombos(),
                effectiveTechniques
        );
        for (String comboId : effectiveCombos) {
            builder.allowCombo(comboId);
        }

        // Starting from a copy of the base map and then calling putAll makes the override win per
        // technique while base-only keys survive: base {A:w1, B:w2} plus override {B:w3} gives
        // {A:w1, B:w3}.
        Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> effectiveWeightOverrides = new HashMap<>(baseProfile.weightOverrides());
        effectiveWeightOverrides.putAll(skills.weightOverrides());
        for (Map.Entry<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> entry : effectiveWeightOverrides.entrySet()) {
            builder.weightOverride(entry.getKey(), entry.getValue());
        }

        Map<TechniqueId, Integer> effectiveCooldownOverrides = new HashMap<>(baseProfile.cooldownOverrides());
        effectiveCooldownOverrides.putAll(skills.cooldownOverrides());
        for (Map.Entry<TechniqueId, Integer> entry : effectiveCooldownOverrides.entrySet()) {
            builder.cooldownOverride(entry.getKey(), entry.getValue());
        }

        ProfileOverrideSpec.AiOverride ai = overrideSpec.ai();
        builder.comboPreference(ai.comboPreference() != null ? ai.comboPreference() : baseProfile.comboPreference());

        Integer effectiveNextTechniqueDelay = ai.nextTechniqueDelayTicks() != null
                ? ai.nextTechniqueDelayTicks()
                : baseProfile.nextTechniqueDelayTicks();
        // The delay is passed to the builder only when either side supplies one; when both are
        // null, the builder is left untouched.
        if (effectiveNextTechniqueDelay != null) {
            builder.nextTechniqueDelay(effectiveNextTechniqueDelay);
        }

        Double effectiveRegenPerSecond = ai.regenPerSecond() != null
                ? ai.regenPerSecond()
                : baseProfile.regenPerSecond();
        if (effectiveRegenPerSecond != null) {
            builder.regenPerSecond(effectiveRegenPerSecond);
        }

        // Equipment has no override path and is carried over only when the base defines it.
        if (baseProfile.equipment() != null) {
            builder.equipment(baseProfile.equipment());
        }

        NpcFlamePassiveConfig effectiveFlamePassive = mergeFlamePassive(
                baseProfile.flamePassiveConfig(),
                overrideSpec.passives().flamePassive()
        );
        if (effectiveFlamePassive != null) {
            builder.flamePassiveConfig(effectiveFlamePassive);
        }

        return builder.build();
    }

    /**
     * Uses an EnumMap, so the builder receives stats in StatType declaration order; either map may
     * be null, and the override value wins for any stat present in both.
     */
    private static Map<StatType, Integer> mergeStats(Map<StatType, Integer> baseStats, Map<StatType, Integer> overrideStats) {
        Map<StatType, Integer> merged = new EnumMap<>(StatType.class);
        if (baseStats != null) {
            merged.putAll(baseStats);
        }
        if (overrideStats != null) {
            merged.putAll(overrideStats);
        }
        return merged;
    }

    /**
     * A null request falls back to the base's allowed set, while a non-null empty request yields
     * an empty result, which lets an override clear every technique. Either source is filtered
     * against the supported set, and LinkedHashSet keeps the source order.
     */
    private static Set<TechniqueId> resolveEffectiveTechniques(NpcProfile baseProfile,
                                                               @Nullable Set<TechniqueId> requestedTechniques,
                                                               Set<TechniqueId> supportedTechniques) {
        Set<TechniqueId> source = requestedTechniques != null
                ? requestedTechniques
                : baseProfile.allowedTechniques();

        if (source == null || source.isEmpty()) {
            return Collections.emptySet();
        }

        Set<TechniqueId> filtered = new LinkedHashSet<>();
        for (TechniqueId techniqueId : source) {
            if (supportedTechniques.contains(techniqueId)) {
                filtered.add(techniqueId);
            } else {
                KimetsuCraft.LOGGER.warn(
                        "Ignoring unsupported technique '{}' in safe profile override for {}",
                        techniqueId,
                        baseProfile.id()
                );
            }
        }

        return filtered;
    }

    /**
     * A null request falls back to the base's allowed combos. Each id must resolve to a valid
     * combo in the base breathing config, and every step's technique must be in the effective set:
     * with steps A and B and effective techniques {A}, the combo is dropped.
     */
    private static Set<String> resolveEffectiveCombos(NpcProfile baseProfile,
                                                      @Nullable Set<String> requestedCombos,
                                                      Set<TechniqueId> effectiveTechniques) {
        Set<String> source = requestedCombos != null
                ? requestedCombos
                : baseProfile.allowedCombos();

        if (source == null || source.isEmpty()) {
            return Collections.emptySet();
        }

        Set<String> filtered = new LinkedHashSet<>();
        for (String comboId : source) {
            TechniqueCombo combo = baseProfile.breathingConfig().getComboById(comboId);
            if (combo == null || !combo.isValid()) {
                KimetsuCraft.LOGGER.warn(
                        "Ignoring unknown combo '{}' in safe profile override for {}",
                        comboId,
                        baseProfile.id()
                );
                continue;
            }

            // allMatch is true for an empty stream, so a valid combo with no steps passes this
            // check.
            boolean supportedByTechniques = combo.steps().stream()
                    .map(TechniqueCombo.ComboStep::techniqueId)
                    .allMatch(effectiveTechniques::contains);
            if (!supportedByTechniques) {
                KimetsuCraft.LOGGER.warn(
                        "Ignoring combo '{}' in safe profile override for {} because it requires techniques outside the effective allowed set",
                        comboId,
                        baseProfile.id()
                );
                continue;
            }

            filtered.add(comboId);
        }

        return filtered;
    }

    /**
     * The result is the union of every technique the config mentions: weight, cooldown and
     * condition keys, signature techniques and each combo step. A null config yields an empty set,
     * which causes every requested technique to be rejected.
     */
    private static Set<TechniqueId> collectSupportedTechniques(BreathingConfig breathingConfig) {
        Set<TechniqueId> supported = new LinkedHashSet<>();
        if (breathingConfig == null) {
            return supported;
        }

        supported.addAll(breathingConfig.techniqueWeights().keySet());
        supported.addAll(breathingConfig.techniqueCooldowns().keySet());
        supported.addAll(breathingConfig.techniqueConditions().keySet());
        supported.addAll(breathingConfig.signatureTechniques());

        for (TechniqueCombo combo : breathingConfig.combos()) {
            for (TechniqueCombo.ComboStep step : combo.steps()) {
                supported.add(step.techniqueId());
            }
        }

        return supported;
    }

    /**
     * A null or empty override returns the base config as is, possibly null. Otherwise each field
     * falls back to the base, or to NpcFlamePassiveConfig.DEFAULT when there is no base:
     * overriding only maxStacks with no base config takes the other six fields from DEFAULT.
     */
    @Nullable
    private static NpcFlamePassiveConfig mergeFlamePassive(@Nullable NpcFlamePassiveConfig baseConfig,
                                                           @Nullable ProfileOverrideSpec.FlamePassiveOverride overrideConfig) {
        if (overrideConfig == null || !overrideConfig.hasOverrides()) {
            return baseConfig;
        }

        NpcFlamePassiveConfig fallback = baseConfig != null ? baseConfig : NpcFlamePassiveConfig.DEFAULT;
        return new NpcFlamePassiveConfig(
                overrideConfig.initialStacks() != null ? overrideConfig.initialStacks() : fallback.initialStacks(),
                overrideConfig.minStacks() != null ? overrideConfig.minStacks() : fallback.minStacks(),
                overrideConfig.stacksPerHit() != null ? overrideConfig.stacksPerHit() : fallback.stacksPerHit(),
                overrideConfig.maxStacks() != null ? overrideConfig.maxStacks() : fallback.maxStacks(),
                overrideConfig.damagePerStack() != null ? overrideConfig.damagePerStack() : fallback.damagePerStack(),
                overrideConfig.decayDelayTicks() != null ? overrideConfig.decayDelayTicks() : fallback.decayDelayTicks(),
                overrideConfig.stacksLostPerDecay() != null ? overrideConfig.stacksLostPerDecay() : fallback.stacksLostPerDecay()
        );
    }

    /**
     * The location is split via m_135827_ and m_135815_ into the two arguments that the builder's
     * texture, model and animation setters take; a null location is skipped.
     */
    private static void copyResource(NpcProfile.Builder builder, @Nullable ResourceLocation location, ResourceType resourceType) {
        if (location == null) {
            return;
        }
        switch (resourceType) {
            case TEXTURE -> builder.texture(location.m_135827_(), location.m_135815_());
            case MODEL -> builder.model(location.m_135827_(), location.m_135815_());
            case ANIMATION -> builder.animation(location.m_135827_(), location.m_135815_());
        }
    }

    /**
     * Selects which builder setter copyResource calls.
     */
    private enum ResourceType {
        TEXTURE,
        MODEL,
        ANIMATION
    }

    private NpcProfileMergeService() {
    }
}
