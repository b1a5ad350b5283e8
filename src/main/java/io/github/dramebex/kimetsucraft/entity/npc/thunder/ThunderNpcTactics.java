/*
 * Decides for a thunder-breathing NPC's AI whether a technique or combo may be used against the
 * current target, and how far its score should shift. Callers first build a SelectionContext
 * through inspect, then pass it to the four public checks. Each check treats a null context as
 * "not allowed" or "no adjustment". Eligibility rests on distance windows, vertical gap, line of
 * sight and paralysis. Scores rest on the target's thunder mark level, mapped to tiers 0–5 against
 * the configured maximum, plus bonuses from nearby and marked enemy counts.
 */
package io.github.dramebex.kimetsucraft.entity.npc.thunder;

import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.control.ControlApi;
import io.github.dramebex.kimetsucraft.control.ControlFlag;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.system.thunder.ThunderMarkSystem;
import io.github.dramebex.kimetsucraft.technique.TechniqueHelpers;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.thunder.ThunderTechniques;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Thunder-specific AI tactics layered on top of the shared technique and combo pool.
 *
 * <p>Generators are valuable at low marks, with diminishing returns as marks build up.
 * Consumers are most valuable after marks have built up.</p>
 */
public final class ThunderNpcTactics {
    /**
     * Distance windows used by canUseTechnique. Min/max pairs are inclusive at both ends through
     * inRange.
     */
    private static final double THUNDERCLAP_MIN_RANGE = 2.5D;
    private static final double THUNDERCLAP_MAX_RANGE = 16.0D;
    private static final double RICE_SPIRIT_MAX_RANGE = 3.8D;
    private static final double THUNDER_SWARM_MAX_RANGE = 5.5D;
    private static final double DISTANT_THUNDER_MIN_RANGE = 7.0D;
    private static final double DISTANT_THUNDER_MAX_RANGE = 32.0D;
    private static final double HEAT_LIGHTNING_MAX_RANGE = 2.5D;
    private static final double RUMBLE_MIN_RANGE = 6.0D;
    private static final double RUMBLE_MAX_RANGE = 28.0D;
    private static final double SIXFOLD_MAX_RANGE = 9.5D;
    private static final double HONOIKAZUCHI_MIN_RANGE = 3.0D;
    private static final double HONOIKAZUCHI_MAX_RANGE = 30.0D;

    private ThunderNpcTactics() {
    }

    /**
     * Snapshot of the target state for technique selection. Expensive geometry checks and entity
     * searches are computed lazily and cached.
     */
    public static final class SelectionContext {
        private final BaseSlayerNpcEntity npc;
        private final LivingEntity target;
        private final double distance;
        private final double verticalDifference;
        private final boolean targetParalyzed;
        private final boolean lineOfSight;
        private final int marks;
        private final int maxMarks;
        /**
         * Boxed caches where null means not yet computed. The getters below fill them on first
         * call, so the space, route and entity-search queries run at most once per context, and a
         * false or zero result is cached too.
         */
        private Boolean swarmSpace;
        private Boolean distantRoute;
        private Integer nearbyEnemies;
        private Integer markedEnemies;

        /**
         * Everything except the four caches is computed eagerly here. maxMarks is read from config
         * once, so all scoring on one context sees the same maximum.
         */
        private SelectionContext(BaseSlayerNpcEntity npc, LivingEntity target) {
            this.npc = npc;
            this.target = target;
            this.distance = npc.m_20270_(target);
            this.verticalDifference = Math.abs(target.m_20186_() - npc.m_20186_());
            this.targetParalyzed = ControlApi.hasActiveFlag(target, ControlFlag.PARALYZED);
            this.lineOfSight = npc.m_142582_(target);
            this.marks = ThunderMarkSystem.getMarkLevel(target);
            this.maxMarks = maxMarkLevel();
        }

        BaseSlayerNpcEntity npc() {
            return npc;
        }

        LivingEntity target() {
            return target;
        }

        double distance() {
            return distance;
        }

        double verticalDifference() {
            return verticalDifference;
        }

        boolean targetParalyzed() {
            return targetParalyzed;
        }

        boolean lineOfSight() {
            return lineOfSight;
        }

        int marks() {
            return marks;
        }

        int maxMarks() {
            return maxMarks;
        }

        boolean swarmSpace() {
            if (swarmSpace == null) {
                // Distance is tested first, so the space query is skipped entirely when the target
                // is beyond swarm reach.
                swarmSpace = distance <= THUNDER_SWARM_MAX_RANGE && ThunderTechniques.hasThunderSwarmSpace(npc);
            }
            return swarmSpace;
        }

        boolean distantRoute() {
            if (distantRoute == null) {
                distantRoute = inRange(distance, DISTANT_THUNDER_MIN_RANGE, DISTANT_THUNDER_MAX_RANGE)
                        && ThunderTechniques.hasDistantThunderRoute(npc, target, 10.0D);
            }
            return distantRoute;
        }

        int nearbyEnemies() {
            if (nearbyEnemies == null) {
                // Counts entities accepted by the technique target filter within 6 of the NPC, not
                // of the target.
                nearbyEnemies = ThunderNpcTactics.nearbyEnemyCount(npc, 6.0D);
            }
            return nearbyEnemies;
        }

        int markedEnemies() {
            if (markedEnemies == null) {
                // Counts accepted entities with at least one mark within 20 of the target's
                // position.
                markedEnemies = ThunderNpcTactics.markedEnemyCount(npc, target, 20.0D);
            }
            return markedEnemies;
        }
    }

    public static SelectionContext inspect(BaseSlayerNpcEntity npc, LivingEntity target) {
        // Returns null when the NPC is missing or not on a ServerLevel, or when the target is
        // missing or fails its check. That null then makes every other public method refuse or
        // return 0.
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel) || target == null || !target.m_6084_()) {
            return null;
        }
        return new SelectionContext(npc, target);
    }

    public static boolean canUseTechnique(SelectionContext context, TechniqueId technique) {
        if (context == null) {
            return false;
        }
        // Mark generators are refused against a paralyzed target before any range check runs.
        if (context.targetParalyzed() && isGenerator(technique)) {
            return false;
        }
        return switch (technique) {
            case THUNDER_THUNDERCLAP_AND_FLASH -> inRange(
                    context.distance(), THUNDERCLAP_MIN_RANGE, THUNDERCLAP_MAX_RANGE);
            case THUNDER_RICE_SPIRIT -> context.distance() <= RICE_SPIRIT_MAX_RANGE
                    && context.verticalDifference() <= 3.0D;
            case THUNDER_SWARM -> context.swarmSpace();
            case THUNDER_DISTANT_THUNDER -> context.distantRoute();
            case THUNDER_HEAT_LIGHTNING -> context.distance() <= HEAT_LIGHTNING_MAX_RANGE
                    && context.verticalDifference() <= 3.0D;
            case THUNDER_RUMBLE_AND_FLASH -> inRange(context.distance(), RUMBLE_MIN_RANGE, RUMBLE_MAX_RANGE)
                    && context.lineOfSight();
            case THUNDER_HONOIKAZUCHI -> inRange(
                    context.distance(), HONOIKAZUCHI_MIN_RANGE, HONOIKAZUCHI_MAX_RANGE)
                    && context.lineOfSight() && shouldCommitUltimate(context.target());
            // Sixfold is not a generator, so paralysis has to be rejected explicitly here.
            case THUNDER_SIXFOLD -> !context.targetParalyzed()
                    && context.distance() <= SIXFOLD_MAX_RANGE
                    && shouldCommitUltimate(context.target());
            // Techniques not listed here are always allowed, which leaves other techniques in the
            // shared pool unaffected.
            default -> true;
        };
    }

    public static int techniqueScoreAdjustment(SelectionContext context, TechniqueId technique) {
        if (context == null) {
            return 0;
        }
        int marks = context.marks();
        int maxMarks = context.maxMarks();
        // Base score comes from the mark tier. Generators gain at low marks and consumers gain at
        // high marks. This method does not check eligibility, so callers must gate with
        // canUseTechnique separately.
        int score = isGenerator(technique)
                ? generatorMarkAdjustment(marks, maxMarks)
                : consumerMarkAdjustment(technique, marks, maxMarks);

        if (technique == TechniqueId.THUNDER_SWARM) {
            // Adds 18 per nearby enemy beyond the first, capped at 54. For example, 4 enemies give
            // 3*18=54, 5 enemies give 72, which is capped to 54, and 0 or 1 enemies give nothing.
            score += Math.min(54, Math.max(0, context.nearbyEnemies() - 1) * 18);
        } else if (technique == TechniqueId.THUNDER_DISTANT_THUNDER) {
            score += context.distance() >= 16.0D ? 20 : 10;
        } else if (technique == TechniqueId.THUNDER_RUMBLE_AND_FLASH) {
            // Adds 15 per marked enemy near the target, capped at 45 from three enemies on.
            score += Math.min(45, context.markedEnemies() * 15);
        } else if (technique == TechniqueId.THUNDER_HEAT_LIGHTNING) {
            // With maxMarks 5 the threshold is 3, so marks of 5 add 30, marks of 3–4 add 18, and
            // fewer add nothing.
            if (marks >= maxMarks) {
                score += 30;
            } else if (marks >= ultimateMarkThreshold(maxMarks)) {
                score += 18;
            }
        }
        return score;
    }

    public static boolean canUseCombo(SelectionContext context, String comboId) {
        // A paralyzed target blocks every combo, including ids not listed below.
        if (context == null || context.targetParalyzed()) {
            return false;
        }
        double distance = context.distance();
        int marks = context.marks();
        return switch (comboId) {
            case "thunder_flash_pursuit" -> inRange(distance, 2.5D, 14.0D);
            // This uses the threshold from a fresh config read rather than the context's maxMarks.
            case "thunder_swarm_execution" -> context.swarmSpace()
                    && (context.nearbyEnemies() >= 2 || marks >= ultimateMarkThreshold());
            case "thunder_storm_chase" -> inRange(distance, RUMBLE_MIN_RANGE, RUMBLE_MAX_RANGE)
                    && context.lineOfSight();
            // Only an NPC whose profile id is "kimetsucraft:zenitsu" passes, and only while the
            // target has at most one mark.
            case "thunder_flash_barrage" -> context.npc().getProfile() != null
                    && "kimetsucraft:zenitsu".equals(context.npc().getProfile().id())
                    && inRange(distance, 2.5D, 14.0D)
                    && marks <= 1;
            default -> true;
        };
    }

    public static int comboScoreAdjustment(SelectionContext context, String comboId) {
        if (context == null) {
            return 0;
        }
        int marks = context.marks();
        return switch (comboId) {
            // Grows by 4 per mark, so 3 marks give 18+12=30.
            case "thunder_flash_pursuit" -> 18 + marks * 4;
            // For example, 3 nearby enemies and 2 marks give 45+10=55. The total is capped at 60.
            case "thunder_swarm_execution" -> Math.min(60, context.nearbyEnemies() * 15 + marks * 5);
            case "thunder_storm_chase" -> 15 + Math.min(45, context.markedEnemies() * 15);
            case "thunder_flash_barrage" -> marks == 0 ? 35 : 20;
            default -> 0;
        };
    }

    static int generatorMarkAdjustment(int marks, int maxMarks) {
        return switch (markTier(marks, maxMarks)) {
            // With maxMarks 10 and 7 marks, the tier is round(3.5)=4, which gives -12. A full
            // stack (tier 5) gives -50, which strongly discourages adding more marks.
            case 0 -> 18;
            case 1 -> 12;
            case 2 -> 6;
            case 3 -> 0;
            case 4 -> -12;
            default -> -50;
        };
    }

    static int consumerMarkAdjustment(TechniqueId technique, int marks, int maxMarks) {
        int clampedMarks = Math.max(0, Math.min(Math.max(1, maxMarks), marks));
        int tier = markTier(clampedMarks, maxMarks);
        if ((technique == TechniqueId.THUNDER_HONOIKAZUCHI
                || technique == TechniqueId.THUNDER_SIXFOLD)
                && clampedMarks < ultimateMarkThreshold(maxMarks)) {
            return -40;
        }
        // Ranges from -8 at tier 0 to +42 at tier 5.
        return -8 + tier * 10;
    }

    private static boolean shouldCommitUltimate(LivingEntity target) {
        // A non-boss target whose healthRatio is below 0.15 is refused outright. Otherwise the
        // ultimate commits if the target has threshold marks, a ratio below 0.35, or a divisor
        // value of at least 100. For example, a non-boss at 0.25 commits with no marks, but at
        // 0.10 it does not. Marks are read again here rather than taken from the context.
        float healthRatio = target.m_21223_() / target.m_21233_();
        boolean boss = target.m_21233_() >= 100.0F;
        if (healthRatio < 0.15F && !boss) {
            return false;
        }
        return ThunderMarkSystem.getMarkLevel(target) >= ultimateMarkThreshold()
                || healthRatio < 0.35F
                || boss;
    }

    private static int maxMarkLevel() {
        ForgeConfigSpec.IntValue value = TechniqueBalanceConfig.COMMON.thunderMarkMaxLevel;
        // Falls back to the spec default until the config is loaded. The result is floored at 1 so
        // later divisions stay defined.
        int configured = TechniqueBalanceConfig.COMMON_SPEC.isLoaded()
                ? value.get()
                : value.getDefault();
        return Math.max(1, configured);
    }

    private static int ultimateMarkThreshold() {
        return ultimateMarkThreshold(maxMarkLevel());
    }

    static int ultimateMarkThreshold(int maxMarks) {
        // Takes 60% of the maximum, rounded up, with a minimum of 1. A maximum of 5 gives 3, 4
        // gives ceil(2.4)=3, and 1 gives 1.
        return Math.max(1, (int) Math.ceil(Math.max(1, maxMarks) * 0.60D));
    }

    private static int markTier(int marks, int maxMarks) {
        int safeMaximum = Math.max(1, maxMarks);
        int clampedMarks = Math.max(0, Math.min(safeMaximum, marks));
        // Scales marks onto 0–5. With maxMarks 5 the tier equals marks. With maxMarks 3, one mark
        // gives round(1.67)=2.
        return Math.round(clampedMarks * 5.0F / safeMaximum);
    }

    private static int nearbyEnemyCount(LivingEntity npc, double radius) {
        if (!(npc.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        // Searches the NPC's bounding box grown by radius on every side.
        return level.m_6443_(
                LivingEntity.class, npc.m_20191_().m_82400_(radius),
                TechniqueHelpers.targetFilter(npc)).size();
    }

    private static int markedEnemyCount(LivingEntity npc, LivingEntity origin, double radius) {
        if (!(npc.m_9236_() instanceof ServerLevel level)) {
            return 0;
        }
        return (int) level.m_6443_(
                LivingEntity.class, new AABB(origin.m_20182_(), origin.m_20182_()).m_82400_(radius),
                TechniqueHelpers.targetFilter(npc)).stream()
                .filter(candidate -> ThunderMarkSystem.getMarkLevel(candidate) > 0)
                .count();
    }

    private static boolean isGenerator(TechniqueId technique) {
        // These four build marks. They get generatorMarkAdjustment and are barred against
        // paralyzed targets. Every other technique is scored as a consumer.
        return technique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                || technique == TechniqueId.THUNDER_SWARM
                || technique == TechniqueId.THUNDER_DISTANT_THUNDER
                || technique == TechniqueId.THUNDER_RUMBLE_AND_FLASH;
    }

    /**
     * Both bounds are inclusive, so a distance of exactly 2.5 passes a 2.5 minimum.
     */
    private static boolean inRange(double distance, double minimum, double maximum) {
        return distance >= minimum && distance <= maximum;
    }
}
