/*
 * Defines the mod's client effect types each time client resources reload, and drives the effect
 * manager once per client tick. The reload listener does no real preparation work. Its apply step
 * registers three types with ClientEffectManager. Two are single textures, timed in frames per
 * second and in ticks per frame. The third is a folder of numbered frames, counted through the
 * resource manager before registration. The outer class receives mod-bus events and the nested
 * ForgeBus class receives Forge-bus tick events, both only on the client.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the client reload listener that defines the FX types, and ticks the client effect manager.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FxBootstrap {
    private FxBootstrap() {}

    @SubscribeEvent
    public static void onReloadListeners(RegisterClientReloadListenersEvent e) {
        // Anonymous listener whose only output is the side effect of registering types, so its
        // future carries Void.
        e.registerReloadListener(new PreparableReloadListener() {
            @Override
            public CompletableFuture<Void> m_5540_(
                    @Nonnull PreparableReloadListener.PreparationBarrier barrier,
                    @Nonnull ResourceManager rm,
                    @Nonnull ProfilerFiller prepProfiler,
                    @Nonnull ProfilerFiller applyProfiler,
                    @Nonnull Executor prepExecutor,
                    @Nonnull Executor applyExecutor) {

                // The prepare stage yields null just so the chain passes through barrier::m_6769_.
                // Registrations then run on applyExecutor only after that composed future
                // completes.
                return CompletableFuture.supplyAsync(() -> null, prepExecutor)
                        .thenCompose(barrier::m_6769_)
                        .thenAcceptAsync(ignored -> {
                            ResourceLocation ring = new ResourceLocation("kimetsucraft", "textures/effects/ring.png");
                            ClientEffectManager.registerType(
                                    new ResourceLocation("kimetsucraft", "ring"),
                                    EffectType.fromFramesPerSecond(ring, 16, 16, 4, 4, 12.0f, true, true, false)
                                            .withSpinAxis(EffectType.RotationAxis.Y)
                                            .withBaseSize(2.0f)
                            );

                            ResourceLocation test = new ResourceLocation("kimetsucraft", "textures/effects/test.png");
                            ClientEffectManager.registerType(
                                    new ResourceLocation("kimetsucraft", "test"),
                                    EffectType.fromTicksPerFrame(test, 16, 16, 4, 4, 8, true, true, false)
                                            .withSpinAxis(EffectType.RotationAxis.Z)
                                            .withBaseSize(1.5f)
                            );

                            // The frame count is measured on every reload, so adding or removing
                            // numbered files changes the type after the next resource reload.
                            ResourceLocation testFolder = new ResourceLocation("kimetsucraft", "textures/effects/test_folder");
                            // Probes stop at 512. If 1.png is absent this returns 0, and
                            // Math.max(1, count) below still registers the type with one frame.
                            int count = detectFolderFrames(rm, testFolder, 512);
                            ClientEffectManager.registerType(
                                    new ResourceLocation("kimetsucraft", "test_folder"),
                                    EffectType.fromFolderTicksPerFrame(testFolder, 16, 16, Math.max(1, count), 5, false, false, false)
                                            .withLoop(false)
                                            .withBaseSize(1.0f)
                            );
                        }, applyExecutor);
            }
        });
    }

    /**
     * 在给定目录下，按 1.png..max.png 顺序探测帧数量，遇到第一缺失即停止。
     */
    private static int detectFolderFrames(ResourceManager rm, ResourceLocation folder, int max) {
        // Probe paths are built from this string plus the folder's m_135827_ value as the first
        // argument.
        String basePath = folder.m_135815_();
        // Dropping one trailing slash avoids a double slash. For example
        // "textures/effects/test_folder/" still probes "textures/effects/test_folder/1.png".
        if (basePath.endsWith("/")) basePath = basePath.substring(0, basePath.length() - 1);

        int detected = 0;
        // Math.max(1, max) makes sure 1.png is probed even when max is zero or negative.
        for (int i = 1; i <= Math.max(1, max); i++) {
            ResourceLocation probe = new ResourceLocation(folder.m_135827_(), basePath + "/" + i + ".png");
            // Counting ends at the first gap. With 1.png, 2.png, 3.png and 5.png present, the
            // result is 3 and 5.png is never checked.
            if (rm.m_213713_(probe).isPresent()) {
                detected = i;
            } else {
                break;
            }
        }
        return detected;
    }
    /**
     * Tick events are posted on the Forge bus rather than the mod bus, so this handler needs its
     * own subscriber class.
     */
    @Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ForgeBus {
        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent e) {
            // Client ticks fire in both START and END phases. Filtering to END advances effects
            // once per tick instead of twice.
            if (e.phase == TickEvent.Phase.END) {
                ClientEffectManager.clientTick();
            }
        }
    }
}
