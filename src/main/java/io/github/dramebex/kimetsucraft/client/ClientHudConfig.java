/*
 * Defines the client-side config for the combat HUD, first-person animation and screen effects,
 * plus static helpers that read or flip those values. The static initializer builds the spec once
 * through Forge's builder. It yields a Client holder of typed value handles together with the spec
 * that owns them. Readers call get() on every use, so a change is seen on the next call without
 * any caching here. Each toggle reads the current value, writes the other one and saves the spec,
 * so the choice persists to the config file right away.
 */
package io.github.dramebex.kimetsucraft.client;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Client-side HUD/input preferences.
 */
public final class ClientHudConfig {

    /**
     * Each enum here has exactly two constants because the toggle methods flip between them with a
     * two-way conditional. A third constant could still be set in the file, but toggling could
     * never reach it, and toggling from it would always jump to one fixed value.
     */
    public enum CombatHudMode {
        CLASSIC,
        INTEGRATED
    }

    public enum FirstPersonAnimationMode {
        THIRD_PERSON_MODEL,
        NONE
    }

    public enum FirstPersonArmMode {
        RIGHT_ONLY,
        BOTH
    }

    public enum StaminaBarStyle {
        NICHIRIN,
        XP_BAR
    }

    public enum StaminaReadout {
        PERCENT,
        RAW
    }

    /**
     * Both are produced together by one configure call, and the handles in CLIENT belong to
     * CLIENT_SPEC, so saving the spec writes what the handles hold.
     */
    public static final ForgeConfigSpec  CLIENT_SPEC;
    public static final Client           CLIENT;

    static {
        // configure passes the builder to the Client constructor and builds the spec from
        // everything that constructor defined; the Client is on the left of the pair and the spec
        // on the right.
        Pair<Client, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Client::new);
        CLIENT       = pair.getLeft();
        CLIENT_SPEC  = pair.getRight();
    }

    private ClientHudConfig() {}

    public static boolean isIntegratedCombatHud() {
        // Only INTEGRATED counts here, so CLASSIC or any other value reads as the classic HUD.
        return CLIENT.combatHudMode.get() == CombatHudMode.INTEGRATED;
    }

    public static void toggleCombatHudMode() {
        CLIENT.combatHudMode.set(isIntegratedCombatHud()
                ? CombatHudMode.CLASSIC
                : CombatHudMode.INTEGRATED);
        // set only changes the in-memory value; save writes the spec to its file so the toggle
        // survives a restart.
        CLIENT_SPEC.save();
    }

    public static void toggleCombatModeLockMouseWheel() {
        CLIENT.combatModeLockMouseWheel.set(!CLIENT.combatModeLockMouseWheel.get());
        CLIENT_SPEC.save();
    }

    public static void toggleFirstPersonAnimationMode() {
        FirstPersonAnimationMode current = CLIENT.firstPersonAnimationMode.get();
        CLIENT.firstPersonAnimationMode.set(current == FirstPersonAnimationMode.THIRD_PERSON_MODEL
                ? FirstPersonAnimationMode.NONE
                : FirstPersonAnimationMode.THIRD_PERSON_MODEL);
        CLIENT_SPEC.save();
    }

    public static void toggleFirstPersonArmMode() {
        FirstPersonArmMode current = CLIENT.firstPersonArmMode.get();
        CLIENT.firstPersonArmMode.set(current == FirstPersonArmMode.RIGHT_ONLY
                ? FirstPersonArmMode.BOTH
                : FirstPersonArmMode.RIGHT_ONLY);
        CLIENT_SPEC.save();
    }

    public static boolean isStaminaXpBar() {
        return CLIENT.staminaBarStyle.get() == StaminaBarStyle.XP_BAR;
    }

    public static void toggleStaminaBarStyle() {
        CLIENT.staminaBarStyle.set(isStaminaXpBar()
                ? StaminaBarStyle.NICHIRIN
                : StaminaBarStyle.XP_BAR);
        CLIENT_SPEC.save();
    }

    public static void toggleStaminaReadout() {
        CLIENT.staminaReadout.set(CLIENT.staminaReadout.get() == StaminaReadout.PERCENT
                ? StaminaReadout.RAW
                : StaminaReadout.PERCENT);
        CLIENT_SPEC.save();
    }

    public static boolean areCameraEffectsEnabled() {
        return CLIENT.cameraEffectsEnabled.get();
    }

    public static boolean areOverlayEffectsEnabled() {
        return CLIENT.overlayEffectsEnabled.get();
    }

    public static boolean areShaderEffectsEnabled() {
        return CLIENT.shaderEffectsEnabled.get();
    }

    /**
     * The stored double, limited to 0..30 degrees, is narrowed to float for rendering math.
     */
    public static float getMaxShakeIntensity() {
        return CLIENT.maxShakeIntensity.get().floatValue();
    }

    /** Scales a screen effect's strength (alpha, intensity) by the global screen effect intensity. */
    public static float applyGlobalMultiplier(float value) {
        // The result is not clamped: at intensity 2.0 an alpha of 0.8 becomes 1.6, and at 0 every
        // effect scales to 0.
        return value * CLIENT.screenEffectIntensity.get().floatValue();
    }

    /**
     * Holds the typed handle for each config entry; its constructor is package-private, so
     * instances come from the configure call in the static initializer.
     */
    public static final class Client {
        public final ForgeConfigSpec.EnumValue<CombatHudMode> combatHudMode;
        public final ForgeConfigSpec.BooleanValue combatModeLockMouseWheel;
        public final ForgeConfigSpec.EnumValue<FirstPersonAnimationMode> firstPersonAnimationMode;
        public final ForgeConfigSpec.EnumValue<FirstPersonArmMode> firstPersonArmMode;
        public final ForgeConfigSpec.EnumValue<StaminaBarStyle> staminaBarStyle;
        public final ForgeConfigSpec.EnumValue<StaminaReadout> staminaReadout;
        public final ForgeConfigSpec.BooleanValue cameraEffectsEnabled;
        public final ForgeConfigSpec.BooleanValue overlayEffectsEnabled;
        public final ForgeConfigSpec.BooleanValue shaderEffectsEnabled;
        public final ForgeConfigSpec.DoubleValue screenEffectIntensity;
        public final ForgeConfigSpec.DoubleValue maxShakeIntensity;

        Client(ForgeConfigSpec.Builder b) {
            // push opens the "client" section, so keys land as client.combatHudMode and so on;
            // each push must be matched by the pop before the next section opens.
            b.push("client");
            combatHudMode = b
                    .comment("Combat HUD mode. CLASSIC keeps the original skill HUD beside the vanilla hotbar; " +
                            "INTEGRATED replaces the vanilla hotbar while combat mode is active.")
                    .defineEnum("combatHudMode", CombatHudMode.INTEGRATED);
            combatModeLockMouseWheel = b
                    .comment("When true, mouse wheel item switching is blocked while combat mode is active "
                            + "and no screen is open.")
                    .define("combatModeLockMouseWheel", true);
            firstPersonAnimationMode = b
                    .comment("Whether player technique animations render in first person. THIRD_PERSON_MODEL " +
                            "uses the full character pose for arms and items in FPV. NONE disables " +
                            "first-person technique animations entirely.")
                    .defineEnum("firstPersonAnimationMode", FirstPersonAnimationMode.THIRD_PERSON_MODEL);
            firstPersonArmMode = b
                    .comment("Which arms to show in first person while a technique animation is playing. " +
                            "RIGHT_ONLY shows only the sword arm (cleaner view). BOTH shows both arms " +
                            "(needed for bilateral animations like unknowing_fire).")
                    .defineEnum("firstPersonArmMode", FirstPersonArmMode.RIGHT_ONLY);
            staminaBarStyle = b
                    .comment("Stamina bar style while combat mode is active. XP_BAR replaces vanilla XP in " +
                            "INTEGRATED mode and appears vertically beside the skill slots in CLASSIC mode. " +
                            "NICHIRIN shows the vertical katana bar on the right side.")
                    .defineEnum("staminaBarStyle", StaminaBarStyle.XP_BAR);
            staminaReadout = b
                    .comment("Numeric readout shown on the XP-style stamina bar. PERCENT shows the stamina " +
                            "percentage; RAW shows the current stamina value.")
                    .defineEnum("staminaReadout", StaminaReadout.PERCENT);
            b.pop();

            // The file key "intensity" differs from the field name screenEffectIntensity. Renaming
            // the key would leave values already saved by users under the old name unread.
            b.push("screenEffects");
            cameraEffectsEnabled = b
                    .comment("Camera effects of techniques: shake, tilt and FOV changes.")
                    .define("cameraEffects", true);
            overlayEffectsEnabled = b
                    .comment("2D overlay effects of techniques: flashes, tints, vignettes, speed lines, slashes.")
                    .define("overlayEffects", true);
            shaderEffectsEnabled = b
                    .comment("Post-processing shader effects of techniques.")
                    .define("shaderEffects", true);
            // defineInRange attaches a 0.0..2.0 range check to this value, with 1.0 as the
            // default.
            screenEffectIntensity = b
                    .comment("Strength multiplier of all screen effects (0 = invisible, 1 = as designed).")
                    .defineInRange("intensity", 1.0, 0.0, 2.0);
            maxShakeIntensity = b
                    .comment("Largest camera shake angle in degrees; stronger shakes are capped to it.")
                    .defineInRange("maxShakeIntensity", 10.0, 0.0, 30.0);
            b.pop();
        }
    }
}
