/*
 * Finds the breath data of any living entity. Players are served through the PlayerBreathProvider
 * capability, other entities through IBreathDataHolder, and everything else gets null. The
 * throwing and boolean variants all route through get, so they agree on which entities have data.
 */
package io.github.dramebex.kimetsucraft.capability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

public final class BreathDataHelper {

    private BreathDataHelper() {}

    @Nullable
    public static IBreathData get(LivingEntity entity) {
        // A null entity returns null rather than throwing, so has(null) is false and
        // getOrThrow(null) raises IllegalStateException.
        if (entity == null) return null;
        if (entity instanceof Player player) {
            LazyOptional<IPlayerBreathData> optional = player.getCapability(PlayerBreathProvider.CAPABILITY);
            if (optional.isPresent()) {
                return optional.resolve().orElse(null);
            }
            return null;
        }
        if (entity instanceof IBreathDataHolder holder) {
            return holder.getMobBreathData();
        }
        return null;
    }

    public static IBreathData getOrThrow(LivingEntity entity) {
        IBreathData data = get(entity);
        if (data == null) {
            throw new IllegalStateException("Entity " + entity + " has no breath data");
        }
        return data;
    }

    public static boolean has(LivingEntity entity) {
        return get(entity) != null;
    }

    /**
     * Unlike get, this dereferences player directly and consults only the capability.
     */
    @Nullable
    public static IPlayerBreathData getPlayerData(Player player) {
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .resolve().orElse(null);
    }

    public static IPlayerBreathData getPlayerDataOrThrow(Player player) {
        return PlayerBreathProvider.get(player);
    }

    /**
     * get checks this only for non-player entities; a null return counts as having no data.
     */
    public interface IBreathDataHolder {
        @Nullable
        MobBreathData getMobBreathData();
    }
}
