package io.github.dramebex.kimetsucraft.client.screen.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.RandomSource;

/**
 * Wisteria petals drifting down the main menu.
 *
 * Each petal tumbles through the frames of the petal strip on a jittered
 * timer, fades in after spawning and fades out near the bottom edge. Near
 * petals are big, opaque, quick and sway wider; far petals are small, dim
 * and slow.
 *
 * Spawns come on a random timer with a per-spawn coin flip for near vs far.
 *
 * Positions are canvas px.
 */
public final class PetalLayer {

    // Frame size of the 32x8 strip, and the frame order of the tumble;
    // stepping forward or back through SPIN turns the petal either way.
    private static final int FRAME = 8;
    private static final int[] SPIN = {0, 0, 0, 1, 2, 3, 3, 3, 2, 1};

    // Petals in flight at once.
    private static final int MAX_PETALS = 8;
    private static final int FADE_IN_TICKS = 10;
    private static final int FADE_OUT_UNITS = 24;

    private static final float NEAR_CHANCE = 0.40f;
    private static final float TAU = (float) (Math.PI * 2);

    /** One petal in flight. */
    private static final class Petal {
        float baseX, y;
        float fall;
        float swayAmp, swayPeriod, swayPhase;
        float drift;
        int scale;
        float alpha;
        int step, frameStep, frameTimer, spin;
        int age;
    }

    private final RandomSource random = RandomSource.m_216327_();
    private final List<Petal> petals = new ArrayList<>();
    private int spawnTimer;

    public void tick() {
        if (spawnTimer <= 0) {
            if (petals.size() < MAX_PETALS) spawn();
            // Random 45-90 tick gap between spawns.
            spawnTimer = 45 + random.m_188503_(46);
        }
        spawnTimer--;
        for (int i = petals.size() - 1; i >= 0; i--) {
            Petal petal = petals.get(i);
            petal.age++;
            petal.y += petal.fall;
            if (--petal.frameTimer <= 0) {
                petal.step = Math.floorMod(petal.step + petal.spin, SPIN.length);
                petal.frameTimer = petal.frameStep;
            }
            if (petal.y > 360f) petals.remove(i);
        }
    }

    public void render(GuiGraphics g, MenuCanvas canvas) {
        for (Petal petal : petals) {
            int mappedFrame = SPIN[petal.step] * FRAME;
            int size = FRAME * petal.scale;
            float sway = (float) Math.sin(petal.age / petal.swayPeriod * TAU + petal.swayPhase)
                * petal.swayAmp;
            int x = Math.round(petal.baseX + sway + petal.drift * petal.age);
            int y = Math.round(petal.y);
            float fadeIn = Math.min(1f, petal.age / (float) FADE_IN_TICKS);
            // Fade out over the last units above the bottom of the canvas.
            float fadeOut = Math.min(1f, (360f - petal.y) / FADE_OUT_UNITS);
            float alpha = petal.alpha * fadeIn * Math.max(0f, fadeOut);
            if (alpha <= 0f) continue;
            int tint = Math.round(alpha * 255f) << 24 | 0xFFFFFF;
            canvas.blitScreenTinted(g, MenuTextures.PETAL,
                canvas.x(x), canvas.y(y), canvas.px(size), canvas.px(size),
                mappedFrame, 0f, FRAME, FRAME,
                32, FRAME, tint);
        }
    }

    private void spawn() {
        boolean near = random.m_188501_() < NEAR_CHANCE;
        Petal petal = new Petal();
        petal.scale = near ? 2 : 1;
        petal.alpha = near ? 1.0f : 0.62f;
        petal.fall = near ? between(1.2f, 1.5f) : between(0.8f, 1.1f);
        petal.swayAmp = near ? between(6f, 11f) : between(3f, 7f);
        petal.baseX = between(-16, 640 + 16);
        petal.y = -FRAME * petal.scale;
        petal.swayPeriod = between(60f, 110f);
        petal.swayPhase = random.m_188501_() * TAU;
        petal.drift = between(-0.12f, 0.12f);
        petal.step = random.m_188503_(SPIN.length);
        petal.frameStep = 7 + random.m_188503_(8);
        petal.frameTimer = petal.frameStep;
        petal.spin = random.m_188499_() ? 1 : -1;
        petals.add(petal);
    }

    private float between(float min, float max) {
        return min + random.m_188501_() * (max - min);
    }
}
