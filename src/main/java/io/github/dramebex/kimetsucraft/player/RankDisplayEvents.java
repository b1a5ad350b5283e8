/*
 * Adds a rank badge in front of a player's formatted name and tab-list name. The capability must
 * be present, with a non-null rank, a breath other than NONE and a breath level of at least
 * MIN_BADGE_LEVEL. Players failing any check keep the name earlier handlers produced. Both
 * handlers run at LOW priority, after higher-priority listeners, so the badge wraps whatever name
 * those set.
 */
package io.github.dramebex.kimetsucraft.player;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RankDisplayEvents {
    /**
     * Level 6 is the lowest level that shows a badge; level 5 shows none.
     */
    private static final int MIN_BADGE_LEVEL = 6;

    private RankDisplayEvents() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onNameFormat(PlayerEvent.NameFormat event) {
        Player player = event.getEntity();
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((IPlayerBreathData data) -> {
            Rank rank = data.getRank();
            BreathType breath = data.getBreath();
            int level = data.getBreathLevel();
            if (rank == null || breath == null || breath == BreathType.NONE || level < MIN_BADGE_LEVEL) {
                return;
            }
            event.setDisplayname(RankBadge.withBadge(rank, breath, event.getDisplayname()));
        });
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onTabListName(PlayerEvent.TabListNameFormat event) {
        Player player = event.getEntity();
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent((IPlayerBreathData data) -> {
            Rank rank = data.getRank();
            BreathType breath = data.getBreath();
            int level = data.getBreathLevel();
            if (rank == null || breath == null || breath == BreathType.NONE || level < MIN_BADGE_LEVEL) {
                return;
            }
            Component base = event.getDisplayName();
            // The tab-list name can be null, so the badge then goes in front of a literal built
            // from the name of m_36316_().
            if (base == null) {
                base = Component.m_237113_(player.m_36316_().getName());
            }
            event.setDisplayName(RankBadge.withBadge(rank, breath, base));
        });
    }
}
