/*
 * Forge listener that adds breath-themed visuals to ordinary melee hits. It acts only on the
 * server, only when the stack from m_21205_ is a NichirinSwordItem, and only when the player's
 * breath capability holds a real breath. The RANGE stat scales a slash effect started on the
 * attacker, and spawnHitEffect adds an impact effect on the target for a few breaths. Both spawn
 * methods are public and can also be called directly.
 */
package io.github.dramebex.kimetsucraft.combat;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.vfx.AAAParticlesManager;
import io.github.dramebex.kimetsucraft.client.vfx.EffekseerEffects;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.server.Effects;

import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BasicAttackSlashEffects {

    private BasicAttackSlashEffects() {}

    @SubscribeEvent
    public static void onBasicAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Returning on any non-ServerPlayer keeps effect spawning on the server side.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ItemStack main = player.m_21205_();
        if (!(main.m_41720_() instanceof NichirinSwordItem)) {
            return;
        }

        Entity target = event.getTarget();
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> {
            BreathType breath = data.getBreath();
            // Players without a breath get no visuals, even with a Nichirin sword.
            if (breath == null || breath == BreathType.NONE) {
                return;
            }

            // Reach stays 0 when stats are missing, and any exception while reading them is
            // swallowed, so the slash still spawns at base scale.
            int reach = 0;
            try {
                Map<StatType, Integer> stats = data.getStats();
                if (stats != null) {
                    reach = stats.getOrDefault(StatType.RANGE, 0);
                }
            } catch (Exception ignored) {
            }

            spawnSlashEffect(serverPlayer, breath, reach);
            spawnHitEffect(serverPlayer, target, breath);
        });
    }

    /**
     * Returns quietly on a null caster, a missing or NONE breath, or a level that is not a
     * ServerLevel.
     */
    public static void spawnSlashEffect(Entity caster, BreathType breath, int reachStage) {
        if (caster == null || breath == null || breath == BreathType.NONE) {
            return;
        }
        if (!(caster.m_9236_() instanceof ServerLevel)) {
            return;
        }

        // Float division, so every reach stage counts: stage 0 gives scale 4.0, stage 1 gives
        // about 4.33, and stage 6 gives 6.0.
        float perStageBonus = reachStage / 3.0f;

        float baseScale = 4.0f + perStageBonus * 1.0f;

        RandomSource random = ((ServerLevel) caster.m_9236_()).f_46441_;
        // The same random toggle sets the yaw sign and is passed again as the twelfth argument
        // below, so both stay in agreement for each swing.
        boolean toggleForAxis = random.m_188499_();
        float yawDegrees = toggleForAxis ? -45.0f : 45.0f;
        float pitchDegrees = -15.0f + (random.m_188501_() * 30.0f);

        // Each listed breath has its own slash effect, and any other breath falls back to
        // texture_slash.
        String breathAxisPrefix = switch (breath) {
            case WATER -> "water_slash";
            case THUNDER -> "thunder_slash";
            case FLAME -> "flame_slash";
            case WIND -> "wind_slash";
            case BEAST -> "beast_slash";
            case MIST -> "mist_slash";
            case LOVE -> "love_slash";
            case SERPENT -> "serpent_slash";
            case INSECT -> "insect_slash";
            case STONE -> "stone_slash";
            case SOUND -> "sound_slash";
            case FLOWER -> "flower_slash";
            case SUN -> "sun_slash";
            case MOON -> "moon_slash";
            default -> "texture_slash";
        };

        // A second, independent coin flip picks between the base effect and its _2 variant; for
        // example, FLAME with true gives kimetsucraft:flame_slash_2.
        boolean toggleForSuffix = random.m_188499_();
        String suffix = toggleForSuffix ? "_2" : "";
        String effectPath = (breathAxisPrefix + suffix).toLowerCase(Locale.ROOT);

        ResourceLocation effectUuid = new ResourceLocation("kimetsucraft", effectPath);

        Effects.startOnEntitySpherical(
                caster,
                effectUuid,
                0,
                true,
                1,
                baseScale,
                yawDegrees,
                pitchDegrees,
                1.0f,
                0.0f,
                0.0f,
                toggleForAxis,
                false
        );
    }

    /**
     * Only WATER, THUNDER and FLAME have hit effects; every other breath, NONE included, reaches
     * the null path and spawns nothing.
     */
    public static void spawnHitEffect(Entity caster, Entity target, BreathType breath) {
        if (target == null || breath == null) {
            return;
        }
        String path = switch (breath) {
            case WATER -> "water/water_hit_entity";
            // The thunder path depends on the caster, so EffekseerEffects.Thunder.forCaster
            // chooses it.
            case THUNDER -> EffekseerEffects.Thunder.forCaster("thunder_hit_entity", caster);
            case FLAME -> "flame/flame_hit_entity";
            default -> null;
        };
        if (path == null) {
            return;
        }
        // The effect is spawned in the target's level and bound to the target entity, not the
        // caster.
        AAAParticlesManager.spawnOnEntity(target.m_9236_(), path, target, Vec3.f_82478_, 1.0f, false);
    }

}
