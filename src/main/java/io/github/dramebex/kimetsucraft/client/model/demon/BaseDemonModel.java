/*
 * Picks the geo model, texture and animation file for a demon entity. Model, texture and downed
 * animation come from three parallel arrays indexed by the entity's variant. An animation name
 * comes from ClientNpcAnimCache, or from the entity itself when the cache is empty for it and not
 * tracking it. That name is then mapped through GeckoAnimationRegistry to a category folder, and
 * anything unresolved falls back to BASE_ANIMATION.
 */
package io.github.dramebex.kimetsucraft.client.model.demon;

import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.client.render.CrossfadeGeoModel;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import net.minecraft.resources.ResourceLocation;

public class BaseDemonModel extends CrossfadeGeoModel<BaseDemonEntity> {

    private static final ResourceLocation BASE_ANIMATION = new ResourceLocation("kimetsucraft", "animations/demon/demon_npc.animation.json");
    private static final ResourceLocation[] VARIANT_DOWNED_ANIMATIONS = new ResourceLocation[] {
            new ResourceLocation("kimetsucraft", "animations/demon/demon_down_1.animation.json"),
            new ResourceLocation("kimetsucraft", "animations/demon/demon_down_2.animation.json"),
            new ResourceLocation("kimetsucraft", "animations/demon/demon_down_3.animation.json")
    };

    private static final ResourceLocation[] VARIANT_MODELS = new ResourceLocation[] {
            new ResourceLocation("kimetsucraft", "geo/demon_model_1.geo.json"),
            new ResourceLocation("kimetsucraft", "geo/demon_model_2.geo.json"),
            new ResourceLocation("kimetsucraft", "geo/demon_model_3.geo.json")
    };

    private static final ResourceLocation[] VARIANT_TEXTURES = new ResourceLocation[] {
            new ResourceLocation("kimetsucraft", "textures/entity/demon/demon_1.png"),
            new ResourceLocation("kimetsucraft", "textures/entity/demon/demon_2.png"),
            new ResourceLocation("kimetsucraft", "textures/entity/demon/demon_3.png")
    };

    @Override
    public ResourceLocation getModelResource(BaseDemonEntity animatable) {
        int variant = animatable.getVariant();
        // A variant outside 0–2, for example -1 or 3, fails this check. It gets the second entry
        // instead of throwing an index error.
        if (variant >= 0 && variant < VARIANT_MODELS.length) {
            return VARIANT_MODELS[variant];
        }
        return VARIANT_MODELS[1];
    }

    @Override
    public ResourceLocation getTextureResource(BaseDemonEntity animatable) {
        int variant = animatable.getVariant();
        if (variant >= 0 && variant < VARIANT_TEXTURES.length) {
            return VARIANT_TEXTURES[variant];
        }
        return VARIANT_TEXTURES[1];
    }

    @Override
    public ResourceLocation getAnimationResource(BaseDemonEntity animatable) {
        // The downed state takes priority over any cached or current animation name.
        if (animatable.isDowned()) {
            return getDownedAnimationResource(animatable.getVariant());
        }

        String currentAnim = ClientNpcAnimCache.getAnimation(animatable.m_19879_());
        // The entity's own name is consulted only when the cache has no non-empty entry for
        // m_19879_ and is not tracking it. A tracked entity with an empty entry skips straight to
        // BASE_ANIMATION.
        if ((currentAnim == null || currentAnim.isEmpty()) && !ClientNpcAnimCache.isTracking(animatable.m_19879_())) {
            currentAnim = animatable.getCurrentAnimationName();
        }

        if (currentAnim != null && !currentAnim.isEmpty()) {
            GeckoAnimationRegistry.AnimationFile animFile = GeckoAnimationRegistry.findAnimationFile(currentAnim);
            if (animFile != null) {
                // The category picks the folder. For example, category "flame" with id X gives
                // animations/npc/flame/X.animation.json. Categories not listed here, such as
                // "thunder", yield null and end at BASE_ANIMATION.
                String path = switch (animFile.category) {
                    case "demon" -> "animations/demon/" + animFile.id + ".animation.json";
                    case "npc" -> "animations/npc/" + animFile.id + ".animation.json";
                    case "flame" -> "animations/npc/flame/" + animFile.id + ".animation.json";
                    case "water" -> "animations/npc/water/" + animFile.id + ".animation.json";
                    default -> null;
                };
                if (path != null) {
                    return new ResourceLocation("kimetsucraft", path);
                }
            }
        }

        return BASE_ANIMATION;
    }

    private ResourceLocation getDownedAnimationResource(int variant) {
        if (variant >= 0 && variant < VARIANT_DOWNED_ANIMATIONS.length) {
            return VARIANT_DOWNED_ANIMATIONS[variant];
        }
        return VARIANT_DOWNED_ANIMATIONS[1];
    }
}
