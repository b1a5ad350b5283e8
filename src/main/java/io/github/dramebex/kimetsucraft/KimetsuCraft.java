/*
 * Boots the mod when the loader constructs it. It starts GeckoLib, migrates a legacy config value
 * and registers the config files, attaches every deferred content registry to the mod event bus,
 * and subscribes the setup, creative-tab and spawn-placement handlers there. The instance itself
 * also joins the Forge game bus so that its annotated handler receives death events. Network, NPC
 * profile and brewing setup waits for the common setup phase. When a server player dies, each
 * GeckoVisualEntity owned by that player is discarded in every level.
 */
package io.github.dramebex.kimetsucraft;

import com.mojang.logging.LogUtils;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.block.entity.ModBlockEntities;
import io.github.dramebex.kimetsucraft.brewing.ModBrewingRecipes;
import io.github.dramebex.kimetsucraft.client.ClientHudConfig;
import io.github.dramebex.kimetsucraft.enchantment.ModEnchantments;
import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.npc.ModNpcProfiles;
import io.github.dramebex.kimetsucraft.item.ModCreativeTabs;
import io.github.dramebex.kimetsucraft.item.ModItems;
import io.github.dramebex.kimetsucraft.menu.ModMenuTypes;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.particle.ModParticles;
import io.github.dramebex.kimetsucraft.sound.ModSounds;
import io.github.dramebex.kimetsucraft.world.biome.ModBiomeModifiers;
import io.github.dramebex.kimetsucraft.world.feature.ModFeatures;
import io.github.dramebex.kimetsucraft.world.structure.ModStructures;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

// ══════════════════════════════════════════════════
// KimetsuCraft - Mod Principale (Initialisation)
// ══════════════════════════════════════════════════
@Mod(KimetsuCraft.MODID)
public class KimetsuCraft {

    public static final String MODID = "kimetsucraft";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once, when the loader instantiates the mod; everything here only registers work or
     * listeners, and nothing touches a world yet.
     */
    public KimetsuCraft(FMLJavaModLoadingContext context) {

        // ── GeckoLib initialization ──
        GeckoLib.initialize();

        // The mod bus carries registration and lifecycle events, while game events such as deaths
        // travel on MinecraftForge.EVENT_BUS, which is why both buses are used below.
        IEventBus modEventBus = context.getModEventBus();

        // Migrate legacy damageTiePolicy value before loading configs
        LegacyConfigMigrations.migrateLegacyDamageTiePolicy();

        // Common gameplay config (cooldowns, punishments, effects, toggles)
        context.registerConfig(ModConfig.Type.SERVER, GameplayConfig.COMMON_SPEC, "kimetsucraft-gameplay-common.toml");

        // Common technique balance config (damage/range/cost per technique)
        context.registerConfig(ModConfig.Type.SERVER, TechniqueBalanceConfig.COMMON_SPEC, "kimetsucraft-techniques-common.toml");

        // Internal mechanics config
        context.registerConfig(ModConfig.Type.SERVER, InternalMechanicsConfig.COMMON_SPEC, "kimetsucraft-internal-common.toml");

        // Common profile overrides config (safe NPC balancing surface)
        context.registerConfig(ModConfig.Type.SERVER, ProfileOverridesConfig.COMMON_SPEC, "kimetsucraft-profiles-common.toml");

        // Local HUD config (client installs only)
        context.registerConfig(ModConfig.Type.CLIENT, ClientHudConfig.CLIENT_SPEC, "kimetsucraft-client.toml");

        // Enregistrement des listeners généraux
        modEventBus.addListener(this::commonSetup);
        // Each DeferredRegister must be attached to the mod bus during construction; a register
        // attached later would miss the registry event, its entries would never exist, and getters
        // such as ModEntities.BASE_DEMON.get() below would fail.
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.BLOCK_ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModMenuTypes.MENU_TYPES.register(modEventBus);
        ModFeatures.FEATURES.register(modEventBus);
        ModFeatures.TRUNK_PLACERS.register(modEventBus);
        ModFeatures.FOLIAGE_PLACERS.register(modEventBus);
        ModFeatures.TREE_DECORATORS.register(modEventBus);
        ModBiomeModifiers.SERIALIZERS.register(modEventBus);
        ModStructures.STRUCTURE_TYPES.register(modEventBus);
        ModStructures.STRUCTURE_PROCESSORS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModEnchantments.ENCHANTMENTS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // Registre d'autres listeners (Creative Tabs)
        modEventBus.addListener(this::addCreative);

        // Register spawn placements
        modEventBus.addListener(this::registerSpawnPlacements);

        // Enregistrement sur le MinecraftForge.EVENT_BUS
        MinecraftForge.EVENT_BUS.register(this);
    }

    // ── Configuration commune ──
      private void commonSetup(FMLCommonSetupEvent event) {
          // enqueueWork defers each task to the main thread after the parallel setup phase, so
          // network, NPC profile and brewing registration do not race other mods' setup.
          LOGGER.info("KimetsuCraft base initialized. Ready to add content.");
          event.enqueueWork(KCNetwork::init);
          event.enqueueWork(ModNpcProfiles::registerAll);
          event.enqueueWork(ModBrewingRecipes::registerAll);
      }

    // ════════════════════════════════════════════
    // SPAWN RULES REGISTRATION
    // Register spawn placements for all KimetsuCraft mobs
    // ════════════════════════════════════════════

    /**
     * Register spawn placements for the demon and demon slayer NPC entities.
     * This allows them to spawn naturally in the world using their spawn rule checks.
     */
    private void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // Register BaseDemonEntity spawn rules (ON_GROUND, blocks below must support spawn)
        event.register(
                ModEntities.BASE_DEMON.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BaseDemonEntity::checkDemonSpawnRules,
                SpawnPlacementRegisterEvent.Operation.AND
        );

        // Uses the same ground placement and heightmap as the demon, but is gated by the slayer's
        // own check; with AND, the existing predicate and the added check must both pass for
        // either entity to spawn.
        event.register(
                ModEntities.DEMON_SLAYER_NPC.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                DemonSlayerNpcEntity::checkSlayerSpawnRules,
                SpawnPlacementRegisterEvent.Operation.AND
        );
    }

    // ── Ajout des items créatifs ──
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key equals CreativeModeTabs.f_256797_ receives BLACK_NICHIRIN; every
        // other tab built through this event is left unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            event.accept(ModItems.BLACK_NICHIRIN);
        }
    }

    // ── Nettoyage des entités Gecko visuelles quand un joueur meurt ──
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Deaths of anything that is not a ServerPlayer return at once, so mobs and client-side
        // copies never trigger the cleanup.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // If m_20194_ returns null there are no levels to walk, so the handler stops here instead
        // of throwing below.
        if (player.m_20194_() == null) return;

        // The UUID is read once and compared against each visual's owner in every level.
        UUID ownerUUID = player.m_20148_();
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            // The loop walks every ServerLevel, so visuals in dimensions other than the one where
            // the player died are matched too.
            var toRemove = level.m_143280_(
                    EntityTypeTest.m_156916_(GeckoVisualEntity.class),
                    entity -> {
                        // A visual with a null owner is never matched, so unowned visuals survive
                        // any player's death; equals compares UUIDs by value rather than by
                        // identity.
                        UUID ownerId = entity.getOwnerUUID();
                        return ownerId != null && ownerId.equals(ownerUUID);
                    });
            // Si plusieurs visuels existent, on les purge tous.
            for (var entity : new ArrayList<>(toRemove)) {
                // Discards each match from a copy of the query result, so removal cannot alter the
                // collection being iterated; for example, two leftover visuals owned by the same
                // player are both removed.
                entity.m_146870_();
            }
        }
    }
}
