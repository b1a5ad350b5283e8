/*
 * Holds server-side stat, skill, AI and flame-passive overrides for a fixed set of NPC profiles,
 * stored in a Forge common config and exposed as ProfileOverrideSpec objects. The static block
 * builds a single Common whose constructor lays out one ProfileEntry per profile id under nested
 * config paths. Reading goes through ProfileEntry.buildOverride, which turns every value that is
 * not -1 or empty into a spec section. Writing goes through ProfileEntry.writeOverride, which
 * first clears every value and then copies back only the fields the spec sets. The static methods
 * are thin pass-throughs to that shared Common instance.
 */
package io.github.dramebex.kimetsucraft;

import io.github.dramebex.kimetsucraft.entity.ai.WeightedSkillSelector;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideSpec;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideValueCodec;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Static facade over one Common instance; every public static method looks the profile up by its
 * namespaced id and forwards to it.
 */
public final class ProfileOverridesConfig {
    /**
     * Created once in the static block and shared by every caller, so all reads and writes hit the
     * same ProfileEntry objects.
     */
    public static final Common COMMON;
    /**
     * The spec that Forge builds while Common's constructor defines values; the ConfigValue
     * handles held by the entries read from and write into the config this spec describes.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        // configure runs Common::new against the builder and then builds the spec, so all
        // push/define/pop calls in the constructor finish before COMMON_SPEC exists.
        final Pair<Common, ForgeConfigSpec> commonPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = commonPair.getLeft();
        COMMON_SPEC = commonPair.getRight();
    }

    /**
     * Ids come back in the insertion order of Common's LinkedHashMap: water, flame, thunder, then
     * demon profiles.
     */
    public static List<String> getEditableProfileIds() {
        return COMMON.getEditableProfileIds();
    }

    /**
     * True only for the two ids registered with the flame flag; unknown ids return false rather
     * than throwing.
     */
    public static boolean supportsFlamePassive(String profileId) {
        return COMMON.supportsFlamePassive(profileId);
    }

    /**
     * Unlike supportsFlamePassive, an unknown id throws IllegalArgumentException. The returned
     * spec is built even when the entry is disabled, so callers see the stored enabled flag.
     */
    public static ProfileOverrideSpec getOverride(String profileId) {
        return COMMON.buildOverride(profileId);
    }

    /**
     * A null spec is turned into a disabled, empty spec by Common, which in effect clears the
     * entry.
     */
    public static void writeOverride(String profileId, ProfileOverrideSpec spec) {
        COMMON.writeOverride(profileId, spec);
    }

    /**
     * Resets every value of the entry to -1 or an empty list and sets enabled to false.
     */
    public static void clearOverride(String profileId) {
        COMMON.clearOverride(profileId);
    }

    /**
     * Passes null as the codec's third argument, the same as ProfileEntry.buildOverride does, so
     * raw lists parsed here give the same results as stored config values.
     */
    static Set<TechniqueId> parseTechniqueIds(List<? extends String> rawValues, String profileId) {
        return ProfileOverrideValueCodec.parseTechniqueIds(rawValues, profileId, null);
    }

    static Set<String> parseComboIds(List<? extends String> rawValues) {
        return ProfileOverrideValueCodec.parseComboIds(rawValues);
    }

    /**
     * Each raw entry has the form TECH=ticks, for example FLAME_TIGER=80, per the config comment
     * on cooldownOverrides.
     */
    static Map<TechniqueId, Integer> parseCooldownOverrides(List<? extends String> rawValues, String profileId) {
        return ProfileOverrideValueCodec.parseCooldownOverrides(rawValues, profileId, null);
    }

    /**
     * Each raw entry has the form TECH=base,close,mid,long,lowHp,targetLowHp,category, per the
     * config comment on weightOverrides.
     */
    static Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> parseWeightOverrides(List<? extends String> rawValues,
                                                                                             String profileId) {
        return ProfileOverrideValueCodec.parseWeightOverrides(rawValues, profileId, null);
    }

    /**
     * Owns the per-profile entries and maps namespaced profile ids to them; each lookup method
     * rejects unknown ids, except supportsFlamePassive.
     */
    public static final class Common {
        /**
         * LinkedHashMap keeps the order in which the constructor registers profiles, which fixes
         * the order of buildOverrides results and of getEditableProfileIds.
         */
        private final Map<String, ProfileEntry> profileEntries = new LinkedHashMap<>();
        private final ProfileEntry genericWaterSlayer;
        private final ProfileEntry giyu;
        private final ProfileEntry genericFlameSlayer;
        private final ProfileEntry rengoku;
        private final ProfileEntry genericThunderSlayer;
        private final ProfileEntry zenitsu;
        private final ProfileEntry demonWeak;
        private final ProfileEntry demonNormal;
        private final ProfileEntry demonStrong;

        /**
         * Every push must be matched by a pop; a missing pop would nest all later profiles under
         * the wrong path. For example, the giyu entry ends up at profiles.slayer.water.giyu and
         * rengoku's stack cap at profiles.slayer.flame.rengoku.passives.flamePassive.maxStacks.
         */
        Common(ForgeConfigSpec.Builder builder) {
            builder.push("profiles");

            builder.push("slayer");

            // The key "generic" is reused under water, flame and thunder; the paths stay distinct
            // only because each sits under a different parent section.
            builder.push("water");
            this.genericWaterSlayer = new ProfileEntry(builder, "generic", false);
            this.profileEntries.put("kimetsucraft:generic_water_slayer", this.genericWaterSlayer);

            this.giyu = new ProfileEntry(builder, "giyu", false);
            this.profileEntries.put("kimetsucraft:giyu", this.giyu);
            builder.pop();

            builder.push("flame");
            // The flame profiles are the only ones built with the flame flag set, so only they get
            // a passives.flamePassive section.
            this.genericFlameSlayer = new ProfileEntry(builder, "generic", true);
            this.profileEntries.put("kimetsucraft:generic_flame_slayer", this.genericFlameSlayer);

            this.rengoku = new ProfileEntry(builder, "rengoku", true);
            this.profileEntries.put("kimetsucraft:rengoku", this.rengoku);
            builder.pop();

            builder.push("thunder");
            this.genericThunderSlayer = new ProfileEntry(builder, "generic", false);
            this.profileEntries.put("kimetsucraft:generic_thunder_slayer", this.genericThunderSlayer);

            this.zenitsu = new ProfileEntry(builder, "zenitsu", false);
            this.profileEntries.put("kimetsucraft:zenitsu", this.zenitsu);
            builder.pop();
            // Two pops close both thunder and slayer, returning to the profiles level before the
            // demon section opens.
            builder.pop();

            // Demon profiles sit directly under demon with no element layer, for example
            // profiles.demon.strong.enabled.
            builder.push("demon");

            this.demonWeak = new ProfileEntry(builder, "weak", false);
            this.profileEntries.put("kimetsucraft:demon_weak", this.demonWeak);

            this.demonNormal = new ProfileEntry(builder, "normal", false);
            this.profileEntries.put("kimetsucraft:demon_normal", this.demonNormal);

            this.demonStrong = new ProfileEntry(builder, "strong", false);
            this.profileEntries.put("kimetsucraft:demon_strong", this.demonStrong);
            builder.pop();

            // Closes the root profiles section opened at the start, leaving the builder at top
            // level for configure to build the spec.
            builder.pop();
        }

        /**
         * Builds a spec for every registered profile and keeps only those that pass
         * addIfConfigured, so the list can be shorter than the profile count or empty.
         */
        public List<ProfileOverrideSpec> buildOverrides() {
            List<ProfileOverrideSpec> overrides = new ArrayList<>();
            for (String profileId : this.profileEntries.keySet()) {
                addIfConfigured(overrides, buildOverride(profileId));
            }
            return overrides;
        }

        /**
         * List.copyOf returns an unmodifiable snapshot, so callers cannot add or remove editable
         * ids through it.
         */
        public List<String> getEditableProfileIds() {
            return List.copyOf(this.profileEntries.keySet());
        }

        public boolean supportsFlamePassive(String profileId) {
            ProfileEntry entry = this.profileEntries.get(profileId);
            return entry != null && entry.supportsFlamePassive;
        }

        /**
         * Unknown ids throw instead of returning null, so callers must take ids from
         * getEditableProfileIds or handle the exception.
         */
        public ProfileOverrideSpec buildOverride(String profileId) {
            ProfileEntry entry = this.profileEntries.get(profileId);
            if (entry == null) {
                throw new IllegalArgumentException("Unknown editable profile id: " + profileId);
            }
            return entry.buildOverride(profileId);
        }

        /**
         * After the id check, the entry is always rewritten in full, because
         * ProfileEntry.writeOverride clears every value before copying from the spec.
         */
        public void writeOverride(String profileId, ProfileOverrideSpec spec) {
            ProfileEntry entry = this.profileEntries.get(profileId);
            if (entry == null) {
                throw new IllegalArgumentException("Unknown editable profile id: " + profileId);
            }
            // A null spec becomes a disabled spec with no sections, so clearing leaves enabled
            // false and every value reset.
            entry.writeOverride(spec == null ? ProfileOverrideSpec.builder(profileId).enabled(false).build() : spec);
        }

        public void clearOverride(String profileId) {
            ProfileEntry entry = this.profileEntries.get(profileId);
            if (entry == null) {
                throw new IllegalArgumentException("Unknown editable profile id: " + profileId);
            }
            entry.clear();
        }

        /**
         * A spec is kept only when its stored enabled flag is true and hasOverrides reports
         * content. For example, an enabled entry with every value at -1 builds no sections and is
         * skipped.
         */
        private static void addIfConfigured(List<ProfileOverrideSpec> overrides, ProfileOverrideSpec spec) {
            if (spec.enabled() && spec.hasOverrides()) {
                overrides.add(spec);
            }
        }
    }

    /**
     * Holds the ForgeConfigSpec handles for one profile. Values of -1 or empty lists mean that the
     * base profile's value is inherited.
     */
    private static final class ProfileEntry {
        /**
         * Both sentinels are -1; isConfigured treats any negative value as unset, so they must
         * stay below zero.
         */
        private static final double UNSET_DOUBLE = -1.0D;
        private static final int UNSET_INT = -1;

        /**
         * Defaults to false, so a new config has every profile disabled and contributes nothing to
         * buildOverrides.
         */
        private final ForgeConfigSpec.BooleanValue enabled;

        private final ForgeConfigSpec.DoubleValue maxHealth;
        private final ForgeConfigSpec.DoubleValue attackDamage;
        private final ForgeConfigSpec.DoubleValue movementSpeed;
        private final ForgeConfigSpec.DoubleValue armor;
        private final ForgeConfigSpec.DoubleValue knockbackResistance;

        private final ForgeConfigSpec.IntValue statDexterity;
        private final ForgeConfigSpec.IntValue statSpeed;
        private final ForgeConfigSpec.IntValue statVitality;
        private final ForgeConfigSpec.IntValue statConcentration;
        private final ForgeConfigSpec.IntValue statRegeneration;
        private final ForgeConfigSpec.IntValue statRange;

        /**
         * String lists are validated only as strings here; their content is checked when
         * ProfileOverrideValueCodec parses them in buildOverride.
         */
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> allowedTechniques;
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> allowedCombos;
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> cooldownOverrides;
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> weightOverrides;

        private final ForgeConfigSpec.DoubleValue comboPreference;
        private final ForgeConfigSpec.IntValue nextTechniqueDelayTicks;
        private final ForgeConfigSpec.DoubleValue regenPerSecond;

        /**
         * Fixed at construction; when false the seven flame handles below are null, and every
         * method that touches them checks this flag or isConfigured's null check first.
         */
        private final boolean supportsFlamePassive;
        private final ForgeConfigSpec.IntValue flameInitialStacks;
        private final ForgeConfigSpec.IntValue flameMinStacks;
        private final ForgeConfigSpec.IntValue flameStacksPerHit;
        private final ForgeConfigSpec.IntValue flameMaxStacks;
        private final ForgeConfigSpec.DoubleValue flameDamagePerStack;
        private final ForgeConfigSpec.IntValue flameDecayDelayTicks;
        private final ForgeConfigSpec.IntValue flameStacksLostPerDecay;

        /**
         * Must be called with the builder positioned at the parent section; it pushes its own key
         * and pops it at the end, leaving the builder where it was.
         */
        private ProfileEntry(ForgeConfigSpec.Builder builder, String key, boolean supportsFlamePassive) {
            this.supportsFlamePassive = supportsFlamePassive;

            // Everything defined up to the matching pop at the end lives under this key, for
            // example profiles.demon.weak.attributes.maxHealth.
            builder.push(key);
            this.enabled = builder
                .comment("Enable safe overrides for this profile.")
                .define("enabled", false);

            // Attribute values are doubles defaulting to -1; the upper bounds passed here cap what
            // a config file may hold, for example 2000 for maxHealth.
            builder.push("attributes");
            this.maxHealth = defineDouble(builder, "maxHealth", "Override max health. Use -1 to inherit base profile.", 1.0D, 2000.0D);
            this.attackDamage = defineDouble(builder, "attackDamage", "Override attack damage. Use -1 to inherit base profile.", 0.0D, 100.0D);
            this.movementSpeed = defineDouble(builder, "movementSpeed", "Override movement speed. Use -1 to inherit base profile.", 0.05D, 0.5D);
            this.armor = defineDouble(builder, "armor", "Override armor. Use -1 to inherit base profile.", 0.0D, 30.0D);
            this.knockbackResistance = defineDouble(builder, "knockbackResistance", "Override knockback resistance. Use -1 to inherit base profile.", 0.0D, 1.0D);
            builder.pop();

            builder.push("stats");
            // All six stats share the same upper bound of 12 and default to -1.
            this.statDexterity = defineInt(builder, "dexterity", "Override DEXTERITY stat. Use -1 to inherit base profile.", 0, 12);
            this.statSpeed = defineInt(builder, "speed", "Override SPEED stat. Use -1 to inherit base profile.", 0, 12);
            this.statVitality = defineInt(builder, "vitality", "Override VITALITY stat. Use -1 to inherit base profile.", 0, 12);
            this.statConcentration = defineInt(builder, "concentration", "Override CONCENTRATION stat. Use -1 to inherit base profile.", 0, 12);
            this.statRegeneration = defineInt(builder, "regeneration", "Override REGENERATION stat. Use -1 to inherit base profile.", 0, 12);
            this.statRange = defineInt(builder, "range", "Override RANGE stat. Use -1 to inherit base profile.", 0, 12);
            builder.pop();

            builder.push("skills");
            // Lists default to empty, and buildOverride only adds a skills section when at least
            // one parsed list or map is non-empty.
            this.allowedTechniques = builder
                .comment("Replace allowed techniques when non-empty. Empty list inherits base profile.")
                .defineList("allowedTechniques", List.of(), value -> value instanceof String);
            this.allowedCombos = builder
                .comment("Replace allowed combos when non-empty. Empty list inherits base profile.")
                .defineList("allowedCombos", List.of(), value -> value instanceof String);
            this.cooldownOverrides = builder
                .comment("Cooldown overrides using entries like FLAME_TIGER=80. Empty list inherits base profile.")
                .defineList("cooldownOverrides", List.of(), value -> value instanceof String);
            this.weightOverrides = builder
                .comment("Technique weight overrides using TECH=base,close,mid,long,lowHp,targetLowHp,category. Empty list inherits base profile.")
                .defineList("weightOverrides", List.of(), value -> value instanceof String);
            builder.pop();

            builder.push("ai");
            this.comboPreference = defineDouble(builder, "comboPreference", "Override combo preference. Use -1 to inherit base profile.", 0.0D, 1.0D);
            this.nextTechniqueDelayTicks = defineInt(builder, "nextTechniqueDelayTicks", "Override delay between techniques. Use -1 to inherit base profile.", 0, 12000);
            this.regenPerSecond = defineDouble(builder, "regenPerSecond", "Override regeneration per second. Use -1 to inherit base profile.", 0.0D, 100.0D);
            builder.pop();

            // The passives section only exists in the config file for flame profiles; other
            // profiles never create these keys.
            if (supportsFlamePassive) {
                builder.push("passives");
                builder.push("flamePassive");
                this.flameInitialStacks = defineInt(builder, "initialStacks", "Override initial stacks. Use -1 to inherit base profile.", 0, 100);
                this.flameMinStacks = defineInt(builder, "minStacks", "Override minimum stacks. Use -1 to inherit base profile.", 0, 100);
                this.flameStacksPerHit = defineInt(builder, "stacksPerHit", "Override stacks gained per hit. Use -1 to inherit base profile.", 0, 20);
                this.flameMaxStacks = defineInt(builder, "maxStacks", "Override stack cap. Use -1 to inherit base profile.", 0, 100);
                this.flameDamagePerStack = defineDouble(builder, "damagePerStack", "Override damage per stack. Use -1 to inherit base profile.", 0.0D, 1.0D);
                this.flameDecayDelayTicks = defineInt(builder, "decayDelayTicks", "Override decay delay. Use -1 to inherit base profile.", 0, 12000);
                this.flameStacksLostPerDecay = defineInt(builder, "stacksLostPerDecay", "Override stacks lost per decay tick. Use -1 to inherit base profile.", 0, 20);
                builder.pop();
                builder.pop();
            } else {
                // The null handles are what isConfigured relies on, and writeOverride and clear
                // skip them through the supportsFlamePassive checks.
                this.flameInitialStacks = null;
                this.flameMinStacks = null;
                this.flameStacksPerHit = null;
                this.flameMaxStacks = null;
                this.flameDamagePerStack = null;
                this.flameDecayDelayTicks = null;
                this.flameStacksLostPerDecay = null;
            }

            // Pops the profile key pushed at the start, keeping the caller's push/pop pairs
            // balanced.
            builder.pop();
        }

        /**
         * Each section is attached only when at least one of its fields is configured, so an
         * all-unset entry yields a spec carrying just the id and the enabled flag.
         */
        private ProfileOverrideSpec buildOverride(String profileId) {
            ProfileOverrideSpec.Builder builder = ProfileOverrideSpec.builder(profileId)
                .enabled(this.enabled.get());

            ProfileOverrideSpec.AttributesOverride.Builder attributesBuilder = ProfileOverrideSpec.AttributesOverride.builder();
            // The flag tracks whether any attribute passed isConfigured; without it an empty
            // attributes section would be attached. For example, maxHealth 40.0 with the rest at
            // -1 gives a section holding only maxHealth.
            boolean hasAttributes = false;

            if (isConfigured(this.maxHealth)) {
                attributesBuilder.maxHealth(this.maxHealth.get());
                hasAttributes = true;
            }
            if (isConfigured(this.attackDamage)) {
                attributesBuilder.attackDamage(this.attackDamage.get());
                hasAttributes = true;
            }
            if (isConfigured(this.movementSpeed)) {
                attributesBuilder.movementSpeed(this.movementSpeed.get());
                hasAttributes = true;
            }
            if (isConfigured(this.armor)) {
                attributesBuilder.armor(this.armor.get());
                hasAttributes = true;
            }
            if (isConfigured(this.knockbackResistance)) {
                attributesBuilder.knockbackResistance(this.knockbackResistance.get());
                hasAttributes = true;
            }

            if (hasAttributes) {
                builder.attributes(attributesBuilder.build());
            }

            // Stats are added one by one to the spec's stat map, so only configured stats appear
            // as keys, matching how writeOverride checks containsKey.
            if (isConfigured(this.statDexterity)) {
                builder.stat(StatType.DEXTERITY, this.statDexterity.get());
            }
            if (isConfigured(this.statSpeed)) {
                builder.stat(StatType.SPEED, this.statSpeed.get());
            }
            if (isConfigured(this.statVitality)) {
                builder.stat(StatType.VITALITY, this.statVitality.get());
            }
            if (isConfigured(this.statConcentration)) {
                builder.stat(StatType.CONCENTRATION, this.statConcentration.get());
            }
            if (isConfigured(this.statRegeneration)) {
                builder.stat(StatType.REGENERATION, this.statRegeneration.get());
            }
            if (isConfigured(this.statRange)) {
                builder.stat(StatType.RANGE, this.statRange.get());
            }

            // All four lists are parsed before any check, so the skills section is decided from
            // parsed results rather than raw strings; entries the codec rejects do not count.
            Set<TechniqueId> parsedTechniques = ProfileOverrideValueCodec.parseTechniqueIds(this.allowedTechniques.get(), profileId, null);
            Set<String> parsedCombos = ProfileOverrideValueCodec.parseComboIds(this.allowedCombos.get());
            Map<TechniqueId, Integer> parsedCooldownOverrides = ProfileOverrideValueCodec.parseCooldownOverrides(this.cooldownOverrides.get(), profileId, null);
            Map<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> parsedWeightOverrides = ProfileOverrideValueCodec.parseWeightOverrides(this.weightOverrides.get(), profileId, null);

            // If all four parsed results are empty, the skills section is left off and the base
            // profile's skills apply.
            if (!parsedTechniques.isEmpty()
                || !parsedCombos.isEmpty()
                || !parsedCooldownOverrides.isEmpty()
                || !parsedWeightOverrides.isEmpty()) {
                ProfileOverrideSpec.SkillsOverride.Builder skillsBuilder = ProfileOverrideSpec.SkillsOverride.builder();
                // An empty parsed set is never passed on, so an empty list in config means inherit
                // rather than allow nothing.
                if (!parsedTechniques.isEmpty()) {
                    skillsBuilder.allowedTechniques(parsedTechniques);
                }
                if (!parsedCombos.isEmpty()) {
                    skillsBuilder.allowedCombos(parsedCombos);
                }
                for (Map.Entry<TechniqueId, Integer> entry : parsedCooldownOverrides.entrySet()) {
                    skillsBuilder.cooldownOverride(entry.getKey(), entry.getValue());
                }
                for (Map.Entry<TechniqueId, WeightedSkillSelector.TechniqueWeightConfig> entry : parsedWeightOverrides.entrySet()) {
                    skillsBuilder.weightOverride(entry.getKey(), entry.getValue());
                }
                builder.skills(skillsBuilder.build());
            }

            ProfileOverrideSpec.AiOverride.Builder aiBuilder = ProfileOverrideSpec.AiOverride.builder();
            boolean hasAi = false;
            if (isConfigured(this.comboPreference)) {
                // DoubleValue.get returns a boxed Double; the cast selects Double.floatValue
                // because the AI override takes a float.
                aiBuilder.comboPreference(((Double) this.comboPreference.get()).floatValue());
                hasAi = true;
            }
            if (isConfigured(this.nextTechniqueDelayTicks)) {
                aiBuilder.nextTechniqueDelayTicks(this.nextTechniqueDelayTicks.get());
                hasAi = true;
            }
            if (isConfigured(this.regenPerSecond)) {
                aiBuilder.regenPerSecond(this.regenPerSecond.get());
                hasAi = true;
            }
            if (hasAi) {
                builder.ai(aiBuilder.build());
            }

            // Guarded by the flag because the flame handles are null otherwise; isConfigured would
            // also return false for them.
            if (this.supportsFlamePassive) {
                ProfileOverrideSpec.FlamePassiveOverride.Builder flameBuilder = ProfileOverrideSpec.FlamePassiveOverride.builder();
                boolean hasFlamePassive = false;
                if (isConfigured(this.flameInitialStacks)) {
                    flameBuilder.initialStacks(this.flameInitialStacks.get());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameMinStacks)) {
                    flameBuilder.minStacks(this.flameMinStacks.get());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameStacksPerHit)) {
                    flameBuilder.stacksPerHit(this.flameStacksPerHit.get());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameMaxStacks)) {
                    flameBuilder.maxStacks(this.flameMaxStacks.get());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameDamagePerStack)) {
                    flameBuilder.damagePerStack(((Double) this.flameDamagePerStack.get()).floatValue());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameDecayDelayTicks)) {
                    flameBuilder.decayDelayTicks(this.flameDecayDelayTicks.get());
                    hasFlamePassive = true;
                }
                if (isConfigured(this.flameStacksLostPerDecay)) {
                    flameBuilder.stacksLostPerDecay(this.flameStacksLostPerDecay.get());
                    hasFlamePassive = true;
                }
                if (hasFlamePassive) {
                    builder.passives(ProfileOverrideSpec.PassivesOverride.builder()
                        .flamePassive(flameBuilder.build())
                        .build());
                }
            }

            // The built spec always carries the stored enabled flag, even when disabled, which
            // addIfConfigured relies on to filter.
            return builder.build();
        }

        /**
         * Replaces the stored values with exactly what the spec holds; fields the spec leaves null
         * or empty end up at -1 or an empty list.
         */
        private void writeOverride(ProfileOverrideSpec spec) {
            // Clearing first prevents stale values from surviving. For example, a stored maxHealth
            // of 40 followed by a spec without attributes leaves maxHealth at -1.
            clear();

            // After clear, a null spec leaves the entry disabled and fully reset.
            if (spec == null) {
                return;
            }

            this.enabled.set(spec.enabled());

            ProfileOverrideSpec.AttributesOverride attributes = spec.attributes();
            if (attributes != null) {
                if (attributes.maxHealth() != null) {
                    this.maxHealth.set(attributes.maxHealth());
                }
                if (attributes.attackDamage() != null) {
                    this.attackDamage.set(attributes.attackDamage());
                }
                if (attributes.movementSpeed() != null) {
                    this.movementSpeed.set(attributes.movementSpeed());
                }
                if (attributes.armor() != null) {
                    this.armor.set(attributes.armor());
                }
                if (attributes.knockbackResistance() != null) {
                    this.knockbackResistance.set(attributes.knockbackResistance());
                }
            }

            // The stats map is read without a null check, so specs must supply a non-null map;
            // only keys present in it are written.
            Map<StatType, Integer> stats = spec.stats();
            if (stats.containsKey(StatType.DEXTERITY)) {
                this.statDexterity.set(stats.get(StatType.DEXTERITY));
            }
            if (stats.containsKey(StatType.SPEED)) {
                this.statSpeed.set(stats.get(StatType.SPEED));
            }
            if (stats.containsKey(StatType.VITALITY)) {
                this.statVitality.set(stats.get(StatType.VITALITY));
            }
            if (stats.containsKey(StatType.CONCENTRATION)) {
                this.statConcentration.set(stats.get(StatType.CONCENTRATION));
            }
            if (stats.containsKey(StatType.REGENERATION)) {
                this.statRegeneration.set(stats.get(StatType.REGENERATION));
            }
            if (stats.containsKey(StatType.RANGE)) {
                this.statRange.set(stats.get(StatType.RANGE));
            }

            ProfileOverrideSpec.SkillsOverride skills = spec.skills();
            if (skills != null) {
                // Null means the section did not set the list, so the config keeps the empty list
                // clear wrote, which buildOverride reads back as inherit.
                if (skills.allowedTechniques() != null) {
                    this.allowedTechniques.set(ProfileOverrideValueCodec.formatTechniqueIds(skills.allowedTechniques()));
                }
                if (skills.allowedCombos() != null) {
                    this.allowedCombos.set(ProfileOverrideValueCodec.formatComboIds(skills.allowedCombos()));
                }
                // Cooldown and weight maps are checked for emptiness rather than null, so an empty
                // map leaves the cleared empty list in place.
                if (!skills.cooldownOverrides().isEmpty()) {
                    this.cooldownOverrides.set(ProfileOverrideValueCodec.formatCooldownOverrides(skills.cooldownOverrides()));
                }
                if (!skills.weightOverrides().isEmpty()) {
                    this.weightOverrides.set(ProfileOverrideValueCodec.formatWeightOverrides(skills.weightOverrides()));
                }
            }

            ProfileOverrideSpec.AiOverride ai = spec.ai();
            if (ai != null) {
                if (ai.comboPreference() != null) {
                    // The config stores doubles, so the float preference is widened back with
                    // doubleValue; reading it again goes through floatValue in buildOverride.
                    this.comboPreference.set(ai.comboPreference().doubleValue());
                }
                if (ai.nextTechniqueDelayTicks() != null) {
                    this.nextTechniqueDelayTicks.set(ai.nextTechniqueDelayTicks());
                }
                if (ai.regenPerSecond() != null) {
                    this.regenPerSecond.set(ai.regenPerSecond());
                }
            }

            ProfileOverrideSpec.PassivesOverride passives = spec.passives();
            ProfileOverrideSpec.FlamePassiveOverride flamePassive = passives != null ? passives.flamePassive() : null;
            // Flame data in a spec is dropped for profiles without flame support, since their
            // handles are null.
            if (this.supportsFlamePassive && flamePassive != null) {
                if (flamePassive.initialStacks() != null) {
                    this.flameInitialStacks.set(flamePassive.initialStacks());
                }
                if (flamePassive.minStacks() != null) {
                    this.flameMinStacks.set(flamePassive.minStacks());
                }
                if (flamePassive.stacksPerHit() != null) {
                    this.flameStacksPerHit.set(flamePassive.stacksPerHit());
                }
                if (flamePassive.maxStacks() != null) {
                    this.flameMaxStacks.set(flamePassive.maxStacks());
                }
                if (flamePassive.damagePerStack() != null) {
                    this.flameDamagePerStack.set(flamePassive.damagePerStack().doubleValue());
                }
                if (flamePassive.decayDelayTicks() != null) {
                    this.flameDecayDelayTicks.set(flamePassive.decayDelayTicks());
                }
                if (flamePassive.stacksLostPerDecay() != null) {
                    this.flameStacksLostPerDecay.set(flamePassive.stacksLostPerDecay());
                }
            }
        }

        /**
         * Resets every handle to its inherit value and disables the entry; writeOverride depends
         * on this to start from a blank state.
         */
        private void clear() {
            this.enabled.set(false);
            this.maxHealth.set(UNSET_DOUBLE);
            this.attackDamage.set(UNSET_DOUBLE);
            this.movementSpeed.set(UNSET_DOUBLE);
            this.armor.set(UNSET_DOUBLE);
            this.knockbackResistance.set(UNSET_DOUBLE);

            this.statDexterity.set(UNSET_INT);
            this.statSpeed.set(UNSET_INT);
            this.statVitality.set(UNSET_INT);
            this.statConcentration.set(UNSET_INT);
            this.statRegeneration.set(UNSET_INT);
            this.statRange.set(UNSET_INT);

            // Empty lists are the inherit value for skills, matching the defaults given to
            // defineList in the constructor.
            this.allowedTechniques.set(List.of());
            this.allowedCombos.set(List.of());
            this.cooldownOverrides.set(List.of());
            this.weightOverrides.set(List.of());

            this.comboPreference.set(UNSET_DOUBLE);
            this.nextTechniqueDelayTicks.set(UNSET_INT);
            this.regenPerSecond.set(UNSET_DOUBLE);

            // Skipped for non-flame profiles, whose flame handles are null.
            if (this.supportsFlamePassive) {
                this.flameInitialStacks.set(UNSET_INT);
                this.flameMinStacks.set(UNSET_INT);
                this.flameStacksPerHit.set(UNSET_INT);
                this.flameMaxStacks.set(UNSET_INT);
                this.flameDamagePerStack.set(UNSET_DOUBLE);
                this.flameDecayDelayTicks.set(UNSET_INT);
                this.flameStacksLostPerDecay.set(UNSET_INT);
            }
        }

        // The lower bound is the unset sentinel so that -1 stays a valid config value.
        private static ForgeConfigSpec.DoubleValue defineDouble(ForgeConfigSpec.Builder builder,
                                                                String name,
                                                                String comment,
                                                                double min,
                                                                double max) {
            return builder.comment(comment).defineInRange(name, UNSET_DOUBLE, UNSET_DOUBLE, max);
        }

        /**
         * Like defineDouble, the default and the lower bound are both UNSET_INT, so every int
         * value starts at -1 and may be set back to it.
         */
        private static ForgeConfigSpec.IntValue defineInt(ForgeConfigSpec.Builder builder,
                                                          String name,
                                                          String comment,
                                                          int min,
                                                          int max) {
            return builder.comment(comment).defineInRange(name, UNSET_INT, UNSET_INT, max);
        }

        /**
         * Any negative double counts as unset, not only -1. For example, -0.5 in the config is
         * accepted by the range check and treated as inherit. A null handle, as on non-flame
         * profiles, is also unset.
         */
        private static boolean isConfigured(ForgeConfigSpec.DoubleValue value) {
            return value != null && value.get() >= 0.0D;
        }

        /**
         * An int counts as configured at zero or above, so 0 is a real override; for example, a
         * dexterity of 0 is written into the spec while -1 is not.
         */
        private static boolean isConfigured(ForgeConfigSpec.IntValue value) {
            return value != null && value.get() >= 0;
        }
    }
}
