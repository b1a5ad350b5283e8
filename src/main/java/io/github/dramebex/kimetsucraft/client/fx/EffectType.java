/*
 * Immutable description of an animated effect. It is either a sprite sheet read as a cols×rows
 * grid in row-major order, or a list of per-frame textures named 1.png, 2.png and so on under a
 * folder. Each factory converts its rate into frames per game tick at 20 ticks per second, and
 * every factory sets loop true, spin axis Y and default size 2. The with methods return copies
 * with one field replaced. EffectRenderer reads totalFrames, usesFrameTextures, textureForFrame,
 * cols and rows; a non-empty frame list always takes precedence over the sheet.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Precomputed spritesheet / sequence/folder metadata + playback policy.
 */
public record EffectType(
        ResourceLocation sheetTexture,   // spritesheet or representative sheet
        int frameWidth,                  // pixels
        int frameHeight,                 // pixels
        int cols,
        int rows,
        List<ResourceLocation> frameTextures,
        float fps,             // frames per game tick
        boolean billboard,
        boolean doubleSided,
        boolean depthWrite,
        boolean loop,
        RotationAxis spinAxis,
        float defaultBaseSize
) {
    /**
     * Chooses the local axis that EffectRenderer spins around.
     */
    public enum RotationAxis {
        X, Y, Z
    }

    /**
     * Spritesheet effect with the playback rate given in ticks per frame.
     */
    public static EffectType fromTicksPerFrame(
            ResourceLocation texture,
            int frameWidth, int frameHeight,
            int cols, int rows,
            int ticksPerFrame,
            boolean billboard,
            boolean doubleSided,
            boolean depthWrite
    ) {
        // A ticksPerFrame below 1 is treated as 1. Example: 4 ticks per frame gives 0.25 frames
        // per tick.
        float fpsPerTick = 1.0f / Math.max(1, ticksPerFrame);
        return new EffectType(texture, frameWidth, frameHeight, cols, rows,
                Collections.emptyList(), fpsPerTick,
                billboard, doubleSided, depthWrite, true, RotationAxis.Y, 2.0f);
    }

    /**
     * fps is expressed as frames per second (converted to frames per tick).
     */
    public static EffectType fromFramesPerSecond(
            ResourceLocation texture,
            int frameWidth, int frameHeight,
            int cols, int rows,
            float framesPerSecond,
            boolean billboard,
            boolean doubleSided,
            boolean depthWrite
    ) {
        // Example: 10 frames per second divided by 20 ticks gives 0.5 frames per tick. The value
        // is not clamped, so 0 freezes the animation on frame 0.
        float fpsPerTick = framesPerSecond / 20f;
        return new EffectType(texture, frameWidth, frameHeight, cols, rows,
                Collections.emptyList(), fpsPerTick,
                billboard, doubleSided, depthWrite, true, RotationAxis.Y, 2.0f);
    }

    /**
     * Folder sequence API (ticksPerFrame). If `frameCount <= 0` the method will auto-detect
     * sequential filenames named `<index>.png` starting at 1.
     */
    public static EffectType fromFolderTicksPerFrame(ResourceLocation folder,
            int frameWidth, int frameHeight,
            int frameCount,
            int ticksPerFrame,
            boolean billboard,
            boolean doubleSided,
            boolean depthWrite
    ) {
        Objects.requireNonNull(folder, "folder");
        // The frame list is built once, here. When auto-detection runs, it reflects the resources
        // present at the time of this call.
        List<ResourceLocation> frames = buildFolderFrameList(folder, frameCount);
        float fpsPerTick = 1.0f / Math.max(1, ticksPerFrame);
        // The sheet texture is null and the grid is 1×1. The frame list always holds at least one
        // entry, so textureForFrame never falls back to the sheet.
        return new EffectType(null, frameWidth, frameHeight, 1, 1,
                Collections.unmodifiableList(frames), fpsPerTick,
                billboard, doubleSided, depthWrite, true, RotationAxis.Y, 2.0f);
    }

    /**
     * Folder sequence API (framesPerSecond). If `frameCount <= 0` auto-detection is used.
     */
    public static EffectType fromFolderFramesPerSecond(ResourceLocation folder,
            int frameWidth, int frameHeight,
            int frameCount,
            float framesPerSecond,
            boolean billboard,
            boolean doubleSided,
            boolean depthWrite
    ) {
        Objects.requireNonNull(folder, "folder");
        List<ResourceLocation> frames = buildFolderFrameList(folder, frameCount);
        float fpsPerTick = framesPerSecond / 20f;
        return new EffectType(null, frameWidth, frameHeight, 1, 1,
                Collections.unmodifiableList(frames), fpsPerTick,
                billboard, doubleSided, depthWrite, true, RotationAxis.Y, 2.0f);
    }

    /**
     * Try to auto-detect spritesheet layout from a vertical sheet.
     */
    public static EffectType fromSpriteSheetAuto(ResourceLocation sheetTexture, int frameWidth, int frameHeight,
                                                 boolean billboard, boolean doubleSided, boolean depthWrite,
                                                 float framesPerSecond
    ) {
        // Only the row count is detected; cols stays 1. Any failure while reading the image is
        // swallowed, leaving a 1×1 grid and the given sizes.
        Objects.requireNonNull(sheetTexture, "sheetTexture");
        int fW = frameWidth;
        int fH = frameHeight;
        int cols = 1;
        int rows = 1;
        try {
            Minecraft mc = Minecraft.m_91087_();
            ResourceManager rm = mc.m_91098_();
            Optional<Resource> opt = rm.m_213713_(sheetTexture);
            if (opt.isPresent()) {
                try (InputStream in = opt.get().m_215507_()) {
                    NativeImage img = NativeImage.m_85058_(in);
                    int w = img.m_84982_();
                    int h = img.m_85084_();
                    // Only the dimensions are needed, so the image is closed straight after
                    // reading them.
                    img.close();
                    // A non-positive width takes the whole image width, and a non-positive height
                    // assumes square frames. Example: a 32×256 image with both at 0 gives 32×32
                    // frames and 8 rows. With a height of 100, which is not a multiple of 32, the
                    // sheet becomes one row 100 high.
                    if (fW <= 0) fW = w;
                    if (fH <= 0) fH = fW; // assume square frames
                    if (fH > 0 && h % fH == 0) {
                        rows = Math.max(1, h / fH);
                    } else {
                        rows = 1;
                        fH = h;
                    }
                    KimetsuCraft.LOGGER.debug("Vertical sheet {} size={}x{} -> frame={}x{} rows={}", sheetTexture, w, h, fW, fH, rows);
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        // These are fallbacks for when the image could not be read and no width was given.
        if (fW <= 0) fW = 16;
        if (fH <= 0) fH = fW;
        float fpsPerTick = framesPerSecond / 20f;
        // EffectRenderer computes UVs from cols and rows; it does not use these pixel sizes.
        return new EffectType(sheetTexture, fW, fH, Math.max(1, cols), Math.max(1, rows),
                Collections.emptyList(), fpsPerTick,
                billboard, doubleSided, depthWrite, true, RotationAxis.Y, 2.0f);
    }

    /**
     * A null axis is stored as Y.
     */
    public EffectType withSpinAxis(RotationAxis axis) {
        return new EffectType(sheetTexture, frameWidth, frameHeight, cols, rows, frameTextures,
                fps, billboard, doubleSided, depthWrite, loop,
                axis == null ? RotationAxis.Y : axis,
                defaultBaseSize);
    }

    public EffectType withBaseSize(float baseSize) {
        // A non-positive size becomes 0.001, so the type always has a positive default for
        // instances that do not set their own size.
        float bs = baseSize <= 0f ? 0.001f : baseSize;
        return new EffectType(sheetTexture, frameWidth, frameHeight, cols, rows, frameTextures,
                fps, billboard, doubleSided, depthWrite, loop, spinAxis, bs);
    }

    public EffectType withLoop(boolean loop) {
        return new EffectType(sheetTexture, frameWidth, frameHeight, cols, rows, frameTextures,
                fps, billboard, doubleSided, depthWrite, loop, spinAxis, defaultBaseSize);
    }

    // Folder-based overloads (frameCount auto-detected)
    public static EffectType fromFolderTicksPerFrame(ResourceLocation folder, int frameWidth, int frameHeight,
            int ticksPerFrame,
            boolean billboard, boolean doubleSided, boolean depthWrite
    ) {
        // Passing 0 as frameCount switches on auto-detection.
        return fromFolderTicksPerFrame(folder, frameWidth, frameHeight, 0, ticksPerFrame, billboard, doubleSided, depthWrite);
    }

    public static EffectType fromFolderFramesPerSecond(ResourceLocation folder, int frameWidth, int frameHeight,
            float framesPerSecond,
            boolean billboard, boolean doubleSided, boolean depthWrite
    ) {
        return fromFolderFramesPerSecond(folder, frameWidth, frameHeight, 0, framesPerSecond, billboard, doubleSided, depthWrite);
    }

    // helper to build folder frame list and optionally auto-detect when frameCount <= 0
    private static List<ResourceLocation> buildFolderFrameList(ResourceLocation folder, int frameCount) {
        // Builds the names 1.png up to count.png under the folder.
        int count = frameCount;
        String basePath = folder.m_135815_();
        // Stripping one trailing slash keeps the join from doubling it. Example: "fx/slash/" gives
        // "fx/slash/1.png".
        if (basePath.endsWith("/")) basePath = basePath.substring(0, basePath.length() - 1);

        if (count <= 0) {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            final int MAX_FRAMES = 512;
            int detected = 0;
            // Probing stops at the first gap, so frames 1, 2 and 4 yield two frames. The cap is
            // 512. If nothing is found, count becomes 1 and the list names 1.png whether or not it
            // exists.
            for (int i = 1; i <= MAX_FRAMES; ++i) {
                ResourceLocation probe = new ResourceLocation(folder.m_135827_(), basePath + "/" + i + ".png");
                if (rm.m_213713_(probe).isPresent()) {
                    detected = i;
                } else {
                    break;
                }
            }
            count = Math.max(1, detected);
        }

        List<ResourceLocation> frames = new ArrayList<>(count);
        for (int i = 1; i <= count; ++i) {
            frames.add(new ResourceLocation(folder.m_135827_(), basePath + "/" + i + ".png"));
        }
        return frames;
    }

    public int totalFrames() {
        // A non-empty frame list counts its entries; otherwise the count is cols×rows, never below
        // 1.
        if (frameTextures != null && !frameTextures.isEmpty()) return frameTextures.size();
        return Math.max(1, cols * rows);
    }

    public boolean usesFrameTextures() {
        return frameTextures != null && !frameTextures.isEmpty();
    }

    public ResourceLocation textureForFrame(int frame) {
        if (usesFrameTextures()) {
            // Out-of-range indices clamp to the first or last frame instead of throwing.
            int idx = Math.max(0, Math.min(frame, frameTextures.size() - 1));
            return frameTextures.get(idx);
        }
        // Sheet effects use one texture for every frame; the caller selects the cell through UVs.
        return sheetTexture;
    }
}
