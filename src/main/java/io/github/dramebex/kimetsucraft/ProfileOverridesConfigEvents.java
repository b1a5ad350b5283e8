/*
 * Listens on the mod event bus for the profile-overrides config being loaded or reloaded, which it
 * recognises by its spec instance, and keeps the latest ModConfig in a field for later lookup.
 * Both paths rebuild ProfileOverrideRegistry from the overrides the spec builds. Only a reload
 * also reapplies profiles to NPCs already in the world and broadcasts the config through
 * ServerConfigSyncService. The live refresh is queued onto the server thread when a server exists;
 * otherwise it runs at once, finds no server and reports zero.
 */
package io.github.dramebex.kimetsucraft;

import io.github.dramebex.kimetsucraft.configsync.ServerConfigSyncService;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcFlamePassiveConfig;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.base.ProfileOverrideRegistry;
import io.github.dramebex.kimetsucraft.system.flame.NpcFlamePassiveSystem;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Subscribes to ModConfigEvent.Loading / Reloading and rebuilds ProfileOverrideRegistry.
 *
 * Also reapplies all live overrides when the config changes, so changes take
 * effect immediately on existing NPCs without requiring a new spawn.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ProfileOverridesConfigEvents {

    /**
     * Volatile so a value written during a config event is visible to getter callers on other
     * threads; it stays null until the first matching load or reload.
     */
    private static volatile ModConfig activeProfileOverridesConfig;

    private ProfileOverridesConfigEvents() {}

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        if (isProfileOverridesConfig(event.getConfig())) {
            activeProfileOverridesConfig = event.getConfig();
            rebuildFromSpec(false);  // Don't update live entities on initial load
        }
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        if (isProfileOverridesConfig(event.getConfig())) {
            activeProfileOverridesConfig = event.getConfig();
            rebuildFromSpec(true);  // Update live entities immediately
            ServerConfigSyncService.broadcast(event.getConfig());
        }
    }

    private static boolean isProfileOverridesConfig(ModConfig config) {
        // Compares by identity against the one spec instance, so every other config this mod
        // registers is ignored.
        return config.getSpec() == ProfileOverridesConfig.COMMON_SPEC;
    }

    /**
     * Rebuilds ProfileOverrideRegistry from the in-memory spec values and, if requested, reapplies
     * profile to all live NPCs so config changes take effect immediately without requiring respawn.
     */
    public static void rebuildFromSpec(boolean refreshLiveEntities) {
        // The registry is replaced as a whole before any refresh is scheduled, so the refresh
        // reads only the new overrides.
        ProfileOverrideRegistry.replaceAll(ProfileOverridesConfig.COMMON.buildOverrides());
        KimetsuCraft.LOGGER.info("Loaded {} safe NPC profile override(s)", ProfileOverrideRegistry.getAll().size());

        if (refreshLiveEntities) {
            Runnable refresh = () -> {
                int refreshed = refreshLiveNpcProfiles();
                KimetsuCraft.LOGGER.info("Reapplied profile overrides to {} live NPC(s)", refreshed);
            };
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                // Queues the entity walk on the server thread instead of running it inside the
                // config event, so the reapplied count is logged after the rebuild message.
                server.execute(refresh);
            } else {
                // With no server the lambda runs immediately, and refreshLiveNpcProfiles returns 0
                // because it looks up the same absent server.
                refresh.run();
            }
        }
    }

    public static ModConfig getActiveProfileOverridesConfig() {
        return activeProfileOverridesConfig;
    }

    /**
     * Reapplies profile to all live NPCs by calling setProfile() with their current profile ID.
     * This picks up any new values from ProfileOverrideRegistry.
     *
     * Called after a config reload.
     */
    private static int refreshLiveNpcProfiles() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return 0;
        }

        int refreshed = 0;
        for (ServerLevel level : server.m_129785_()) {
            // The result is typed to BaseSlayerNpcEntity, and the filter accepts every entity, so
            // nothing of that type is excluded.
            List<? extends BaseSlayerNpcEntity> npcs = level.m_143280_(
                    EntityTypeTest.m_156916_(BaseSlayerNpcEntity.class),
                    entity -> true
            );

            for (BaseSlayerNpcEntity npc : npcs) {
                // Each NPC is handled on its own: an exception is logged and the loop moves on,
                // and that NPC is not counted.
                try {
                    NpcProfile currentProfile = npc.getProfile();
                    // NPCs without a profile are skipped and left out of the count.
                    if (currentProfile == null) {
                        continue;
                    }

                    // Captured before setProfile so it can be compared with the flame config of
                    // the profile read back afterwards.
                    NpcFlamePassiveConfig previousFlameConfig = currentProfile.flamePassiveConfig();
                    // Passes the NPC's own current id back in, so the profile read on the next
                    // line reflects the rebuilt registry.
                    npc.setProfile(currentProfile.id());
                    NpcProfile newProfile = npc.getProfile();
                    // Flame data is cleared only when the new flame config is non-null and not
                    // equal to the old one. An unchanged config keeps the data, and a new null
                    // config also leaves it in place.
                    if (newProfile != null
                            && newProfile.flamePassiveConfig() != null
                            && !newProfile.flamePassiveConfig().equals(previousFlameConfig)) {
                        NpcFlamePassiveSystem.clearData(npc);
                    }
                    refreshed++;
                } catch (Exception ex) {
                    KimetsuCraft.LOGGER.error("Failed to refresh profile for NPC {} ({}): {}",
                            npc.m_19879_(), npc.m_7755_().getString(), ex.getMessage());
                }
            }
        }

        // Counts the NPCs re-profiled across all levels, excluding those that were skipped or that
        // failed.
        return refreshed;
    }
}
