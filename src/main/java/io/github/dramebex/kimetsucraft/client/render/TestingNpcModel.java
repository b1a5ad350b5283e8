/*
 * Supplies the GeckoLib model, texture and animation locations for a testing NPC. Each location
 * comes from the entity's NpcProfile when the profile and that field are non-null, and otherwise
 * from a fixed default. The animation is chosen first by name: from the client animation cache
 * keyed by the entity's m_19879_ value, else from the entity's own current animation name. That
 * name is then looked up in the registry, whose category selects a folder path, before the profile
 * and default fallbacks apply.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.entity.npc.testing.TestingNpcEntity;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib Model for the Testing NPC.
 * Reads profile dynamic paths from the Entity, falling back to the defaults if null.
 * Supports dynamic animation switching via GeckoAnimationRegistry.
 */
public class TestingNpcModel extends CrossfadeGeoModel<TestingNpcEntity> {

    private static final ResourceLocation DEFAULT_MODEL = new ResourceLocation("kimetsucraft", "geo/npc_model_old.geo.json");
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("kimetsucraft", "textures/entity/npc/tanjiro.png");
    private static final ResourceLocation DEFAULT_ANIMATION = new ResourceLocation("kimetsucraft", "animations/npc/slayer_npc.animation.json");

    @Override
    public ResourceLocation getModelResource(TestingNpcEntity animatable) {
        NpcProfile profile = animatable.getProfile();
        // A profile whose modelLocation is null still gets the default, so a profile may set only
        // some of its three paths.
        if (profile != null && profile.modelLocation() != null) {
            return profile.modelLocation();
        }
        return DEFAULT_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TestingNpcEntity animatable) {
        NpcProfile profile = animatable.getProfile();
        if (profile != null && profile.textureLocation() != null) {
            return profile.textureLocation();
        }
        return DEFAULT_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TestingNpcEntity animatable) {
        // Prefer the client-side animation cache.
        String currentAnim = ClientNpcAnimCache.getAnimation(animatable.m_19879_());
        // The entity getter is used only when the cache gives no name and is not tracking this id.
        // A tracked entity with an empty name skips it and, finding no name, ends at the profile
        // or default animation.
        if ((currentAnim == null || currentAnim.isEmpty()) && !ClientNpcAnimCache.isTracking(animatable.m_19879_())) {
            // Only when the cache isn't tracking this entity, fall back to the entity getter.
            currentAnim = animatable.getCurrentAnimationName();
        }

        if (currentAnim != null && !currentAnim.isEmpty()) {
            GeckoAnimationRegistry.AnimationFile animFile =
                    GeckoAnimationRegistry.findAnimationFile(currentAnim);
            if (animFile != null) {
                // Only these four categories map to a folder. Any other category, or a name the
                // registry doesn't find, falls through to the profile or default animation. For
                // example, category "water" with id "x" becomes
                // animations/npc/water/x.animation.json.
                String path = switch (animFile.category) {
                    case "flame" -> "animations/npc/flame/" + animFile.id + ".animation.json";
                    case "thunder" -> "animations/npc/thunder/" + animFile.id + ".animation.json";
                    case "npc" -> "animations/npc/" + animFile.id + ".animation.json";
                    case "water" -> "animations/npc/water/" + animFile.id + ".animation.json";
                    default -> null;
                };
                if (path != null) {
                    return new ResourceLocation("kimetsucraft", path);
                }
            }
        }

        NpcProfile profile = animatable.getProfile();
        if (profile != null && profile.animationLocation() != null) {
            return profile.animationLocation();
        }
        return DEFAULT_ANIMATION;
    }
}
