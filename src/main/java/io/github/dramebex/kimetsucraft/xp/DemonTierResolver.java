package io.github.dramebex.kimetsucraft.xp;

import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;

/**
 * Risolve il {@link DemonTier} di un {@link LivingEntity} uccisa,
 * in base al profile ID del demone o al tipo di mob.
 */
public final class DemonTierResolver {

    private DemonTierResolver() {}

    /**
     * Risolve il tier di una entity. {@code null} per entity non demon
     * (es. player, animali custom senza profilo).
     */
    @Nullable
    public static DemonTier resolve(LivingEntity entity) {
        if (entity instanceof BaseDemonEntity demon) {
            NpcProfile profile = demon.getProfile();
            if (profile == null) return DemonTier.WEAK_DEMON;
            DemonTier resolved = resolveByProfileId(profile.id());
            return resolved != null ? resolved : DemonTier.WEAK_DEMON;
        }
        // Mob vanilla ostili → soft cap via VANILLA_HOSTILE tier
        if (entity instanceof Monster) {
            return DemonTier.VANILLA_HOSTILE;
        }
        // Entità non ostili (player, animali custom, ...) → null (nessun XP)
        return null;
    }

    @Nullable
    private static DemonTier resolveByProfileId(String profileId) {
        if (profileId == null || profileId.isBlank()) return null;
        String id = profileId.toLowerCase(Locale.ROOT);

        // I profili base mappano direttamente al tier corrispondente.
        return switch (id) {
            case "kimetsucraft:demon_weak"   -> DemonTier.WEAK_DEMON;
            case "kimetsucraft:demon_normal" -> DemonTier.NORMAL_DEMON;
            case "kimetsucraft:demon_strong" -> DemonTier.STRONG_DEMON;
            default -> {
                // Match per keyword contenuta nell'ID
                if (id.contains("lower_moon_6") || id.contains("lowermoon6") || id.contains("lm6"))
                    yield DemonTier.LOWER_MOON_6;
                if (id.contains("lower_moon_5") || id.contains("lowermoon5") || id.contains("lm5"))
                    yield DemonTier.LOWER_MOON_5;
                if (id.contains("lower_moon_4") || id.contains("lowermoon4") || id.contains("lm4"))
                    yield DemonTier.LOWER_MOON_4;
                if (id.contains("lower_moon_3") || id.contains("lowermoon3") || id.contains("lm3"))
                    yield DemonTier.LOWER_MOON_3;
                if (id.contains("lower_moon_2") || id.contains("lowermoon2") || id.contains("lm2"))
                    yield DemonTier.LOWER_MOON_2;
                if (id.contains("lower_moon_1") || id.contains("lowermoon1") || id.contains("lm1"))
                    yield DemonTier.LOWER_MOON_1;
                if (id.contains("upper_moon_6") || id.contains("uppermoon6") || id.contains("um6"))
                    yield DemonTier.UPPER_MOON_6;
                if (id.contains("upper_moon_5") || id.contains("uppermoon5") || id.contains("um5"))
                    yield DemonTier.UPPER_MOON_5;
                if (id.contains("upper_moon_4") || id.contains("uppermoon4") || id.contains("um4"))
                    yield DemonTier.UPPER_MOON_4;
                if (id.contains("upper_moon_3") || id.contains("uppermoon3") || id.contains("um3"))
                    yield DemonTier.UPPER_MOON_3;
                if (id.contains("upper_moon_2") || id.contains("uppermoon2") || id.contains("um2"))
                    yield DemonTier.UPPER_MOON_2;
                if (id.contains("upper_moon_1") || id.contains("uppermoon1") || id.contains("um1"))
                    yield DemonTier.UPPER_MOON_1;
                yield null;
            }
        };
    }
}
