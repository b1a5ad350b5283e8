package io.github.dramebex.kimetsucraft.technique;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IBreathData;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.sound.DemonTechniqueSounds;
import io.github.dramebex.kimetsucraft.system.flame.BlazingChainSystem;
import io.github.dramebex.kimetsucraft.system.flame.FlamePassiveSystem;
import io.github.dramebex.kimetsucraft.technique.demon.DemonTechniques;
import io.github.dramebex.kimetsucraft.technique.flame.FlameTechniques;
import io.github.dramebex.kimetsucraft.technique.thunder.ThunderTechniques;
import io.github.dramebex.kimetsucraft.technique.water.WaterTechniques;
import io.github.dramebex.kimetsucraft.util.ServerScheduler;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Technique definitions, registry and simple lookup. */
public final class Techniques {

    public record Def(String name, BreathType breath, int minLevel, float staminaCost, int cooldownTicks, Type type,
            BiConsumer<LivingEntity, IBreathData> executor) {
    }

    public enum Type {
        MOBILITY, BUFF, OFFENSE, DEFENSE, UTILITY
    }

    public enum FailReason {
        NONE, NOT_UNLOCKED, WRONG_BREATH, LEVEL_LOW, NO_STAMINA, ON_COOLDOWN, NO_NICHIRIN, INVALID
    }

    private static final Map<TechniqueId, Def> MAP = new EnumMap<>(TechniqueId.class);

    // Delay in ticks before NPC technique logic runs.
    public static final int NPC_LOGIC_DELAY_TICKS = 3;

    // Pending charge ticks for charged attacks, per entity.
    private static final Map<UUID, Integer> PENDING_CHARGE_TICKS = new ConcurrentHashMap<>();

    // Pending movement direction for technique dashes, per entity.
    private static final Map<UUID, Vec3> PENDING_MOVE_DIRECTION = new ConcurrentHashMap<>();

    // Pending Rengoku dragon visual, per player.
    private static final Map<UUID, GeckoVisualEntity> PENDING_RENGOKU_DRAGON = new ConcurrentHashMap<>();

    private Techniques() {
    }

    public static void register(TechniqueId id, Def def) {
        MAP.put(id, def);
    }

    public static Def get(TechniqueId id) {
        return MAP.get(id);
    }

    static {
        refreshDefinitionsFromConfig();
    }

    /**
     * Rebuild technique definitions by re-registering every per-breath registry.
     */
    public static void refreshDefinitionsFromConfig() {
        // Delegate to per-breath registries (single source of truth for definitions)
        WaterTechniques.registerAll();
        FlameTechniques.registerAll();
        ThunderTechniques.registerAll();
        DemonTechniques.registerAll();
    }

    /**
     * Executes the technique logic immediately for players or with a delay for NPCs.
     */
    public static void executeLogic(LivingEntity caster, IBreathData cap, TechniqueId id) {
        Def def = get(id);
        if (def == null)
            return;

        if (caster instanceof Player) {
            // Player logic remains synchronous for responsiveness
            def.executor.accept(caster, cap);
        } else {
            // NPC logic runs after a short scheduled delay
            ServerScheduler.schedule(NPC_LOGIC_DELAY_TICKS, () -> def.executor.accept(caster, cap));
        }
    }

    /**
     * Marks an NPC technique execution as complete.
     */
    public static void completeNpcExecution(LivingEntity caster, TechniqueId id) {
        if (caster instanceof BaseSlayerNpcEntity npc) {
            npc.getTechniqueState().completeTechnique(npc, id);
        }
    }

    /**
     * Extends the NPC technique completion timeout.
     */
    public static void extendNpcExecutionTimeout(LivingEntity caster, TechniqueId id, int ticksFromNow) {
        if (caster instanceof BaseSlayerNpcEntity npc) {
            npc.getTechniqueState().extendExplicitCompletionTimeout(id, ticksFromNow);
        }
    }

    public static void registerNpcOwnedSkillLock(LivingEntity caster, TechniqueId id, int durationTicks) {
        if (caster instanceof BaseSlayerNpcEntity npc) {
            npc.getTechniqueState().registerOwnedSkillLock(npc, id, durationTicks);
        }
    }

    public static void setPendingChargeTicks(UUID entityUuid, int chargeTicks) {
        PENDING_CHARGE_TICKS.put(entityUuid, chargeTicks);
    }

    public static int consumePendingChargeTicks(UUID entityUuid) {
        Integer ticks = PENDING_CHARGE_TICKS.remove(entityUuid);
        return ticks != null ? ticks : 0;
    }

    public static int getPendingChargeTicks(UUID entityUuid) {
        return PENDING_CHARGE_TICKS.getOrDefault(entityUuid, 0);
    }

    public static void setPendingMoveDirection(UUID entityUuid, Vec3 direction) {
        PENDING_MOVE_DIRECTION.put(entityUuid, direction);
    }

    /** Removes and returns the pending move direction, or zero if none. */
    public static Vec3 consumePendingMoveDirection(UUID entityUuid) {
        Vec3 dir = PENDING_MOVE_DIRECTION.remove(entityUuid);
        return dir != null ? dir : Vec3.f_82478_;
    }

    /** Returns the pending move direction without removing it, or zero if none. */
    public static Vec3 getPendingMoveDirection(UUID entityUuid) {
        return PENDING_MOVE_DIRECTION.getOrDefault(entityUuid, Vec3.f_82478_);
    }

    public static void setPendingRengokuDragon(UUID playerUuid, GeckoVisualEntity dragon) {
        PENDING_RENGOKU_DRAGON.put(playerUuid, dragon);
    }

    public static GeckoVisualEntity consumePendingRengokuDragon(UUID playerUuid) {
        return PENDING_RENGOKU_DRAGON.remove(playerUuid);
    }

    public static GeckoVisualEntity getPendingRengokuDragon(UUID playerUuid) {
        return PENDING_RENGOKU_DRAGON.get(playerUuid);
    }

    public static void discardPendingRengokuDragon(UUID playerUuid) {
        GeckoVisualEntity dragon = PENDING_RENGOKU_DRAGON.remove(playerUuid);
        if (dragon != null && dragon.m_6084_()) {
            dragon.m_146870_();
        }
    }

    public static int getRengokuAttackTier(int chargeTicks, int minCharge, int maxCharge) {
        int effectiveCharge = Math.max(minCharge, Math.min(chargeTicks, maxCharge));
        float chargeRatio = (float) (effectiveCharge - minCharge) / (maxCharge - minCharge);

        if (chargeRatio <= 0.4f) {
            return 1;
        } else if (chargeRatio <= 0.775f) {
            return 2;
        } else if (chargeRatio <= 0.925f) {
            return 3;
        } else {
            return 4;
        }
    }

    public static List<TechniqueId> listByBreath(BreathType breath) {
        List<TechniqueId> out = new ArrayList<>();
        for (Map.Entry<TechniqueId, Def> e : MAP.entrySet()) {
            if (e.getValue().breath == breath)
                out.add(e.getKey());
        }
        return out;
    }

    public static boolean canUse(LivingEntity caster, IBreathData cap, TechniqueId id) {
        return checkUse(caster, cap, id) == FailReason.NONE;
    }

    /**
     * Checks whether the current world allows the technique when fired.
     * For THUNDER_SIXFOLD on the server, requires enough free space;
     * if {@code false}, callers should not consume resources or enter animation.
     */
    public static boolean passesPrecastChecks(LivingEntity caster, TechniqueId id) {
        if (!(caster.m_9236_() instanceof ServerLevel)) {
            return true;
        }
        if (id == TechniqueId.THUNDER_SIXFOLD) {
            return ThunderTechniques.hasSixfoldSpace(caster);
        }
        return true;
    }

    /**
     * Uses a technique if allowed. Returns true if executed.
     * - Consumes stamina and sets cooldown
     * - Starts animation for mapped techniques
     * - Plays a generic sound for breaths other than water, flame and thunder
     */
    public static boolean use(LivingEntity caster, IBreathData cap, TechniqueId id) {
        Def def = get(id);
        if (def == null)
            return false;

        FailReason reason = checkUse(caster, cap, id);
        if (reason != FailReason.NONE) {
            return false;
        }

        // Apply cost/cooldown with flame passive modifiers if applicable
        float cost = def.staminaCost;
        int cd = def.cooldownTicks;
        if (def.breath == BreathType.FLAME && caster instanceof Player p) {
            cost *= FlamePassiveSystem.getStaminaCostMultiplier(p);
            cd = (int) (cd * FlamePassiveSystem.getCooldownMultiplier(p));
        }
        cap.consumeStamina(cost);
        cap.setCooldown(id, cd);

        // Play animation; Blazing Chain is skipped here.
        if (id != TechniqueId.FLAME_BLAZING_CHAIN) {
            ResourceLocation anim = mapAnimation(id);
            if (anim != null) {
                int priority = TechniqueAnimations.getPriorityForTechnique(id);
                TechniqueAnimations.playAnimation(caster, id, anim, priority, isThunderclapDash(id));
                DemonTechniqueSounds.playAtAnimationStart(caster, id);
            }
        }

        // SFX: water, flame and thunder get no generic sound here.
        if (def.breath != BreathType.WATER && def.breath != BreathType.FLAME && def.breath != BreathType.THUNDER) {
            if (!DemonTechniqueSounds.hasAnimationStartSound(id) && caster.m_9236_() instanceof ServerLevel sl) {
                sl.m_5594_(null, caster.m_20183_(), SoundEvents.f_12279_,
                        SoundSource.PLAYERS, 0.6f, 1.2f);
            }
        }

        executeLogic(caster, cap, id);

        if (caster instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("Technique executed: " + def.name()), true);
        }

        return true;
    }

    /**
     * Uses a charged technique if allowed. Returns true if executed.
     * - Does NOT consume stamina
     * - Sets cooldown
     * - Plays animation
     */
    public static boolean useCharged(LivingEntity caster, IBreathData cap, TechniqueId id) {
        Def def = get(id);
        if (def == null)
            return false;

        FailReason reason = checkUseCharged(caster, cap, id);
        if (reason != FailReason.NONE) {
            return false;
        }

        // Set cooldown (but don't consume stamina)
        int cd = def.cooldownTicks;
        if (def.breath == BreathType.FLAME && caster instanceof Player p) {
            cd = (int) (cd * FlamePassiveSystem.getCooldownMultiplier(p));
        }
        cap.setCooldown(id, cd);

        // Play animation; Blazing Chain is skipped here.
        if (id != TechniqueId.FLAME_BLAZING_CHAIN) {
            ResourceLocation anim = mapAnimation(id);
            if (anim != null) {
                int priority = TechniqueAnimations.getPriorityForTechnique(id);
                TechniqueAnimations.playAnimation(caster, id, anim, priority, isThunderclapDash(id));
                DemonTechniqueSounds.playAtAnimationStart(caster, id);
            }
        }

        if (def.breath != BreathType.WATER && def.breath != BreathType.FLAME && def.breath != BreathType.THUNDER) {
            if (!DemonTechniqueSounds.hasAnimationStartSound(id) && caster.m_9236_() instanceof ServerLevel sl) {
                sl.m_5594_(null, caster.m_20183_(), SoundEvents.f_12279_,
                        SoundSource.PLAYERS, 0.6f, 1.2f);
            }
        }

        executeLogic(caster, cap, id);

        if (caster instanceof ServerPlayer sp) {
            sp.m_5661_(Component.m_237113_("Technique executed: " + def.name()), true);
        }

        return true;
    }

    /**
     * Checks if a charged technique can be used; stamina is not checked.
     */
    public static FailReason checkUseCharged(LivingEntity caster, IBreathData cap, TechniqueId id) {
        Def def = get(id);
        if (def == null || id == TechniqueId.NONE)
            return FailReason.INVALID;

        if (!cap.getAvailableTechniques().contains(id))
            return FailReason.NOT_UNLOCKED;
        if (cap.getBreath() != def.breath)
            return FailReason.WRONG_BREATH;
        if (cap.getBreathLevel() < def.minLevel)
            return FailReason.LEVEL_LOW;
        if (cap.isOnCooldown(id))
            return FailReason.ON_COOLDOWN;

        if (caster instanceof Player p) {
            ItemStack main = p.m_21205_();
            if (!(main.m_41720_() instanceof NichirinSwordItem))
                return FailReason.NO_NICHIRIN;
        }

        if (!passesPrecastChecks(caster, id)) {
            return FailReason.INVALID;
        }

        return FailReason.NONE;
    }

    public static ResourceLocation mapAnimation(TechniqueId id) {
        String shortId = switch (id) {
            case WATER_SURGING_CURRENT -> "water_dash";
            case WATER_SURFACE_SLASH -> "water_surface_slash";
            case WATER_WHEEL -> "water_wheel";
            case WATER_FLOWING_DANCE -> "flowing_dance";
            case WATER_DROP_RIPPLE_THRUST -> "drop_ripple_thrust";
            case WATER_WHIRLPOOL -> "water_whirlpool";
            case WATER_CONSTANT_FLUX -> "constant_flux";
            case WATER_DEAD_CALM -> "dead_calm";
            case FLAME_UNKNOWING_FIRE -> "unknowing_fire";
            case FLAME_RISING_SCORCHING_SUN -> "rising_scorching_sun";
            case FLAME_BLAZING_UNIVERSE -> "blazing_universe";
            case FLAME_BLOOMING_UNDULATION -> "blooming_flame_undulation";
            case FLAME_TIGER -> "flame_tiger";
            case FLAME_EMBER_GUARD -> "ember_guard";
            case FLAME_BLAZING_CHAIN -> "blazin_chain_1";
            case FLAME_RENGOKU -> "rengoku_rush";
            case THUNDER_THUNDERCLAP_AND_FLASH -> "thunder/thunderclap_and_flash_dash";
            case THUNDER_HEAT_LIGHTNING -> "thunder/heat_linghtning";
            case THUNDER_SIXFOLD -> "thunder/thunderclap_and_flash_dash";
            case DEMON_PREDATOR_LEAP -> "predator_leap";
            case DEMON_FRENZIED_CLAWS -> "demon_claws";
            case DEMON_BLOOD_SLASH -> "blood_slash";
            case DEMON_BLOOD_AREA -> "blood_area";
            default -> null; // No animation
        };
        return shortId == null ? null : new ResourceLocation("kimetsucraft", shortId);
    }

    private static boolean isThunderclapDash(TechniqueId id) {
        return id == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH;
    }

    /** Checks if a technique can be used and returns a reason if not. */
    public static FailReason checkUse(LivingEntity caster, IBreathData cap, TechniqueId id) {
        Def def = get(id);
        if (def == null || id == TechniqueId.NONE)
            return FailReason.INVALID;

        // Must be unlocked and matching breath
        if (!cap.getAvailableTechniques().contains(id))
            return FailReason.NOT_UNLOCKED;
        if (cap.getBreath() != def.breath)
            return FailReason.WRONG_BREATH;

        // Gate by breath level
        if (cap.getBreathLevel() < def.minLevel)
            return FailReason.LEVEL_LOW;

        // Stamina: flame techniques may use modified cost when player
        float cost = def.staminaCost;
        if (def.breath == BreathType.FLAME && caster instanceof Player p) {
            cost *= FlamePassiveSystem.getStaminaCostMultiplier(p);
        }
        if (cap.getStamina() < cost)
            return FailReason.NO_STAMINA;

        // Cooldown: for Blazing Chain, special logic allows follow-ups in active chain
        if (id == TechniqueId.FLAME_BLAZING_CHAIN) {
            // The chain system must allow executing a phase
            if (!BlazingChainSystem.canExecutePhase(caster)) {
                return FailReason.ON_COOLDOWN;
            }
            // Allow if continuing a chain even if global cooldown would block
            if (!BlazingChainSystem.isInActiveChain(caster)) {
                if (cap.isOnCooldown(id))
                    return FailReason.ON_COOLDOWN;
            }
        } else if (cap.isOnCooldown(id)) {
            return FailReason.ON_COOLDOWN;
        }

        // Require Nichirin sword in main hand for player users
        if (caster instanceof Player p) {
            ItemStack main = p.m_21205_();
            if (!(main.m_41720_() instanceof NichirinSwordItem)) {
                return FailReason.NO_NICHIRIN;
            }
        }

        if (!passesPrecastChecks(caster, id)) {
            return FailReason.INVALID;
        }

        return FailReason.NONE;
    }
}
