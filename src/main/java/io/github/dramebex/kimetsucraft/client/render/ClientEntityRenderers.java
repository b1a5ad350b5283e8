/*
 * Subscribes to client-only mod-bus events to hook up visuals. Renderer registration maps each
 * listed entity type, plus the spawner block entity, to a renderer constructor. Particle
 * registration binds the petal sprite set to its provider. Client setup registers render tuner
 * defaults, queues the forge menu screen binding, and gives the wisteria wood set and three more
 * blocks one render layer.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.block.ModBlocks;
import io.github.dramebex.kimetsucraft.block.entity.ModBlockEntities;
import io.github.dramebex.kimetsucraft.client.particle.WisteriaPetalParticle;
import io.github.dramebex.kimetsucraft.client.render.demon.BaseDemonRenderer;
import io.github.dramebex.kimetsucraft.client.screen.NichirinForgeScreen;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.menu.ModMenuTypes;
import io.github.dramebex.kimetsucraft.particle.ModParticles;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientEntityRenderers {

    private ClientEntityRenderers() {
    }

    @SubscribeEvent
    public static void onRegisterRenderers(final EntityRenderersEvent.RegisterRenderers event) {
        // A new entity type needs its own line here. Without one, the client has no renderer for
        // it.
        event.registerEntityRenderer(ModEntities.GECKO_VISUAL.get(), GeckoVisualRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_DRAGON.get(), WaterDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.TRAINING_DUMMY.get(), TrainingDummyRenderer::new);
        event.registerEntityRenderer(ModEntities.COMBAT_DUMMY.get(), CombatDummyRenderer::new);
        event.registerEntityRenderer(ModEntities.DEMON_SLAYER_NPC.get(), DemonSlayerNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.TESTING_NPC.get(), TestingNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.FLAME_TIGER.get(), FlameTigerRenderer::new);
        event.registerEntityRenderer(ModEntities.THUNDER_SWARM_AFTERIMAGE.get(), ThunderSwarmAfterimageRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_SLASH.get(), InvisibleEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_AREA.get(), InvisibleEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.BASE_DEMON.get(), BaseDemonRenderer::new);
        event.registerEntityRenderer(ModEntities.SPLASH_WISTERIA_POISON.get(), ThrownItemRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.KIMETSU_SPAWNER.get(),
                KimetsuSpawnerRenderer::new
        );
    }

    @SubscribeEvent
    public static void onRegisterParticleProviders(final RegisterParticleProvidersEvent event) {
        // The loaded SpriteSet is handed to the Provider constructor, so all petals share one set.
        event.registerSpriteSet(ModParticles.WISTERIA_PETAL.get(), WisteriaPetalParticle.Provider::new);
    }


    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // 在 client setup 階段註冊 RenderTuner 預設值
        GeckoRenderTunerRegistry.registerDefaults();
        // The screen binding goes through enqueueWork, which defers it to the main thread. The
        // tuner defaults and render layer calls around it run directly in the handler.
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    ModMenuTypes.NICHIRIN_FORGE.get(),
                    (menu, inventory, title) -> new NichirinForgeScreen(menu, inventory, title)
            );
        });

        // Each block set here gets the same layer from RenderType.m_110463_(). A block that needs
        // this layer must be added alongside these calls.
        setWoodSetRenderLayers(ModBlocks.WISTERIA_SET);
        ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.PURPLE_WISTERIA_FLOWER.get(),
                RenderType.m_110463_()
        );
        ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.INDIGO_WISTERIA_FLOWER.get(),
                RenderType.m_110463_()
        );
        ItemBlockRenderTypes.setRenderLayer(
                ModBlocks.WISTERIA_ESSENCE_JAR.get(),
                RenderType.m_110463_()
        );
    }

    /**
     * Covers only the leaves, hanging leaves, door and trapdoor of the set. Any other members of
     * the WoodSet keep their default layer.
     */
    private static void setWoodSetRenderLayers(ModBlocks.WoodSet set) {
        ItemBlockRenderTypes.setRenderLayer(set.leaves().get(), RenderType.m_110463_());
        ItemBlockRenderTypes.setRenderLayer(set.hangingLeaves().get(), RenderType.m_110463_());
        ItemBlockRenderTypes.setRenderLayer(set.door().get(), RenderType.m_110463_());
        ItemBlockRenderTypes.setRenderLayer(set.trapdoor().get(), RenderType.m_110463_());
    }

}
