/*
 * Holds one entity variant's lighting settings and turns a packed light value into the light used
 * for the base model and for an overlay pass. resolveBaseLight switches on the light mode and
 * chains TestDragonLightUtil helpers, and every mode other than VANILLA and FULLBRIGHT_HARD ends
 * in withMinimum against the two light floors. CUSTOM_ADAPTIVE first derives a per-call lift
 * amount from computeDarkness. Each preset first resets all fields to the gameplay values and then
 * overrides a few, and the two adaptive lift setters keep that pair ordered.
 */
package io.github.dramebex.kimetsucraft.client.render;

import net.minecraft.util.Mth;

public final class EntityRenderProfile {
    /**
     * When false, resolveBaseLight returns the incoming light whatever the mode;
     * resolveOverlayLight does not check this flag.
     */
    private boolean enabled;
    private WaterDragonRenderLightMode lightMode;
    /**
     * Floors on the 0 to 15 light scale, handed to withMinimum by four of the modes and by
     * resolveOverlayLight.
     */
    private int minBlockLight;
    private int minSkyLight;
    /**
     * Read only by the SOFT_BLEND mode.
     */
    private float softBlendAmount;
    /**
     * CUSTOM_ADAPTIVE moves between these two by darkness, while ADAPTIVE_BLEND passes only the
     * max to its helper.
     */
    private float adaptiveMinLift;
    private float adaptiveMaxLift;
    /**
     * Scales the extra darkness computeDarkness adds when sky light is low.
     */
    private float skyPenalty;
    /**
     * The overlay enable flag, overlay alpha, overlay color lift and flatShading are only stored
     * and copied here; other code reads them through the getters.
     */
    private boolean overlayEnabled;
    private boolean overlayFullbright;
    private float overlayAlpha;
    private float overlayLiftAmount;
    private float overlayColorLift;
    private boolean flatShading;

    /**
     * These defaults match applyCurrentGameplayPreset value for value, so a change to one should
     * be made in both.
     */
    public EntityRenderProfile() {
        this.enabled = true;
        this.lightMode = WaterDragonRenderLightMode.CUSTOM_ADAPTIVE;
        this.minBlockLight = 7;
        this.minSkyLight = 11;
        this.softBlendAmount = 0.55F;
        this.adaptiveMinLift = 0.42F;
        this.adaptiveMaxLift = 0.82F;
        this.skyPenalty = 0.25F;
        this.overlayEnabled = false;
        this.overlayFullbright = false;
        this.overlayAlpha = 0.14F;
        this.overlayLiftAmount = 0.30F;
        this.overlayColorLift = 1.04F;
        this.flatShading = false;
    }

    /**
     * Every field is copied one by one, so a new field must also be added here, in
     * applyCurrentGameplayPreset and in the registry's export and import, or copies will drop it.
     */
    public EntityRenderProfile(EntityRenderProfile src) {
        this.enabled = src.enabled;
        this.lightMode = src.lightMode;
        this.minBlockLight = src.minBlockLight;
        this.minSkyLight = src.minSkyLight;
        this.softBlendAmount = src.softBlendAmount;
        this.adaptiveMinLift = src.adaptiveMinLift;
        this.adaptiveMaxLift = src.adaptiveMaxLift;
        this.skyPenalty = src.skyPenalty;
        this.overlayEnabled = src.overlayEnabled;
        this.overlayFullbright = src.overlayFullbright;
        this.overlayAlpha = src.overlayAlpha;
        this.overlayLiftAmount = src.overlayLiftAmount;
        this.overlayColorLift = src.overlayColorLift;
        this.flatShading = src.flatShading;
    }

    public int resolveBaseLight(int packedLight) {
        if (!this.enabled) return packedLight;

        return switch (this.lightMode) {
            // VANILLA returns the input even while enabled.
            case VANILLA -> packedLight;
            // The packed full-bright value is returned as is, so the floors are not applied in
            // this mode.
            case FULLBRIGHT_HARD -> 15728880;
            case LIGHT_FLOOR -> TestDragonLightUtil.withMinimum(packedLight, this.minBlockLight, this.minSkyLight);
            case SOFT_BLEND -> {
                int lifted = TestDragonLightUtil.liftTowardFullBright(packedLight, this.softBlendAmount);
                // Lifting happens first and the floors second, so the floors always have the final
                // say on the low end.
                yield TestDragonLightUtil.withMinimum(lifted, this.minBlockLight, this.minSkyLight);
            }
            case ADAPTIVE_BLEND -> {
                int adapted = TestDragonLightUtil.adaptiveLift(packedLight, this.adaptiveMaxLift);
                yield TestDragonLightUtil.withMinimum(adapted, this.minBlockLight, this.minSkyLight);
            }
            case CUSTOM_ADAPTIVE -> {
                // The lift grows with darkness: under the default 0.42 to 0.82 range, a fully lit
                // spot gets an amount near 0.42 and a pitch-dark one near 0.82.
                float amount = this.computeAdaptiveLift(packedLight);
                int adapted = TestDragonLightUtil.liftTowardFullBright(packedLight, amount);
                yield TestDragonLightUtil.withMinimum(adapted, this.minBlockLight, this.minSkyLight);
            }
        };
    }

    public int resolveOverlayLight(int packedLight) {
        // Full-bright overlay skips both the lift and the floors; otherwise the overlay uses its
        // own lift amount with the same floors as the base.
        if (this.overlayFullbright) return 15728880;
        int lifted = TestDragonLightUtil.liftTowardFullBright(packedLight, this.overlayLiftAmount);
        return TestDragonLightUtil.withMinimum(lifted, this.minBlockLight, this.minSkyLight);
    }

    public float computeDarkness(int packedLight) {
        int blockLight = TestDragonLightUtil.block(packedLight);
        int skyLight = TestDragonLightUtil.sky(packedLight);
        // Example with block 3, sky 10 and penalty 0.25: darkness is 1 - 3/15 = 0.8 and the
        // penalty is (1 - 10/15) * 0.25 ≈ 0.083, giving about 0.883 before Mth.m_14036_ with
        // bounds 0 and 1.
        float darkness = 1.0F - blockLight / 15.0F;
        // Sky light of 14 or 15 counts as open sky and adds no penalty.
        float effectiveSkyPenalty = skyLight >= 14 ? 0.0F : (1.0F - skyLight / 15.0F) * this.skyPenalty;
        return Mth.m_14036_(darkness + effectiveSkyPenalty, 0.0F, 1.0F);
    }

    private float computeAdaptiveLift(int packedLight) {
        float darkness = this.computeDarkness(packedLight);
        // The darkness value and the two lift settings go to Mth.m_14179_ to yield the amount
        // CUSTOM_ADAPTIVE applies.
        return Mth.m_14179_(darkness, this.adaptiveMinLift, this.adaptiveMaxLift);
    }

    public void applyCurrentGameplayPreset() {
        // Fields are written directly here, bypassing setter bounds; every value below already
        // sits inside the setter ranges.
        this.enabled = true;
        this.lightMode = WaterDragonRenderLightMode.CUSTOM_ADAPTIVE;
        this.minBlockLight = 7;
        this.minSkyLight = 11;
        this.softBlendAmount = 0.55F;
        this.adaptiveMinLift = 0.42F;
        this.adaptiveMaxLift = 0.82F;
        this.skyPenalty = 0.25F;
        this.overlayEnabled = false;
        this.overlayFullbright = false;
        this.overlayAlpha = 0.14F;
        this.overlayLiftAmount = 0.30F;
        this.overlayColorLift = 1.04F;
        this.flatShading = false;
    }

    public void applyVanillaPreset() {
        this.applyCurrentGameplayPreset();
        // Disabling makes resolveBaseLight pass the light through before the mode is even looked
        // at.
        this.enabled = false;
        this.lightMode = WaterDragonRenderLightMode.VANILLA;
        this.overlayEnabled = false;
    }

    public void applyFullbrightPreset() {
        this.applyCurrentGameplayPreset();
        this.lightMode = WaterDragonRenderLightMode.FULLBRIGHT_HARD;
        this.overlayEnabled = false;
    }

    public void applyLightFloorPreset() {
        this.applyCurrentGameplayPreset();
        this.lightMode = WaterDragonRenderLightMode.LIGHT_FLOOR;
        // Only the floors change; the lift and blend values stay at gameplay defaults and are not
        // read in LIGHT_FLOOR mode.
        this.minBlockLight = 8;
        this.minSkyLight = 12;
    }

    public void applySoftBlendPreset() {
        this.applyCurrentGameplayPreset();
        this.lightMode = WaterDragonRenderLightMode.SOFT_BLEND;
        this.softBlendAmount = 0.58F;
    }

    public void applyAdaptiveOverlayPreset() {
        this.applyCurrentGameplayPreset();
        this.lightMode = WaterDragonRenderLightMode.CUSTOM_ADAPTIVE;
        this.overlayEnabled = true;
        this.overlayAlpha = 0.16F;
        this.overlayLiftAmount = 0.36F;
        this.overlayColorLift = 1.05F;
    }

    public void applyNightLiftPreset() {
        this.applyCurrentGameplayPreset();
        // Only the floors of 12 and 13 act in resolveBaseLight under LIGHT_FLOOR; the lowered
        // blend, lift and penalty values take effect only if the mode is later switched.
        this.lightMode = WaterDragonRenderLightMode.LIGHT_FLOOR;
        this.minBlockLight = 12;
        this.minSkyLight = 13;
        this.softBlendAmount = 0.18F;
        this.adaptiveMinLift = 0.20F;
        this.adaptiveMaxLift = 0.42F;
        this.skyPenalty = 0.10F;
        this.overlayEnabled = false;
    }

    public void applyEmissiveGlowPreset() {
        this.applyCurrentGameplayPreset();
        // Both the base light and the overlay light become full bright under this preset, so the
        // raised floors and lifts have no effect on those results.
        this.lightMode = WaterDragonRenderLightMode.FULLBRIGHT_HARD;
        this.minBlockLight = 15;
        this.minSkyLight = 15;
        this.softBlendAmount = 1.00F;
        this.adaptiveMinLift = 0.90F;
        this.adaptiveMaxLift = 1.00F;
        this.skyPenalty = 0.00F;
        this.overlayEnabled = true;
        this.overlayFullbright = true;
        this.overlayAlpha = 0.32F;
        this.overlayLiftAmount = 0.85F;
        this.overlayColorLift = 1.22F;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public WaterDragonRenderLightMode getLightMode() {
        return this.lightMode;
    }

    public void setLightMode(WaterDragonRenderLightMode lightMode) {
        this.lightMode = lightMode;
    }

    public int getMinBlockLight() {
        return this.minBlockLight;
    }

    public void setMinBlockLight(int minBlockLight) {
        this.minBlockLight = Mth.m_14045_(minBlockLight, 0, 15);
    }

    public int getMinSkyLight() {
        return this.minSkyLight;
    }

    public void setMinSkyLight(int minSkyLight) {
        this.minSkyLight = Mth.m_14045_(minSkyLight, 0, 15);
    }

    public float getSoftBlendAmount() {
        return this.softBlendAmount;
    }

    public void setSoftBlendAmount(float softBlendAmount) {
        this.softBlendAmount = Mth.m_14036_(softBlendAmount, 0.0F, 1.0F);
    }

    public float getAdaptiveMinLift() {
        return this.adaptiveMinLift;
    }

    public void setAdaptiveMinLift(float adaptiveMinLift) {
        this.adaptiveMinLift = Mth.m_14036_(adaptiveMinLift, 0.0F, 1.0F);
        // Keeps max at least min; for example, setting min to 0.9 while max is 0.82 moves max up
        // to 0.9.
        this.adaptiveMaxLift = Math.max(this.adaptiveMaxLift, this.adaptiveMinLift);
    }

    public float getAdaptiveMaxLift() {
        return this.adaptiveMaxLift;
    }

    public void setAdaptiveMaxLift(float adaptiveMaxLift) {
        this.adaptiveMaxLift = Mth.m_14036_(adaptiveMaxLift, 0.0F, 1.0F);
        // Keeps min at most max; for example, setting max to 0.3 while min is 0.42 pulls min down
        // to 0.3.
        this.adaptiveMinLift = Math.min(this.adaptiveMinLift, this.adaptiveMaxLift);
    }

    public float getSkyPenalty() {
        return this.skyPenalty;
    }

    public void setSkyPenalty(float skyPenalty) {
        this.skyPenalty = Mth.m_14036_(skyPenalty, 0.0F, 1.0F);
    }

    public boolean isOverlayEnabled() {
        return this.overlayEnabled;
    }

    public void setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
    }

    public boolean isOverlayFullbright() {
        return this.overlayFullbright;
    }

    public void setOverlayFullbright(boolean overlayFullbright) {
        this.overlayFullbright = overlayFullbright;
    }

    public float getOverlayAlpha() {
        return this.overlayAlpha;
    }

    public void setOverlayAlpha(float overlayAlpha) {
        this.overlayAlpha = Mth.m_14036_(overlayAlpha, 0.0F, 1.0F);
    }

    public float getOverlayLiftAmount() {
        return this.overlayLiftAmount;
    }

    public void setOverlayLiftAmount(float overlayLiftAmount) {
        this.overlayLiftAmount = Mth.m_14036_(overlayLiftAmount, 0.0F, 1.0F);
    }

    public float getOverlayColorLift() {
        return this.overlayColorLift;
    }

    public void setOverlayColorLift(float overlayColorLift) {
        // Unlike the other amounts, which use 0 and 1, this one uses the bounds 1.0 and 1.5.
        this.overlayColorLift = Mth.m_14036_(overlayColorLift, 1.0F, 1.5F);
    }

    public boolean isFlatShading() {
        return this.flatShading;
    }

    public void setFlatShading(boolean flatShading) {
        this.flatShading = flatShading;
    }
}
