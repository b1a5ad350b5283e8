/*
 * Keeps the fixed set of render variant ids and maps any input id to a listed id, a display name
 * and a preview animation. normalizeVariant is the shared gate: null, blank, "default" or unlisted
 * ids become "water_dragon". As a result, friendlyName and defaultPreviewAnimation always switch
 * on a listed id.
 */
package io.github.dramebex.kimetsucraft.entity;

import java.util.List;

public final class GeckoRenderTunerVariants {
    public static final String DEFAULT_VARIANT = "water_dragon";
    public static final String ZENITSU_PREFIX = "zenitsu_";

    /**
     * The list order is the order knownVariants returns, and List.of makes it unmodifiable for
     * callers.
     */
    private static final List<String> KNOWN_VARIANTS = List.of(
            "water_dragon",
            "flame_dragon",
            "zenitsu_original",
            "zenitsu_oro_incandescente",
            "zenitsu_rayo_solar",
            "zenitsu_corona_azul",
            "zenitsu_plasma_blanco",
            "zenitsu_alta_tension"
    );

    private GeckoRenderTunerVariants() {}

    public static List<String> knownVariants() {
        return KNOWN_VARIANTS;
    }

    /**
     * Accepts "default" even though it is not listed; normalizeVariant maps that same id to
     * "water_dragon".
     */
    public static boolean isKnownVariant(String variantId) {
        return "default".equals(variantId) || KNOWN_VARIANTS.contains(variantId);
    }

    public static String normalizeVariant(String variantId) {
        if (variantId == null || variantId.isBlank() || "default".equals(variantId)) {
            return DEFAULT_VARIANT;
        }
        return KNOWN_VARIANTS.contains(variantId) ? variantId : DEFAULT_VARIANT;
    }

    /**
     * Matching is case-sensitive, so "Flame_Dragon" normalises to the default and yields "Water
     * Dragon".
     */
    public static String friendlyName(String variantId) {
        return switch (normalizeVariant(variantId)) {
            case "water_dragon" -> "Water Dragon";
            case "flame_dragon" -> "Flame Dragon";
            case "zenitsu_original" -> "Zenitsu Original";
            case "zenitsu_oro_incandescente" -> "Zenitsu Oro Incandescente";
            case "zenitsu_rayo_solar" -> "Zenitsu Rayo Solar";
            case "zenitsu_corona_azul" -> "Zenitsu Corona Azul";
            case "zenitsu_plasma_blanco" -> "Zenitsu Plasma Blanco";
            case "zenitsu_alta_tension" -> "Zenitsu Alta Tension";
            default -> "Water Dragon";
        };
    }

    public static String defaultPreviewAnimation(String variantId) {
        String variant = normalizeVariant(variantId);
        // Every id starting with "zenitsu_" previews "idle". Otherwise "flame_dragon" gets "spawn"
        // and everything else gets the water dragon animation.
        if (variant.startsWith(ZENITSU_PREFIX)) {
            return "idle";
        }
        return switch (variant) {
            case "flame_dragon" -> "spawn";
            case "water_dragon" -> "water_dragon.animation";
            default -> "water_dragon.animation";
        };
    }
}
