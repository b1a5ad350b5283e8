/*
 * Draws each live floating text once per frame at the after-particles stage. Lifetime progress
 * drives a linear rise, a fade over the last 30% of life, and a short pop-in enlargement. Each
 * label is placed relative to the camera, turned to face it, scaled to pixel size, centred and
 * drawn at full brightness. The shared buffer batch is then ended.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders floating text in the world.
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FloatingTextRenderer {
    private FloatingTextRenderer() {}
    
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        
        List<FloatingText> texts = FloatingTextManager.active();
        if (texts.isEmpty()) return;
        
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        
        PoseStack pose = event.getPoseStack();
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        float partialTick = event.getPartialTick();
        long gameTime = mc.f_91073_.m_46467_();
        
        Font font = mc.f_91062_;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        
        for (FloatingText ft : texts) {
            float progress = ft.getProgress(gameTime, partialTick);
            
            // Calculate Y offset (linear rise)
            double yOffset = progress * ft.ySpeed;
            
            // Calculate alpha (fade out in last 30% of lifetime)
            float alpha;
            if (progress < 0.7f) {
                alpha = 1.0f;
            } else {
                // Alpha falls linearly from 1 at progress 0.7 to 0 at 1. Example: progress 0.85
                // gives 0.5.
                alpha = 1.0f - ((progress - 0.7f) / 0.3f);
            }
            if (alpha <= 0.01f) continue;
            
            // Base scale of the text
            float scaleFactor = ft.scale;
            
            // Brief pop-in bounce at the start of the lifetime
            if (progress < 0.15f) {
                // The scale starts at 1.3 times and shrinks linearly to 1 by progress 0.15.
                // Example: progress 0.075 gives 1.15.
                float bounce = 1.0f + (0.3f * (1.0f - (progress / 0.15f)));
                scaleFactor *= bounce;
            }
            
            // Calculate relative position
            double rx = ft.position.f_82479_ - camPos.f_82479_;
            double ry = ft.position.f_82480_ - camPos.f_82480_ + yOffset;
            double rz = ft.position.f_82481_ - camPos.f_82481_;
            
            pose.m_85836_();
            pose.m_85837_(rx, ry, rz);
            
            // Face the camera (billboard)
            pose.m_252781_(mc.m_91290_().m_253208_());
            
            // Scale text
            float s = -0.025f * scaleFactor;
            // The negative scale flips the font's downward y axis to point up and shrinks each
            // font pixel to 0.025 of a block.
            pose.m_85841_(s, s, s);
            
            // Calculate text width for centering
            String text = ft.bold ? "§l" + ft.text : ft.text;
            float textWidth = font.m_92895_(text);
            float x = -textWidth / 2.0f;
            
            // Build color with alpha
            int a = ((int)(alpha * 255.0f)) << 24;
            int color = a | (ft.color & 0xFFFFFF);
            
            // Render text at full brightness
            Font.DisplayMode displayMode = ft.seeThrough ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;
            font.m_271703_(
                text,
                x,
                0,
                color,
                ft.shadow,
                pose.m_85850_().m_252922_(),
                buffers,
                displayMode,
                0,
                15728880
            );
            
            pose.m_85849_();
        }
        
        // Ending the batch here draws this frame's text immediately.
        buffers.m_109911_();
    }
}
