package io.github.dramebex.kimetsucraft.client.gfx;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Resolve and draw ability/technique icons from game resources. */
public final class TechniqueIcons {
    private static final String NS = "kimetsucraft";
    // Fallbacks when the specific technique icon isn't found
    private static final ResourceLocation FALLBACK  = new ResourceLocation(NS, "textures/gui/icons/ability_icons/water/vertical_slash.png");
    private static final ResourceLocation FALLBACK2 = new ResourceLocation(NS, "textures/gui/icons/heart.png");

    // cache texture sizes so we don't hit the resource manager every frame
    private static final Map<ResourceLocation, int[]> SIZE_CACHE = new HashMap<>();

    private TechniqueIcons() {}

    /** Resolve an icon path by technique id. Tries both with and without "<breath>_" prefix. */
    public static ResourceLocation iconFor(TechniqueId id) {
        // A null or NONE id returns FALLBACK directly, without checking any resource.
        if (id == null || id == TechniqueId.NONE) return FALLBACK;

        Techniques.Def def = Techniques.get(id);
        // Without a definition or breath, the icon is looked up under the "water" folder.
        String breathFolder = (def != null && def.breath() != null)
                ? def.breath().name().toLowerCase(Locale.ROOT)
                : "water"; // safe default

        String base = id.name().toLowerCase(Locale.ROOT); // e.g., water_generation_rage

        // Build both candidates: with and without redundant breath prefix
        String prefix = breathFolder + "_";
        // The breath prefix is stripped only when the id starts with it. If it doesn't, both
        // candidates are the same path.
        String noPrefix = base.startsWith(prefix) ? base.substring(prefix.length()) : base;

        ResourceLocation[] candidates = new ResourceLocation[]{
                path(breathFolder, base),
                path(breathFolder, noPrefix)
        };

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        for (ResourceLocation rl : candidates) {
            // The first existing candidate wins, so the prefixed name is preferred. For breath
            // water and base "water_generation_rage", ".../water/water_generation_rage.png" is
            // tried before ".../water/generation_rage.png".
            if (rm.m_213713_(rl).isPresent()) return rl;
        }
        return FALLBACK;
    }

    private static ResourceLocation path(String breathFolder, String name) {
        return new ResourceLocation(NS, "textures/gui/icons/ability_icons/" + breathFolder + "/" + name + ".png");
    }

    /** Returns [width,height] of texture or null if resource missing. */
    @SuppressWarnings("deprecation")
    public static int[] getSize(ResourceLocation rl) {
        // Only found textures are cached. Missing or unreadable ones go back to the resource
        // manager on every call.
        int[] sz = SIZE_CACHE.get(rl);
        if (sz != null) return sz;
        try {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            Optional<Resource> opt = rm.m_213713_(rl);
            if (opt.isEmpty()) return null;
            try (InputStream in = opt.get().m_215507_()) {
                NativeImage img = NativeImage.m_85058_(in);
                // Clamping to at least 1 keeps the divisions by texW and texH in drawIcon from
                // dividing by zero.
                int w = Math.max(1, img.m_84982_());
                int h = Math.max(1, img.m_85084_());
                img.close();
                sz = new int[]{w, h};
                SIZE_CACHE.put(rl, sz);
                return sz;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Draw a square slot 'size' px with the icon fit and centered inside (contain).
     * Also fits/centers even if you draw larger than source image.
     */
    public static void drawIcon(GuiGraphics g, int x, int y, int size, TechniqueId id) {
        ResourceLocation rl = iconFor(id);
        int[] sz = getSize(rl);
        // Fallback chain: resolved icon, then FALLBACK, then FALLBACK2. If all three are
        // unreadable, nothing is drawn.
        if (sz == null) {
            rl = FALLBACK;
            sz = getSize(rl);
            if (sz == null) {
                rl = FALLBACK2;
                sz = getSize(rl);
                if (sz == null) return; // give up gracefully
            }
        }

        final int texW = sz[0];
        final int texH = sz[1];

        // Fit into square while preserving aspect ratio
        float scale = Math.min((float) size / texW, (float) size / texH);
        // For a 32x16 texture in a 20px slot, scale is 0.625, giving dw=20 and dh=10. That centers
        // it at dx=x, dy=y+5.
        final int dw = Math.max(1, Math.round(texW * scale));
        final int dh = Math.max(1, Math.round(texH * scale));

        // Center inside the slot
        final int dx = x + (size - dw) / 2;
        final int dy = y + (size - dh) / 2;

        // Render
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        var pose = g.m_280168_();
        pose.m_85836_();
        pose.m_252880_(dx, dy, 0);
        // The scale maps the full texW x texH draw onto dw x dh pixels.
        pose.m_85841_((float) dw / texW, (float) dh / texH, 1f);
        // Draw full texture at 1:1 in the scaled pose
        g.m_280163_(rl, 0, 0, 0.0F, 0.0F, texW, texH, texW, texH);
        pose.m_85849_();
    }

    /**
     * Overlay a simple cooldown mask over the ability slot.
     * @param g           GuiGraphics
     * @param x,y         top-left of the slot
     * @param size        slot size (square)
     * @param remainingFrac 0..1 fraction of time (or stacks) remaining
     * @param color       semi-transparent overlay color (e.g., 0xAA000000)
     */
    public static void drawCooldownOverlay(GuiGraphics g, int x, int y, int size, float remainingFrac, int color) {
        // Zero or negative draws nothing, and values above 1 fill the whole slot. Any positive
        // fraction covers at least one row.
        if (remainingFrac <= 0f) return;
        if (remainingFrac > 1f) remainingFrac = 1f;

        // cover the bottom part of the slot, proportional to the remaining fraction
        int h = Math.max(1, Math.round(size * remainingFrac));
        int top = y + size - h;

        // drawing: remaining area (darker)
        g.m_280509_(x, top, x + size, y + size, color);

        // optional: thin bright edge at the boundary for a “ring” impression
        int edge = 0x60FFFFFF; // subtle white edge
        // The edge is drawn on the top row of the mask, over the mask colour.
        g.m_280509_(x, top, x + size, top + 1, edge);
    }

    /** Convenience: uses a default overlay (translucent black). */
    public static void drawCooldownOverlay(GuiGraphics g, int x, int y, int size, float remainingFrac) {
        drawCooldownOverlay(g, x, y, size, remainingFrac, 0xA0000000);
    }
}
