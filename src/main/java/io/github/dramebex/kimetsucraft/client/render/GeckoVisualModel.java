package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.entity.GeckoVisualEntity;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo + Animation resolver cho {@link GeckoVisualEntity}. Một entity dùng cho
 * nhiều variant nên geo/texture/animation được chọn theo variant.
 *
 * <p>Texture: đọc {@link GeckoVisualEntity#getVariant()} → map sang file PNG
 * cụ thể (vd {@code "flame_dragon"} → {@code flame_dragon.png},
 * {@code "npc_model"} → {@code npc/tanjiro.png}, còn lại → {@code water_dragon.png}).
 */
public class GeckoVisualModel extends GeoModel<GeckoVisualEntity> {

    /** Đường dẫn geo per-variant. */
    @Override
    public ResourceLocation getModelResource(GeckoVisualEntity animatable) {
        String variant = animatable.getVariant();
        // Prefix "zenitsu_<style>" trả về luôn model Zenitsu (cùng 1 mesh,
        // khác texture).
        if (variant.startsWith("zenitsu_")) {
            return new ResourceLocation("kimetsucraft", "geo/zenitsu_dragon.geo.json");
        }
        String geo = switch (variant) {
            case "flame_dragon" -> "geo/flame_dragon.geo.json";
            case "npc_model"    -> "geo/npc_model.geo.json";
            // Mọi variant khác dùng water_dragon.
            default -> "geo/water_dragon.geo.json";
        };
        return new ResourceLocation("kimetsucraft", geo);
    }

    /** Texture per-variant. */
    @Override
    public ResourceLocation getTextureResource(GeckoVisualEntity animatable) {
        String variant = animatable.getVariant();
        // Mapping cho Zenitsu styles: variant "zenitsu_<style>" → texture
        // textures/entity/zenitsu_dragon/<style>.png.
        if (variant.startsWith("zenitsu_")) {
            String style = variant.substring("zenitsu_".length());
            return new ResourceLocation("kimetsucraft",
                    "textures/entity/zenitsu_dragon/" + style + ".png");
        }
        String texture = switch (variant) {
            case "flame_dragon" -> "textures/entity/flame_dragon.png";
            case "npc_model"    -> "textures/entity/npc/tanjiro.png";
            default -> "textures/entity/water_dragon.png";
        };
        return new ResourceLocation("kimetsucraft", texture);
    }

    /** Animation file per-variant. */
    @Override
    public ResourceLocation getAnimationResource(GeckoVisualEntity animatable) {
        String variant = animatable.getVariant();
        String animName = animatable.getAnimationName();

        // NPC model: nếu có animationName thì dùng GeckoAnimationRegistry để
        // resolve path theo category. Nếu miss → fallback
        // "animations/npc/slayer_npc.animation.json".
        if ("npc_model".equals(variant) && animName != null && !animName.isEmpty()) {
            GeckoAnimationRegistry.AnimationFile file =
                    GeckoAnimationRegistry.findAnimationFile(animName);
            if (file != null) {
                String path = switch (file.category) {
                    case "water" -> "animations/npc/water/" + file.id + ".animation.json";
                    case "flame" -> "animations/npc/flame/" + file.id + ".animation.json";
                    case "npc"   -> "animations/npc/" + file.id + ".animation.json";
                    default      -> "animations/npc/slayer_npc.animation.json";
                };
                return new ResourceLocation("kimetsucraft", path);
            }
            return new ResourceLocation("kimetsucraft", "animations/npc/slayer_npc.animation.json");
        }

        // Zenitsu variants share a single animation file across all styles.
        if (variant.startsWith("zenitsu_")) {
            return new ResourceLocation("kimetsucraft", "animations/zenitsu_dragon.animation.json");
        }
        if ("flame_dragon".equals(variant)) {
            return new ResourceLocation("kimetsucraft", "animations/flame_dragon.animation.json");
        }
        // All other variants share the water dragon animations.
        return new ResourceLocation("kimetsucraft", "animations/water_dragon.animation.json");
    }
}
