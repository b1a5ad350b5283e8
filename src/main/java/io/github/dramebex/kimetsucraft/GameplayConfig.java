/*
 * Declares the mod's common configuration as a single Forge config spec. The nested Common
 * constructor walks a ForgeConfigSpec.Builder through nested sections. For each key it defines a
 * default, a range or an element check, and a stored description, then keeps the returned value
 * handle in a public final field. The static initializer runs that constructor once through
 * Builder.configure, which yields both the populated Common instance and the finished spec.
 * Callers read settings through COMMON's handles, which resolve only against COMMON_SPEC once it
 * is loaded. The dotted key paths come from the push/pop order in the constructor, so that order
 * has to stay balanced.
 */
package io.github.dramebex.kimetsucraft;

import io.github.dramebex.kimetsucraft.combat.AttackPriorityTiePolicy;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Static holder with no instance state. Every setting is reached as
 * GameplayConfig.COMMON.someField.get() or through Common's accessor.
 */
public final class GameplayConfig {
    /**
     * Value handles for every key. Each handle reads from COMMON_SPEC, and Forge rejects a get()
     * made before that spec has been loaded; it does not fall back to the default.
     */
    public static final Common COMMON;
    /**
     * The finished spec. It fixes the key layout defined in Common's constructor, and it is the
     * object the config loader reads and validates the file against.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        // configure calls Common::new with this builder and then builds the spec, so both halves
        // come from one pass. The handles in COMMON are bound to exactly this spec; a Common built
        // from another builder would hold handles tied to a different spec.
        Pair<Common, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = pair.getLeft();
        COMMON_SPEC = pair.getRight();
    }

    /**
     * Choices for marks.render.mode. defineEnum keeps the constant's name in the config, so
     * renaming or removing a constant means a value already saved under the old name no longer
     * matches.
     */
    public enum MarkerRenderMode {
        TRANSLUCENT,
        TEXT,
        CUTOUT,
        PARTICLE
    }

    /**
     * Created only through its package-private constructor, which the static initializer calls
     * once. The fields below are grouped in roughly the same order as the sections the constructor
     * defines them in.
     */
    public static final class Common {
        public final ForgeConfigSpec.IntValue commandMinPermissionLevel;

        // Combat priority configs
        public final ForgeConfigSpec.EnumValue<AttackPriorityTiePolicy> damageTiePolicyEnum;
        public final ForgeConfigSpec.BooleanValue allowShieldBreak;
        /**
         * Multiplier in 0.0..1.0 with default 0.0. With super armor active, a knockback of
         * strength 0.8 becomes 0.8 × 0.0 = 0, while a value of 0.5 would turn it into 0.4.
         */
        public final ForgeConfigSpec.DoubleValue knockbackWhileSuperArmor;

        public final ForgeConfigSpec.BooleanValue slayerNpcPlayerFriendlyFire;
        public final ForgeConfigSpec.BooleanValue npcAttackDebugAnnouncements;

        /**
         * Four caps on stacked damage modifiers, with outgoing and incoming changes capped
         * separately. Both reductions are limited to 0..1, so a capped reduction cannot push
         * damage below zero. Both bonuses may go up to 10.0, i.e. +1000%.
         */
        public final ForgeConfigSpec.DoubleValue damageModifierMaxAttackBonus;
        public final ForgeConfigSpec.DoubleValue damageModifierMaxAttackReduction;
        /**
         * With the default 0.9, a 20-damage hit against the strongest capped defense still lands
         * 20 × (1 − 0.9) = 2 damage.
         */
        public final ForgeConfigSpec.DoubleValue damageModifierMaxDefenseBonus;
        public final ForgeConfigSpec.DoubleValue damageModifierMaxDefenseReduction;

        // Technique scaling configs
        public final ForgeConfigSpec.IntValue techniqueMaxScalingLevel;

        // Breath selection config
        public final ForgeConfigSpec.DoubleValue breathSelectionHealthBonus;
        public final ForgeConfigSpec.BooleanValue onlyAdminSelectBreathing;

        // Stamina configs
        public final ForgeConfigSpec.DoubleValue baseStaminaMax;
        /**
         * Rate per second. The per-tick equivalent of the default is 1.2 / 20 = 0.06.
         */
        public final ForgeConfigSpec.DoubleValue baseStaminaRegenPerSecond;

        // Stat effects per-point tables (data-driven; entry i=0-based → point i+1)
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> vitalityHealthPerPointTable;
        /**
         * Every table is a plain list of Numbers, and the effect at N points is the sum of the
         * first N entries. Lowering an early entry therefore lowers every later total. Because the
         * file may mix integer and decimal entries, readers should go through Number rather than
         * assume Double.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> vitalityHungerSlowdownPerPointTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> dexArmorPenetrationPerPointTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> speedMultiplierPerPointTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> speedJumpVelocityPerPointTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> reachBlocksPerPointTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> staminaPerConcentrationTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> staminaRegenPerSecondPerConcTable;
        public final ForgeConfigSpec.ConfigValue<List<? extends Number>> regenerationHealthPerPointPerSecondTable;

        // Health regen base
        public final ForgeConfigSpec.DoubleValue baseHealthRegenPerSecond;

        // Armor penetration (DEX)
        public final ForgeConfigSpec.BooleanValue dexArmorPenetrationEnabled;
        public final ForgeConfigSpec.DoubleValue dexArmorPenetrationCap;
        public final ForgeConfigSpec.BooleanValue dexArmorPenetrationAffectsPlayers;
        public final ForgeConfigSpec.BooleanValue dexArmorPenetrationAffectsNpcs;

        // Marks configs
        public final ForgeConfigSpec.IntValue marksFireDefaultDurationTicks;
        /**
         * Priorities across the ten mark kinds default to distinct values, from THUNDER at 0 to
         * IMMUNITY at 100, so no two kinds tie at defaults. The −10000..10000 range leaves room to
         * slot values between them.
         */
        public final ForgeConfigSpec.IntValue marksFirePriority;
        /**
         * Tag lists are free-form. The element check only requires a String, so a misspelled tag
         * still loads and simply never matches an entry in marksRulesExclusiveGroups or
         * marksRulesImmunityReplaceTags.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksFireTags;

        public final ForgeConfigSpec.IntValue marksThunderDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksThunderPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksThunderTags;

        public final ForgeConfigSpec.IntValue marksImmunityDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksImmunityPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksImmunityTags;

        public final ForgeConfigSpec.IntValue marksStasisDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksStasisPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksStasisTags;

        public final ForgeConfigSpec.IntValue marksRootDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksRootPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksRootTags;

        public final ForgeConfigSpec.IntValue marksSilenceDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksSilencePriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksSilenceTags;

        public final ForgeConfigSpec.IntValue marksInvulnerableDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksInvulnerablePriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksInvulnerableTags;

        public final ForgeConfigSpec.IntValue marksPriorityShieldDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksPriorityShieldPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksPriorityShieldTags;

        public final ForgeConfigSpec.IntValue marksSuperArmorDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksSuperArmorPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksSuperArmorTags;

        public final ForgeConfigSpec.IntValue marksAttackPriorityDefaultDurationTicks;
        public final ForgeConfigSpec.IntValue marksAttackPriorityPriority;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksAttackPriorityTags;

        /**
         * Both rule lists name tags by exact string, so they have to stay in step with the
         * per-kind tag lists above.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksRulesExclusiveGroups;
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksRulesImmunityReplaceTags;

        /**
         * Each entry is one colon-separated string. Only the String type is checked at load, so
         * whatever reads this list has to split each entry and handle malformed ones.
         */
        public final ForgeConfigSpec.ConfigValue<List<? extends String>> marksAbilityDurationOverrides;

        // Marks render (client)
        @Deprecated
        public final ForgeConfigSpec.DoubleValue marksRenderIconSize;
        @Deprecated
        public final ForgeConfigSpec.DoubleValue marksRenderIconSpacing;
        @Deprecated
        public final ForgeConfigSpec.DoubleValue marksRenderYOffset;
        @Deprecated
        public final ForgeConfigSpec.DoubleValue marksRenderMaxDistance;
        @Deprecated
        public final ForgeConfigSpec.BooleanValue marksRenderHideWhenSneaking;
        @Deprecated
        public final ForgeConfigSpec.BooleanValue marksRenderConstantLight;
        @Deprecated
        public final ForgeConfigSpec.EnumValue<MarkerRenderMode> marksRenderMode;
        public final ForgeConfigSpec.BooleanValue marksRenderNoFiltering;
        @Deprecated
        public final ForgeConfigSpec.DoubleValue marksRenderColorBoost;
        @Deprecated
        public final ForgeConfigSpec.BooleanValue marksRenderTextTopmost;

        /**
         * At defaults, a demon in sunlight takes 50 damage per second and is also set alight for
         * 50 seconds, which is the top of the 0..50 range of fireSeconds.
         */
        public final ForgeConfigSpec.DoubleValue demonSunDamagePerSecond;
        public final ForgeConfigSpec.IntValue demonSunFireSeconds;
        public final ForgeConfigSpec.BooleanValue demonSunHelmetProtection;

        public final ForgeConfigSpec.DoubleValue demonRegenPerSecond;
        /**
         * The default of 200 ticks gives 10 seconds without demon regeneration after a Nichirin
         * hit.
         */
        public final ForgeConfigSpec.IntValue demonNichirinRegenSuppressTicks;

        public final ForgeConfigSpec.BooleanValue demonImmortalityEnabled;
        /**
         * Downed timings at defaults: regeneration waits 40 ticks (2 s), then pulses every 10
         * ticks (twice a second), and the state lasts at least 80 ticks (4 s). The pulse range
         * starts at 1, so the interval can never be zero ticks.
         */
        public final ForgeConfigSpec.IntValue demonDownedRegenPulseTicks;
        public final ForgeConfigSpec.IntValue demonDownedRegenDelayTicks;
        public final ForgeConfigSpec.IntValue demonDownedMinDurationTicks;

        public final ForgeConfigSpec.BooleanValue demonExecutionRequiresNichirin;

        public final ForgeConfigSpec.BooleanValue demonNaturalSpawnEnabled;
        public final ForgeConfigSpec.IntValue demonNaturalSpawnSelectionWeight;
        /**
         * Minimum and maximum placement attempts are each ranged 1..16 on their own. The spec
         * therefore accepts a minimum above the maximum, and the requirement stated on the maximum
         * key is not checked here.
         */
        public final ForgeConfigSpec.IntValue demonNaturalSpawnMinPlacementAttempts;
        public final ForgeConfigSpec.IntValue demonNaturalSpawnMaxPlacementAttempts;
        /**
         * Default weights 70, 25 and 5 sum to 100, giving 70%, 25% and 5%. With weak set to 0, the
         * split becomes 25/30 ≈ 83% normal and 5/30 ≈ 17% strong. Each weight is ranged 0..1000
         * separately, so three zeros pass the spec even though the descriptions require a positive
         * total.
         */
        public final ForgeConfigSpec.IntValue demonWeakVariantSelectionWeight;
        public final ForgeConfigSpec.IntValue demonNormalVariantSelectionWeight;
        public final ForgeConfigSpec.IntValue demonStrongVariantSelectionWeight;

        /**
         * progressiveSpawnRadius only matters when progressiveSpawn is true. Its 16..512 range
         * keeps the player search within that band, with a default of 128 blocks.
         */
        public final ForgeConfigSpec.BooleanValue demonProgressiveSpawn;
        public final ForgeConfigSpec.DoubleValue demonProgressiveSpawnRadius;
        public final ForgeConfigSpec.BooleanValue demonDespawnOnPeaceful;
        public final ForgeConfigSpec.BooleanValue demonExclusiveSpawn;

        // Desperate Regen
        public final ForgeConfigSpec.BooleanValue demonDesperateRegenEnabled;
        /**
         * With threshold 0.15, a demon with 40 max HP qualifies at about 6 HP. The range floor of
         * 0.01 keeps the threshold above zero.
         */
        public final ForgeConfigSpec.DoubleValue demonDesperateRegenHealthThreshold;
        public final ForgeConfigSpec.IntValue demonDesperateRegenMaxFleeTicks;
        public final ForgeConfigSpec.DoubleValue demonDesperateRegenStopFleeDistance;
        public final ForgeConfigSpec.DoubleValue demonDesperateRegenLeapForwardStrength;
        public final ForgeConfigSpec.DoubleValue demonDesperateRegenLeapUpStrength;
        public final ForgeConfigSpec.IntValue demonDesperateRegenLeapNoFallTicks;
        /**
         * Heal phase at defaults: 200 ticks (10 s) at 0.04 of max health per second restores at
         * most 40% of max health, e.g. 16 HP on a 40 HP demon. When nichirinInterrupts is true, a
         * Nichirin hit can cut this short.
         */
        public final ForgeConfigSpec.IntValue demonDesperateRegenHealTicks;
        public final ForgeConfigSpec.DoubleValue demonDesperateRegenHealPctPerSecond;
        /**
         * The default of 1200 ticks is one minute between uses.
         */
        public final ForgeConfigSpec.IntValue demonDesperateRegenCooldownTicks;
        public final ForgeConfigSpec.BooleanValue demonDesperateRegenNichirinInterrupts;

        // Wisteria repulsion and poison
        public final ForgeConfigSpec.DoubleValue wisteriaAntiDemonRadius;
        /**
         * The per-second damage here is a separate key from the poison damage below; setting it to
         * 0 leaves only the avoidance behaviour its description mentions.
         */
        public final ForgeConfigSpec.DoubleValue wisteriaDamagePerSecond;
        public final ForgeConfigSpec.DoubleValue wisteriaPoisonDamage;
        public final ForgeConfigSpec.DoubleValue wisteriaPoisonRadius;
        public final ForgeConfigSpec.IntValue wisteriaPoisonRegenSuppressTicks;

        // XP configs
        public final ForgeConfigSpec.IntValue xpCurveBase;
        /**
         * With base 60 and growth 0.05, the formula gives floor(60 × (1 + 10 × 0.05)) = 90 XP at
         * level 10 and floor(60 × 3.5) = 210 at level 50. A growth of 0.0 makes every level cost a
         * flat 60.
         */
        public final ForgeConfigSpec.DoubleValue xpCurveGrowth;
        public final ForgeConfigSpec.IntValue xpMaxLevel;
        public final ForgeConfigSpec.DoubleValue xpGlobalMultiplier;

        public final ForgeConfigSpec.IntValue xpDemonWeak;
        public final ForgeConfigSpec.IntValue xpDemonNormal;
        public final ForgeConfigSpec.IntValue xpDemonStrong;

        /**
         * Lower Moon rewards climb by 8 XP, from 60 to 100, while their tiers in the descriptions
         * climb by 3. Upper Moon rewards climb by 54, from 180 to 450, while their tiers climb by
         * 4.
         */
        public final ForgeConfigSpec.IntValue xpLowerMoon6;
        public final ForgeConfigSpec.IntValue xpLowerMoon5;
        public final ForgeConfigSpec.IntValue xpLowerMoon4;
        public final ForgeConfigSpec.IntValue xpLowerMoon3;
        public final ForgeConfigSpec.IntValue xpLowerMoon2;
        public final ForgeConfigSpec.IntValue xpLowerMoon1;

        public final ForgeConfigSpec.IntValue xpUpperMoon6;
        public final ForgeConfigSpec.IntValue xpUpperMoon5;
        public final ForgeConfigSpec.IntValue xpUpperMoon4;
        public final ForgeConfigSpec.IntValue xpUpperMoon3;
        public final ForgeConfigSpec.IntValue xpUpperMoon2;
        public final ForgeConfigSpec.IntValue xpUpperMoon1;

        /**
         * This fraction multiplies the weak-demon reward, so the defaults give a vanilla hostile
         * mob 0.15 × 25 = 3.75 base XP.
         */
        public final ForgeConfigSpec.DoubleValue xpVanillaHostileFraction;
        /**
         * At defaults, a strong demon killed without a Nichirin weapon gives 0.15 × 150 = 22.5
         * base XP.
         */
        public final ForgeConfigSpec.DoubleValue xpNonNichirinFraction;

        public final ForgeConfigSpec.DoubleValue xpQuickKillBonus;
        public final ForgeConfigSpec.IntValue xpQuickKillThresholdSec;

        /**
         * The combo bonus tops out at comboCap × comboBonus, which is 20 × 0.05 = 1.0 (+100%) at
         * defaults.
         */
        public final ForgeConfigSpec.DoubleValue xpComboBonus;
        public final ForgeConfigSpec.IntValue xpComboCap;
        public final ForgeConfigSpec.IntValue xpComboTimerSec;

        /**
         * With threshold 5 and 0.02 per level, an enemy 12 levels above the player gives (12 − 5)
         * × 0.02 = 0.14. The 0.30 cap is reached 15 levels past the threshold, i.e. at a 20-level
         * gap.
         */
        public final ForgeConfigSpec.IntValue xpLevelDisadvantageThreshold;
        public final ForgeConfigSpec.DoubleValue xpLevelDisadvantagePerLevel;
        public final ForgeConfigSpec.DoubleValue xpLevelDisadvantageCap;

        public final ForgeConfigSpec.DoubleValue xpUnderdogBonus;
        public final ForgeConfigSpec.DoubleValue xpUnderdogHpThreshold;
        /**
         * At defaults, the largest quick-kill, combo, level-disadvantage and underdog bonuses sum
         * to 0.2 + 1.0 + 0.3 + 0.5 = 2.0, which is below the total cap of 2.5. Raising any one of
         * them can make the cap the limit that applies.
         */
        public final ForgeConfigSpec.DoubleValue xpTotalBonusCap;

        // Slayer Focus
        public final ForgeConfigSpec.DoubleValue xpSlayersFocusI;
        /**
         * The default bonuses rise by 0.20 per enchantment level: 0.20, 0.40 and 0.60.
         */
        public final ForgeConfigSpec.DoubleValue xpSlayersFocusII;
        public final ForgeConfigSpec.DoubleValue xpSlayersFocusIII;

        // XP Diminishing
        public final ForgeConfigSpec.DoubleValue xpDiminishingPerLevel;
        /**
         * A linear reading of perLevel 0.03 with floor 0.50 gives a player 10 levels above the
         * enemy tier a scale of 1 − 0.30 = 0.70. From 17 levels over, 1 − 0.51 drops below the
         * floor, so 0.50 applies.
         */
        public final ForgeConfigSpec.DoubleValue xpDiminishingFloor;

        // XP Daily Cap
        public final ForgeConfigSpec.BooleanValue xpDailyCapEnabled;
        /**
         * With threshold 1000 and reduction 0.30, a 100 XP gain after the threshold becomes 70.
         * None of this applies unless xpDailyCapEnabled is true, and it defaults to false.
         */
        public final ForgeConfigSpec.IntValue xpDailyCapThreshold;
        public final ForgeConfigSpec.DoubleValue xpDailyCapReduction;

        // XP Floating Text
        public final ForgeConfigSpec.BooleanValue xpFloatingTextEnabled;
        /**
         * The lifetime of 40 ticks is 2 seconds. ySpeed is the total rise over that lifetime, so
         * 1.5 blocks spreads to 0.0375 blocks per tick; shortening the lifetime makes the same
         * rise faster.
         */
        public final ForgeConfigSpec.IntValue xpFloatingTextLifetimeTicks;
        public final ForgeConfigSpec.DoubleValue xpFloatingTextScale;
        public final ForgeConfigSpec.BooleanValue xpFloatingTextShadow;
        public final ForgeConfigSpec.BooleanValue xpFloatingTextBold;
        public final ForgeConfigSpec.BooleanValue xpFloatingTextSeeThrough;
        public final ForgeConfigSpec.DoubleValue xpFloatingTextYSpeed;
        /**
         * Colour keys are RGB integers limited to 0..0xFFFFFF, so no alpha byte can be stored in
         * them.
         */
        public final ForgeConfigSpec.IntValue xpFloatingTextXpColor;
        public final ForgeConfigSpec.IntValue xpFloatingTextLevelUpColor;
        public final ForgeConfigSpec.IntValue xpFloatingTextRankColor;

        /**
         * Every push here is matched by a pop, so the builder is back at the root when the
         * constructor returns. The open pushes decide each key's dotted path, for example
         * marks.fire.priority. Each define call returns its handle, which is stored at once in the
         * matching final field.
         */
        Common(final ForgeConfigSpec.Builder builder) {
            builder.push("commands");
            // defineInRange limits this key to the 0..4 operator scale, and a value in the file
            // outside that range does not pass the spec's check.
            this.commandMinPermissionLevel = builder
                .comment(
                    "Minimum permission level required to use /kc commands.",
                    "IMPORTANT: Dialogue action run_command does NOT use this value.",
                    "Dialogue commands are restricted by a whitelist in dialogue/action/RunCommandAction.java",
                    "Minecraft server permission levels:",
                    "  0 = Normal player (everyone can use /kc)",
                    "  1 = Can bypass spawn protection",
                    "  2 = Can use cheat commands (default op level)",
                    "  3 = Can use multiplayer management commands (/ban, /kick)",
                    "  4 = Server owner only (/stop, /save-all)"
                )
                .defineInRange("minPermissionLevel", 2, 0, 4);
            builder.pop();

            // combat stays open until the pop after breathSelection. damageModifiers,
            // techniqueScaling and breathSelection therefore sit under it as
            // combat.damageModifiers.*, combat.techniqueScaling.* and combat.breathSelection.*.
            builder.push("combat");
            this.damageTiePolicyEnum = builder
                .comment("Policy when incoming attack priority ties defender's priority shield.")
                .defineEnum("damageTiePolicy", AttackPriorityTiePolicy.ATTACKER_WINS);
            this.allowShieldBreak = builder
                .comment("If true, an incoming attack with higher priority breaks the defender's priority shield immediately.")
                .define("allowShieldBreak", true);
            this.knockbackWhileSuperArmor = builder
                .comment("Scale (0.0..1.0) applied to knockback when super armor is active; 0.0 cancels knockback.")
                .defineInRange("knockbackWhileSuperArmor", 0.0, 0.0, 1.0);
            this.slayerNpcPlayerFriendlyFire = builder
                .comment("If false, Slayer NPC <-> Slayer Player damage is disabled. Player <-> Player damage remains unchanged.")
                .define("slayerNpcPlayerFriendlyFire", false);
            this.npcAttackDebugAnnouncements = builder
                .comment("If true, NPCs and demons broadcast what attack/technique they are using (including combo steps).")
                .define("npcAttackDebugAnnouncements", false);

            // Damage modifier limits
            builder.push("damageModifiers");
            this.damageModifierMaxAttackBonus = builder
                .comment("Maximum attack bonus (outgoing damage increase). 1.0 = +100% max.")
                .defineInRange("maxAttackBonus", 1.0, 0.0, 10.0);
            this.damageModifierMaxAttackReduction = builder
                .comment("Maximum attack reduction (outgoing damage decrease). 0.9 = -90% max (always deal at least 10%).")
                .defineInRange("maxAttackReduction", 0.9, 0.0, 1.0);
            this.damageModifierMaxDefenseBonus = builder
                .comment("Maximum defense bonus (incoming damage reduction). 0.9 = -90% max (always take at least 10%).")
                .defineInRange("maxDefenseBonus", 0.9, 0.0, 1.0);
            this.damageModifierMaxDefenseReduction = builder
                .comment("Maximum defense reduction (incoming damage increase). 1.0 = +100% max.")
                .defineInRange("maxDefenseReduction", 1.0, 0.0, 10.0);
            // Closes damageModifiers only; combat is still open here.
            builder.pop();

            // Technique scaling settings
            builder.push("techniqueScaling");
            // Range 1..100, while xp.curve.maxLevel allows up to 1000. Raising the level cap alone
            // leaves technique damage flat past this value.
            this.techniqueMaxScalingLevel = builder
                .comment("Maximum breath level for technique damage scaling. Damage stops scaling beyond this level.")
                .defineInRange("maxScalingLevel", 72, 1, 100);
            builder.pop();

            // Breath selection settings
            builder.push("breathSelection");
            this.breathSelectionHealthBonus = builder
                .comment("Health bonus (HP) granted when selecting a breathing style. 20 HP = 5 hearts. Set to 0 to disable.")
                .defineInRange("healthBonus", 20.0, 0.0, 1000.0);
            this.onlyAdminSelectBreathing = builder
                .comment("If true, only admins (op level 2+) can open the breath selection GUI. Normal players without a breathing style will see an informational screen instead.")
                .define("onlyAdminSelectBreathing", true);
            builder.pop();

            // Closes combat, so stamina below starts a new section at the root.
            builder.pop();

            builder.push("stamina");
            this.baseStaminaMax = builder
                .comment("Base maximum stamina with 0 CONCENTRATION points.")
                .defineInRange("baseStaminaMax", 100.0, 1.0, 100000.0);
            this.baseStaminaRegenPerSecond = builder
                .comment("Base stamina regeneration per second (20 ticks).")
                .defineInRange("baseStaminaRegenPerSecond", 1.2, 0.0, 1000.0);
            builder.pop();

            // stats holds the per-point tables plus the armorPenetration sub-section. The element
            // checks only test that each entry is a Number, so the spec enforces neither the
            // 12-entry count nor the sign of an entry.
            builder.push("stats");

            // VITALITY
            this.vitalityHealthPerPointTable = builder
                .comment("Max health added per VITALITY point (HP). 12 entries; entry i applies when reaching point i+1.")
                .defineList("vitalityHealthPerPointTable",
                    List.of(15.0, 15.0, 15.0, 15.0, 15.0, 15.0, 10.0, 10.0, 5.0, 5.0, 5.0, 5.0),
                    o -> o instanceof Number);
            // The health table above sums to 6 × 15 + 2 × 10 + 4 × 5 = 130 HP at 12 points. This
            // hunger table sums to 12 × 0.10 = 1.2, which by the rule in its own description means
            // roughly 2.2 times slower draining.
            this.vitalityHungerSlowdownPerPointTable = builder
                .comment("Hunger slowdown added per VITALITY point. 12 entries; the sum at N points multiplies the exhaustion needed to lose one food/saturation point (sum 1.0 = hunger drains 2x slower). Keep the total multiplier well below 10 or hunger may stall at the 40 exhaustion cap.")
                .defineList("vitalityHungerSlowdownPerPointTable",
                    List.of(0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10, 0.10),
                    o -> o instanceof Number);

            // SPEED
            this.speedMultiplierPerPointTable = builder
                .comment("Movement speed multiplier added per SPEED point. 12 entries; sum is the total bonus at 12 points.")
                .defineList("speedMultiplierPerPointTable",
                    List.of(0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05),
                    o -> o instanceof Number);
            // The speed table above reaches 12 × 0.05 = 0.60 at 12 points. This jump table sums to
            // 12 × 0.0167 ≈ 0.20, which is the +0.2 velocity case quoted in its description.
            this.speedJumpVelocityPerPointTable = builder
                .comment("Jump velocity added per SPEED point. 12 entries; vanilla jump is 0.42 velocity for ~1.25 blocks, +0.1 velocity reaches ~1.9 blocks, and +0.2 velocity reaches ~2.5 blocks.")
                .defineList("speedJumpVelocityPerPointTable",
                    List.of(0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167, 0.0167),
                    o -> o instanceof Number);

            // RANGE
            this.reachBlocksPerPointTable = builder
                .comment("Reach distance (blocks) added per RANGE point. 12 entries; sum is the total at 12 points.")
                .defineList("reachBlocksPerPointTable",
                    List.of(0.25, 0.25, 0.25, 0.25, 0.25, 0.25, 0.25, 0.25, 0.20, 0.20, 0.20, 0.20),
                    o -> o instanceof Number);

            // CONCENTRATION
            this.staminaPerConcentrationTable = builder
                .comment("Extra max stamina granted per CONCENTRATION point. 12 entries.")
                .defineList("staminaPerConcentrationTable",
                    List.of(25.0, 25.0, 25.0, 25.0, 20.0, 20.0, 20.0, 20.0, 20.0, 20.0, 15.0, 15.0),
                    o -> o instanceof Number);
            // The reach table totals 8 × 0.25 + 4 × 0.20 = 2.8 blocks. The stamina tables total 4
            // × 25 + 6 × 20 + 2 × 15 = 250 extra max stamina and 8 × 0.125 + 4 × 0.12 = 1.48 extra
            // regen per second. Over the stamina bases, 12 points therefore give 350 max and 2.68
            // per second.
            this.staminaRegenPerSecondPerConcTable = builder
                .comment("Extra stamina regeneration per second per CONCENTRATION point. 12 entries.")
                .defineList("staminaRegenPerSecondPerConcTable",
                    List.of(0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.125, 0.12, 0.12, 0.12, 0.12),
                    o -> o instanceof Number);

            // REGENERATION
            this.regenerationHealthPerPointPerSecondTable = builder
                .comment("Health regenerated per second per REGENERATION point (HP/s). 12 entries.")
                .defineList("regenerationHealthPerPointPerSecondTable",
                    List.of(0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1),
                    o -> o instanceof Number);
            // The regeneration table reaches 12 × 0.1 = 1.2 HP/s, so with this 0.3 base, a player
            // with 12 points regenerates 1.5 HP/s.
            this.baseHealthRegenPerSecond = builder
                .comment("Base health regeneration per second with 0 REGENERATION points (HP/s).")
                .defineInRange("baseHealthRegenPerSecond", 0.3, 0.0, 100.0);

            // DEXTERITY — Armor Penetration
            builder.push("armorPenetration");
            // Pushed inside stats, so these keys become stats.armorPenetration.enabled, cap,
            // affectsPlayers and affectsNpcs, along with the per-point table.
            this.dexArmorPenetrationEnabled = builder
                .comment("If true, DEXTERITY grants armor penetration that reduces target's armor and enchant mitigation.")
                .define("enabled", true);
            this.dexArmorPenetrationPerPointTable = builder
                .comment("Armor penetration per DEXTERITY point (fraction). 12 entries; capped by 'cap'.")
                .defineList("dexArmorPenetrationPerPointTable",
                    List.of(0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05, 0.05),
                    o -> o instanceof Number);
            // The default cap of 0.60 equals the default table's 12-point sum (12 × 0.05), so the
            // cap only takes effect once entries are raised. At 5 points, penetration is 0.25.
            this.dexArmorPenetrationCap = builder
                .comment("Maximum armor penetration (fraction). 0.60 = 60% cap.")
                .defineInRange("cap", 0.60, 0.0, 1.0);
            // Players and NPCs are filtered separately, so one kind of target can be exempt while
            // the other is still penetrated.
            this.dexArmorPenetrationAffectsPlayers = builder
                .comment("If true, armor penetration applies when the target is a player.")
                .define("affectsPlayers", true);
            this.dexArmorPenetrationAffectsNpcs = builder
                .comment("If true, armor penetration applies when the target is an NPC.")
                .define("affectsNpcs", true);
            builder.pop();

            builder.pop();

            // marks gets one sub-section per mark kind. The repeated short keys
            // defaultDurationTicks, priority and tags are only distinct because each sits in its
            // own pushed section. A missing pop would nest the next kind inside the previous one
            // and change every later path.
            builder.push("marks");
            // FIRE
            builder.push("fire");
            // 100 ticks is 5 seconds; the upper bound of 72000 ticks is one hour.
            this.marksFireDefaultDurationTicks = builder
                .comment("Default duration for FIRE mark in ticks (20 = 1s).")
                .defineInRange("defaultDurationTicks", 100, 0, 72000);
            this.marksFirePriority = builder
                .comment("Priority for FIRE mark when resolving conflicts (higher wins).")
                .defineInRange("priority", 10, -10_000, 10_000);
            // FIRE carries 'elemental', which is both an exclusive group and the default
            // immunityReplaceTags entry, so applying IMMUNITY clears a FIRE mark. THUNDER has no
            // tags and falls under neither rule.
            this.marksFireTags = builder
                .comment("Tags for FIRE mark used in conflict rules (e.g., 'elemental').")
                .defineList("tags", List.of("elemental"), o -> o instanceof String);
            builder.pop();
            // THUNDER
            builder.push("thunder");
            this.marksThunderDefaultDurationTicks = builder
                .comment("Default duration for THUNDER mark in ticks (20 = 1s).")
                .defineInRange("defaultDurationTicks", 100, 0, 72000);
            this.marksThunderPriority = builder
                .comment("Priority for THUNDER mark when resolving conflicts (higher wins).")
                .defineInRange("priority", 0, -10_000, 10_000);
            this.marksThunderTags = builder
                .comment("Tags for THUNDER mark used in conflict rules.")
                .defineList("tags", List.of(), o -> o instanceof String);
            builder.pop();
            // IMMUNITY
            builder.push("immunity");
            // This zero default recurs in every kind below. FIRE and THUNDER are the only kinds
            // with a non-zero default duration.
            this.marksImmunityDefaultDurationTicks = builder
                .comment("Default duration for IMMUNITY mark in ticks; 0 means only when specified by ability.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksImmunityPriority = builder
                .comment("Priority for IMMUNITY mark when resolving conflicts.")
                .defineInRange("priority", 100, -10_000, 10_000);
            // IMMUNITY, INVULNERABLE, PRIORITY_SHIELD and SUPER_ARMOR all carry 'immunity', which
            // is an exclusive group. Under that rule only one of them stays active, the highest
            // priority, e.g. IMMUNITY at 100 over INVULNERABLE at 95.
            this.marksImmunityTags = builder
                .comment("Tags for IMMUNITY mark (e.g., 'immunity').")
                .defineList("tags", List.of("immunity"), o -> o instanceof String);
            builder.pop();
            // STASIS
            builder.push("stasis");
            this.marksStasisDefaultDurationTicks = builder
                .comment("Default duration for STASIS mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksStasisPriority = builder
                .comment("Priority for STASIS mark.")
                .defineInRange("priority", 85, -10_000, 10_000);
            // STASIS, ROOT and SILENCE share 'control', so stacking them keeps only the highest:
            // STASIS at 85 beats ROOT at 80, which beats SILENCE at 75.
            this.marksStasisTags = builder
                .comment("Tags for STASIS mark.")
                .defineList("tags", List.of("control"), o -> o instanceof String);
            builder.pop();
            // ROOT
            builder.push("root");
            this.marksRootDefaultDurationTicks = builder
                .comment("Default duration for ROOT mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksRootPriority = builder
                .comment("Priority for ROOT mark.")
                .defineInRange("priority", 80, -10_000, 10_000);
            this.marksRootTags = builder
                .comment("Tags for ROOT mark.")
                .defineList("tags", List.of("control"), o -> o instanceof String);
            builder.pop();
            // SILENCE
            builder.push("silence");
            this.marksSilenceDefaultDurationTicks = builder
                .comment("Default duration for SILENCE mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksSilencePriority = builder
                .comment("Priority for SILENCE mark.")
                .defineInRange("priority", 75, -10_000, 10_000);
            this.marksSilenceTags = builder
                .comment("Tags for SILENCE mark.")
                .defineList("tags", List.of("control"), o -> o instanceof String);
            builder.pop();
            // INVULNERABLE
            builder.push("invulnerable");
            this.marksInvulnerableDefaultDurationTicks = builder
                .comment("Default duration for INVULNERABLE mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksInvulnerablePriority = builder
                .comment("Priority for INVULNERABLE mark.")
                .defineInRange("priority", 95, -10_000, 10_000);
            this.marksInvulnerableTags = builder
                .comment("Tags for INVULNERABLE mark.")
                .defineList("tags", List.of("immunity"), o -> o instanceof String);
            builder.pop();
            // PRIORITY_SHIELD
            builder.push("priorityShield");
            this.marksPriorityShieldDefaultDurationTicks = builder
                .comment("Default duration for PRIORITY_SHIELD mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksPriorityShieldPriority = builder
                .comment("Priority for PRIORITY_SHIELD mark.")
                .defineInRange("priority", 90, -10_000, 10_000);
            this.marksPriorityShieldTags = builder
                .comment("Tags for PRIORITY_SHIELD mark.")
                .defineList("tags", List.of("immunity", "priority"), o -> o instanceof String);
            builder.pop();
            // SUPER_ARMOR
            builder.push("superArmor");
            this.marksSuperArmorDefaultDurationTicks = builder
                .comment("Default duration for SUPER_ARMOR mark in ticks; 0 = ability driven.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksSuperArmorPriority = builder
                .comment("Priority for SUPER_ARMOR mark.")
                .defineInRange("priority", 70, -10_000, 10_000);
            this.marksSuperArmorTags = builder
                .comment("Tags for SUPER_ARMOR mark.")
                .defineList("tags", List.of("armor", "immunity"), o -> o instanceof String);
            builder.pop();
            // ATTACK_PRIORITY
            builder.push("attackPriority");
            this.marksAttackPriorityDefaultDurationTicks = builder
                .comment("Default duration for ATTACK_PRIORITY mark in ticks; 0 = code-driven short window.")
                .defineInRange("defaultDurationTicks", 0, 0, 72000);
            this.marksAttackPriorityPriority = builder
                .comment("Priority for ATTACK_PRIORITY mark.")
                .defineInRange("priority", 60, -10_000, 10_000);
            // 'attack' is not in the default exclusiveGroups, so ATTACK_PRIORITY does not
            // displace, and is not displaced by, other marks through group rules.
            this.marksAttackPriorityTags = builder
                .comment("Tags for ATTACK_PRIORITY mark.")
                .defineList("tags", List.of("attack"), o -> o instanceof String);
            builder.pop();

            // Mark Rules
            builder.push("rules");
            // Removing a group name here lets marks sharing that tag stack again, for example
            // several 'control' marks at once.
            this.marksRulesExclusiveGroups = builder
                .comment("Groups where only one mark can be active at a time. If two marks share a tag in this list, the higher priority remains.")
                .defineList("exclusiveGroups", List.of("immunity", "elemental", "control"), o -> o instanceof String);
            this.marksRulesImmunityReplaceTags = builder
                .comment("Tags cleared when applying IMMUNITY (e.g., clear all 'elemental').")
                .defineList("immunityReplaceTags", List.of("elemental"), o -> o instanceof String);
            builder.pop();

            // Ability Overrides
            builder.push("abilityOverrides");
            // Placed under marks.abilityOverrides.durations. The default is an empty list, so
            // every kind falls back to its defaultDurationTicks or to whatever its ability
            // supplies.
            this.marksAbilityDurationOverrides = builder
                .comment(
                    "Per-ability mark durations. Format: 'abilityId:markId:durationTicks'."
                )
                .defineList("durations", List.of(), o -> o instanceof String);
            builder.pop();

            // Render settings (client-side)
            builder.push("render");
            // Render keys live at marks.render.*. Their descriptions call them client-side, yet
            // they are defined in this common spec like every other key.
            this.marksRenderIconSize = builder
                .comment("Icon size in pixels in the name-tag scale. 10 is roughly the name tag font height.")
                .defineInRange("iconSize", 10.0, 4.0, 64.0);
            this.marksRenderIconSpacing = builder
                .comment("Horizontal spacing between icons in pixels.")
                .defineInRange("iconSpacing", 12.0, 0.0, 128.0);
            this.marksRenderYOffset = builder
                .comment("Extra Y offset above the name tag (blocks scaled into name-tag space).")
                .defineInRange("yOffset", 0.42, -2.0, 2.0);
            this.marksRenderMaxDistance = builder
                .comment("Max distance to render marks (blocks). 0 disables distance culling.")
                .defineInRange("maxDistance", 48.0, 0.0, 1024.0);
            this.marksRenderHideWhenSneaking = builder
                .comment("If true, hide marks when the player is sneaking.")
                .define("hideWhenSneaking", false);
            this.marksRenderConstantLight = builder
                .comment("If true, render mark icons with constant full-bright emissive lighting (unaffected by sun).")
                .define("constantLight", true);
            // TEXT is the default mode and the only one textTopmost refers to.
            this.marksRenderMode = builder
                .comment(
                    "Render mode for mark icons: TRANSLUCENT (entity translucent), TEXT (reduced fog tint), CUTOUT (alpha-test, no semi-transparency), PARTICLE (uses particle shader; only ambient light, no view-angle shading)."
                )
                .defineEnum("mode", MarkerRenderMode.TEXT);
            this.marksRenderNoFiltering = builder
                .comment("Disable texture filtering for icons (no blur, no mipmaps). Keeps edges sharp and colors closer to source PNG.")
                .define("noFiltering", true);
            // The default of 100.0 sits at the top of the allowed range.
            this.marksRenderColorBoost = builder
                .comment("Legacy marks render color boost. Runtime scale is 0.0..100.0, with 100.0 matching the current white/full-bright look.")
                .defineInRange("colorBoost", 100.0, 0.0, 100.0);
            this.marksRenderTextTopmost = builder
                .comment("If true and mode=TEXT, render marks after particles/clouds so nothing draws over them.")
                .define("textTopmost", true);
            builder.pop();

            // render is the last marks sub-section, so this pop returns to the root before demon
            // opens.
            builder.pop(); // marks

            // Demon configs
            builder.push("demon");
            // demon holds sun, regeneration, immortality, execution, spawn (with
            // variantSelectionWeights nested in it) and desperateRegen, each closed before the
            // next opens.
            builder.push("sun");
            this.demonSunDamagePerSecond = builder
                .comment("Damage dealt to demons per second while exposed to sunlight.")
                .defineInRange("damagePerSecond", 50.0, 0.0, 1000.0);
            this.demonSunFireSeconds = builder
                .comment("Seconds the demon is set on fire when exposed to sunlight (visual + extra fire tick damage).")
                .defineInRange("fireSeconds", 50, 0, 50);
            this.demonSunHelmetProtection = builder
                .comment("If true, wearing a helmet protects demons from sun damage (vanilla undead mechanic).")
                .define("helmetProtection", true);
            builder.pop();

            builder.push("regeneration");
            this.demonRegenPerSecond = builder
                .comment("HP regenerated per second by demons (suppressed by Nichirin weapons).")
                .defineInRange("regenPerSecond", 4.0, 0.0, 1000.0);
            this.demonNichirinRegenSuppressTicks = builder
                .comment("Ticks that demon regeneration is suppressed after being hit by a Nichirin weapon.")
                .defineInRange("nichirinSuppressTicks", 200, 0, 72000);
            builder.pop();

            builder.push("immortality");
            this.demonImmortalityEnabled = builder
                .comment("If true, lethal non-execution damage does not kill demons; they enter downed state at 1 HP.")
                .define("enabled", true);
            this.demonDownedRegenPulseTicks = builder
                .comment("How often downed demons regenerate HP (ticks).")
                .defineInRange("downedRegenPulseTicks", 10, 1, 200);
            this.demonDownedRegenDelayTicks = builder
                .comment("Ticks before downed demons start regenerating (execution window).")
                .defineInRange("downedRegenDelayTicks", 40, 0, 12000);
            this.demonDownedMinDurationTicks = builder
                .comment("Minimum duration of the downed state before returning to normal (ticks).")
                .defineInRange("downedMinDurationTicks", 80, 1, 12000);
            builder.pop();

            builder.push("execution");
            // Works next to immortality.enabled: immortality turns lethal non-execution damage
            // into the downed state, and this flag narrows which damage sources count as an
            // execution.
            this.demonExecutionRequiresNichirin = builder
                .comment("If true, only Nichirin-class damage sources can execute (kill) demons.")
                .define("requiresNichirin", true);
            builder.pop();

            builder.push("spawn");
            this.demonNaturalSpawnEnabled = builder
                .comment(
                    "Controls whether new demons may spawn through the natural Overworld monster spawner.",
                    "Disabling takes effect immediately and does not remove existing demons. Spawn eggs, commands, mob spawners, and event spawns are unaffected.",
                    "If the server started with this disabled, enabling it requires a server restart because no demon entry was added to the biome spawn table."
                )
                .define("enabled", true);
            this.demonNaturalSpawnSelectionWeight = builder
                .comment(
                    "Relative weight used when the natural spawner selects a monster entry. This is not a percentage or a time interval.",
                    "Effective selection chance = this value divided by the total weight of all eligible monster entries. It does not control placement attempts or demon variants.",
                    "Requires a server restart to take effect."
                )
                .defineInRange("selectionWeight", 100, 1, 1000);
            this.demonNaturalSpawnMinPlacementAttempts = builder
                .comment(
                    "Lower bound Minecraft uses when choosing the placement-attempt target for a natural spawn round.",
                    "This is not a guaranteed minimum number of attempts or demons: positions can be rejected because of terrain, collision, light, distance, or other spawn rules.",
                    "The target is chosen between this value and maxPlacementAttempts. Requires a server restart to take effect."
                )
                .defineInRange("minPlacementAttempts", 1, 1, 16);
            this.demonNaturalSpawnMaxPlacementAttempts = builder
                .comment(
                    "Upper bound Minecraft uses when choosing the placement-attempt target for a natural spawn round.",
                    "This caps successful demons from that pack but does not guarantee they will all spawn. Must be at least minPlacementAttempts.",
                    "Requires a server restart to take effect."
                )
                .defineInRange("maxPlacementAttempts", 3, 1, 16);
            // Nested inside spawn. The pop after the three weights returns to spawn, so
            // progressiveSpawn and the keys after it are demon.spawn.*, not weights.
            builder.push("variantSelectionWeights");
            this.demonWeakVariantSelectionWeight = builder
                .comment(
                    "Relative weight used to select the Weak variant for each randomized natural demon. This is not a percentage.",
                    "Effective chance = this value divided by the sum of all three weights. The weights do not need to sum to 100, but their total must be above 0.",
                    "Set to 0 to disable this variant. It does not affect how often demon packs are selected or how many placements are attempted."
                )
                .defineInRange("weak", 70, 0, 1000);
            this.demonNormalVariantSelectionWeight = builder
                .comment(
                    "Relative weight used to select the Normal variant for each randomized natural demon. This is not a percentage.",
                    "Effective chance = this value divided by the sum of all three weights. The weights do not need to sum to 100, but their total must be above 0.",
                    "Set to 0 to disable this variant. It does not affect how often demon packs are selected or how many placements are attempted."
                )
                .defineInRange("normal", 25, 0, 1000);
            this.demonStrongVariantSelectionWeight = builder
                .comment(
                    "Relative weight used to select the Strong variant for each randomized natural demon. This is not a percentage.",
                    "Effective chance = this value divided by the sum of all three weights. The weights do not need to sum to 100, but their total must be above 0.",
                    "Set to 0 to disable this variant. It does not affect how often demon packs are selected or how many placements are attempted."
                )
                .defineInRange("strong", 5, 0, 1000);
            builder.pop();
            this.demonProgressiveSpawn = builder
                .comment("Enable progressive demon spawning. Demons only spawn near players who have chosen a breath or carry Nichirin items.")
                .define("progressiveSpawn", false);
            this.demonProgressiveSpawnRadius = builder
                .comment("Radius to check for eligible players when progressive spawning is enabled.")
                .defineInRange("progressiveSpawnRadius", 128.0, 16.0, 512.0);
            this.demonDespawnOnPeaceful = builder
                .comment("If true, demons are removed when difficulty is set to Peaceful, just like vanilla monsters.")
                .define("despawnOnPeaceful", true);
            this.demonExclusiveSpawn = builder
                .comment("If true, only demons (and Demon Slayer NPCs) spawn as monsters. All other hostile mob spawns are cancelled.")
                .define("exclusiveSpawn", false);
            builder.pop();

            builder.push("desperateRegen");
            this.demonDesperateRegenEnabled = builder
                .comment("Enable desperate regeneration: demons flee and heal when below the health threshold.")
                .define("enabled", true);
            this.demonDesperateRegenHealthThreshold = builder
                .comment("Health percentage threshold to trigger desperate regen (0.0-1.0). 0.15 = 15%.")
                .defineInRange("healthThreshold", 0.15, 0.01, 1.0);
            this.demonDesperateRegenMaxFleeTicks = builder
                .comment("Maximum duration of the flee phase in ticks. Ends early if far enough from target.")
                .defineInRange("maxFleeTicks", 300, 20, 1200);
            this.demonDesperateRegenStopFleeDistance = builder
                .comment("Horizontal distance (blocks) from threat at which the demon stops fleeing and starts healing.")
                .defineInRange("stopFleeDistance", 20.0, 5.0, 100.0);
            this.demonDesperateRegenLeapForwardStrength = builder
                .comment("Horizontal impulse strength for the initial leap when fleeing.")
                .defineInRange("leapForwardStrength", 0.9, 0.0, 3.0);
            this.demonDesperateRegenLeapUpStrength = builder
                .comment("Vertical impulse strength for the initial leap when fleeing.")
                .defineInRange("leapUpStrength", 0.35, 0.0, 2.0);
            this.demonDesperateRegenLeapNoFallTicks = builder
                .comment("Ticks of fall damage immunity after the initial leap.")
                .defineInRange("leapNoFallTicks", 20, 0, 100);
            this.demonDesperateRegenHealTicks = builder
                .comment("Duration of the healing phase in ticks.")
                .defineInRange("healTicks", 200, 20, 1200);
            this.demonDesperateRegenHealPctPerSecond = builder
                .comment("Percentage of max health healed per second during the healing phase (0.04 = 4%/s).")
                .defineInRange("healPctPerSecond", 0.04, 0.001, 1.0);
            this.demonDesperateRegenCooldownTicks = builder
                .comment("Cooldown in ticks before desperate regen can be used again.")
                .defineInRange("cooldownTicks", 1200, 0, 12000);
            this.demonDesperateRegenNichirinInterrupts = builder
                .comment("If true, Nichirin damage interrupts the healing phase immediately.")
                .define("nichirinInterrupts", true);
            builder.pop();

            builder.pop(); // demon

            // Both sub-sections define a 'radius' key, as wisteria.repulsion.radius and
            // wisteria.poison.radius, kept apart only by their pushes.
            builder.push("wisteria");
            builder.push("repulsion");
            this.wisteriaAntiDemonRadius = builder
                .comment("Radius in blocks where Wisteria Leaves repel demons.")
                .defineInRange("radius", 16.0, 0.0, 64.0);
            this.wisteriaDamagePerSecond = builder
                .comment("Damage per second dealt to demons near Wisteria Leaves. 0 = no damage, only pathing avoidance.")
                .defineInRange("damagePerSecond", 6.667, 0.0, 1000.0);
            builder.pop();

            builder.push("poison");
            // Given per second but applied every 20 ticks, so each application deals the whole 3.0
            // at defaults.
            this.wisteriaPoisonDamage = builder
                .comment("Wisteria poison damage per second dealt to demons (applied every 20 ticks).")
                .defineInRange("damage", 3.0, 0.0, 1000.0);
            this.wisteriaPoisonRadius = builder
                .comment("Radius of the splash area of effect in blocks.")
                .defineInRange("radius", 4.0, 0.5, 20.0);
            this.wisteriaPoisonRegenSuppressTicks = builder
                .comment("Duration of the potion and ticks that demon regeneration is suppressed by wisteria poison (600 = 30s, much longer than Nichirin hit).")
                .defineInRange("regenSuppressTicks", 200, 0, 72000);
            builder.pop();
            builder.pop(); // wisteria

            // xp is split into curve, enemies, weapon, multipliers, slayersFocus, diminishing,
            // dailyCap and floatingText. Each is pushed and popped in turn under xp.
            builder.push("xp");

            builder.push("curve");
            this.xpCurveBase = builder
                .comment("Base XP constant in the level-up formula: floor(BASE * (1 + level * GROWTH)).")
                .defineInRange("base", 60, 1, 10000);
            this.xpCurveGrowth = builder
                .comment("Growth factor per level in the level-up formula.")
                .defineInRange("growth", 0.05, 0.0, 10.0);
            this.xpMaxLevel = builder
                .comment("Maximum breath level a player can reach.")
                .defineInRange("maxLevel", 72, 1, 1000);
            this.xpGlobalMultiplier = builder
                .comment("Global multiplier applied to all XP gains. 1.0 = normal, 2.0 = double XP.")
                .defineInRange("globalMultiplier", 1.0, 0.0, 100.0);
            builder.pop();

            builder.push("enemies");
            this.xpDemonWeak = builder
                .comment("Base XP for killing a weak demon (tier 5).")
                .defineInRange("demonWeak", 25, 0, 100_000);
            this.xpDemonNormal = builder
                .comment("Base XP for killing a normal demon (tier 10).")
                .defineInRange("demonNormal", 70, 0, 100_000);
            this.xpDemonStrong = builder
                .comment("Base XP for killing a strong demon (tier 15).")
                .defineInRange("demonStrong", 150, 0, 100_000);

            this.xpLowerMoon6 = builder
                .comment("Base XP for Lower Moon 6 (tier 25).")
                .defineInRange("lowerMoon6", 60, 0, 100_000);
            this.xpLowerMoon5 = builder
                .comment("Base XP for Lower Moon 5 (tier 28).")
                .defineInRange("lowerMoon5", 68, 0, 100_000);
            this.xpLowerMoon4 = builder
                .comment("Base XP for Lower Moon 4 (tier 31).")
                .defineInRange("lowerMoon4", 76, 0, 100_000);
            this.xpLowerMoon3 = builder
                .comment("Base XP for Lower Moon 3 (tier 34).")
                .defineInRange("lowerMoon3", 84, 0, 100_000);
            this.xpLowerMoon2 = builder
                .comment("Base XP for Lower Moon 2 (tier 37).")
                .defineInRange("lowerMoon2", 92, 0, 100_000);
            this.xpLowerMoon1 = builder
                .comment("Base XP for Lower Moon 1 (tier 40).")
                .defineInRange("lowerMoon1", 100, 0, 100_000);

            this.xpUpperMoon6 = builder
                .comment("Base XP for Upper Moon 6 (tier 48).")
                .defineInRange("upperMoon6", 180, 0, 100_000);
            this.xpUpperMoon5 = builder
                .comment("Base XP for Upper Moon 5 (tier 52).")
                .defineInRange("upperMoon5", 234, 0, 100_000);
            this.xpUpperMoon4 = builder
                .comment("Base XP for Upper Moon 4 (tier 56).")
                .defineInRange("upperMoon4", 288, 0, 100_000);
            this.xpUpperMoon3 = builder
                .comment("Base XP for Upper Moon 3 (tier 60).")
                .defineInRange("upperMoon3", 342, 0, 100_000);
            this.xpUpperMoon2 = builder
                .comment("Base XP for Upper Moon 2 (tier 64).")
                .defineInRange("upperMoon2", 396, 0, 100_000);
            this.xpUpperMoon1 = builder
                .comment("Base XP for Upper Moon 1 (tier 68).")
                .defineInRange("upperMoon1", 450, 0, 100_000);

            this.xpVanillaHostileFraction = builder
                .comment("Fraction of demonWeak XP that vanilla hostile mobs grant.")
                .defineInRange("vanillaHostileFraction", 0.15, 0.0, 1.0);
            builder.pop();

            builder.push("weapon");
            this.xpNonNichirinFraction = builder
                .comment("XP fraction when killing with a non-Nichirin weapon or fists.")
                .defineInRange("nonNichirinFraction", 0.15, 0.0, 1.0);
            builder.pop();

            builder.push("multipliers");
            this.xpQuickKillBonus = builder
                .comment("Bonus XP fraction for a quick kill (under threshold seconds).")
                .defineInRange("quickKillBonus", 0.20, 0.0, 10.0);
            this.xpQuickKillThresholdSec = builder
                .comment("Seconds from first hit to count as a quick kill.")
                .defineInRange("quickKillThresholdSec", 10, 1, 600);

            this.xpComboBonus = builder
                .comment("Bonus XP fraction per consecutive kill in a combo chain.")
                .defineInRange("comboBonus", 0.05, 0.0, 1.0);
            this.xpComboCap = builder
                .comment("Maximum number of combo kills that grant bonus.")
                .defineInRange("comboCap", 20, 1, 1000);
            this.xpComboTimerSec = builder
                .comment("Seconds between kills to maintain a combo chain.")
                .defineInRange("comboTimerSec", 15, 1, 600);

            this.xpLevelDisadvantageThreshold = builder
                .comment("Minimum level difference (enemy - player) to activate underdog level bonus.")
                .defineInRange("levelDisadvantageThreshold", 5, 0, 100);
            this.xpLevelDisadvantagePerLevel = builder
                .comment("Bonus XP fraction per level of difference above threshold.")
                .defineInRange("levelDisadvantagePerLevel", 0.02, 0.0, 1.0);
            this.xpLevelDisadvantageCap = builder
                .comment("Maximum bonus from level disadvantage.")
                .defineInRange("levelDisadvantageCap", 0.30, 0.0, 10.0);

            this.xpUnderdogBonus = builder
                .comment("Bonus XP fraction when killing an enemy at or below HP threshold.")
                .defineInRange("underdogBonus", 0.50, 0.0, 10.0);
            this.xpUnderdogHpThreshold = builder
                .comment("HP fraction threshold for underdog bonus (e.g., 0.10 = 10% HP).")
                .defineInRange("underdogHpThreshold", 0.10, 0.0, 1.0);

            // The description's example says 1.0 doubles XP, so the default of 2.5 allows up to
            // 3.5 times the base.
            this.xpTotalBonusCap = builder
                .comment("Maximum total bonus from all multipliers combined (1.0 = +100% cap, doubling XP).")
                .defineInRange("totalBonusCap", 2.5, 0.0, 100.0);
            builder.pop();

            builder.push("slayersFocus");
            this.xpSlayersFocusI = builder
                .comment("XP bonus from Slayer's Focus I enchantment.")
                .defineInRange("level1", 0.20, 0.0, 10.0);
            this.xpSlayersFocusII = builder
                .comment("XP bonus from Slayer's Focus II enchantment.")
                .defineInRange("level2", 0.40, 0.0, 10.0);
            this.xpSlayersFocusIII = builder
                .comment("XP bonus from Slayer's Focus III enchantment.")
                .defineInRange("level3", 0.60, 0.0, 10.0);
            builder.pop();

            builder.push("diminishing");
            this.xpDiminishingPerLevel = builder
                .comment("XP scale reduction per level the player is above the enemy tier.")
                .defineInRange("perLevel", 0.03, 0.0, 1.0);
            this.xpDiminishingFloor = builder
                .comment("Minimum XP scale factor (floor). Enemy always gives at least this fraction.")
                .defineInRange("floor", 0.50, 0.0, 1.0);
            builder.pop();

            builder.push("dailyCap");
            this.xpDailyCapEnabled = builder
                .comment("Enable daily XP cap. When enabled, XP is reduced after reaching the threshold.")
                .define("enabled", false);
            this.xpDailyCapThreshold = builder
                .comment("Daily XP threshold before reduction kicks in.")
                .defineInRange("threshold", 1000, 0, 1000000);
            this.xpDailyCapReduction = builder
                .comment("Fraction of XP reduction once daily cap is hit (0.30 = 30% reduction).")
                .defineInRange("reduction", 0.30, 0.0, 1.0);
            builder.pop();

            builder.push("floatingText");
            this.xpFloatingTextEnabled = builder
                .comment("Enable floating text display when gaining XP.")
                .define("enabled", true);
            this.xpFloatingTextLifetimeTicks = builder
                .comment("How long floating text stays visible (in ticks, 20 = 1 second).")
                .defineInRange("lifetimeTicks", 40, 5, 200);
            this.xpFloatingTextScale = builder
                .comment("Scale multiplier for floating text size.")
                .defineInRange("scale", 2.0, 0.1, 5.0);
            this.xpFloatingTextShadow = builder
                .comment("Draw text shadow behind floating text for readability.")
                .define("shadow", true);
            this.xpFloatingTextBold = builder
                .comment("Render floating text in bold.")
                .define("bold", true);
            this.xpFloatingTextSeeThrough = builder
                .comment("If true, floating text is visible through blocks.")
                .define("seeThrough", false);
            this.xpFloatingTextYSpeed = builder
                .comment("How many blocks the text floats upward over its lifetime.")
                .defineInRange("ySpeed", 1.5, 0.0, 10.0);

            this.xpFloatingTextXpColor = builder
                .comment("Color for XP gain text (0xRRGGBB). Default: green (0x55FF55).")
                .defineInRange("xpColor", 0x55FF55, 0, 0xFFFFFF);
            this.xpFloatingTextLevelUpColor = builder
                .comment("Color for level up text (0xRRGGBB). Default: gold (0xFFD700).")
                .defineInRange("levelUpColor", 0xFFD700, 0, 0xFFFFFF);
            this.xpFloatingTextRankColor = builder
                .comment("Color for rank up text (0xRRGGBB). Default: purple (0xFF55FF).")
                .defineInRange("rankColor", 0xFF55FF, 0, 0xFFFFFF);
            builder.pop();

            // Closes xp, matching its push, so the builder is back at the root when the
            // constructor returns.
            builder.pop(); // xp
        }

        /**
         * Convenience reader that unwraps the tie-policy handle. Like any handle read, it needs
         * the spec loaded first.
         */
        public AttackPriorityTiePolicy damageTiePolicy() {
            return this.damageTiePolicyEnum.get();
        }
    }
}
