/*
 * Resolves model, texture and animation locations for slayer NPCs from the entity's NpcProfile. It
 * falls back to fixed defaults when the profile or the needed field is null. For the animation, it
 * first tries a name from ClientNpcAnimCache, or from the entity when the cache is empty and not
 * tracking it. That name is mapped by GeckoAnimationRegistry category to a folder, and the
 * profile's animation is used only when that fails.
 */
package io.github.dramebex.kimetsucraft.client.render;

import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfile;
import io.github.dramebex.kimetsucraft.util.GeckoAnimationRegistry;

import net.minecraft.resources.ResourceLocation;

public class DemonSlayerNpcModel extends CrossfadeGeoModel<DemonSlayerNpcEntity> {

    /** 舊 model，作 fallback。 */
    private static final ResourceLocation DEFAULT_MODEL =
            new ResourceLocation("kimetsucraft", "geo/npc_model_old.geo.json");
    private static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("kimetsucraft", "textures/entity/npc/tanjiro.png");
    private static final ResourceLocation DEFAULT_ANIMATION =
            new ResourceLocation("kimetsucraft", "animations/npc/slayer_npc.animation.json");

    @Override
    public ResourceLocation getModelResource(DemonSlayerNpcEntity animatable) {
        NpcProfile p = animatable.getProfile();
        // The profile and its modelLocation may each be null, and either case yields
        // DEFAULT_MODEL.
        return (p != null && p.modelLocation() != null) ? p.modelLocation() : DEFAULT_MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DemonSlayerNpcEntity animatable) {
        NpcProfile p = animatable.getProfile();
        return (p != null && p.textureLocation() != null) ? p.textureLocation() : DEFAULT_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DemonSlayerNpcEntity animatable) {
        String currentAnim = ClientNpcAnimCache.getAnimation(animatable.m_19879_());
        // The entity's own name is used only for untracked ids. A tracked id with an empty entry
        // goes straight to the profile fallback.
        if ((currentAnim == null || currentAnim.isEmpty()) && !ClientNpcAnimCache.isTracking(animatable.m_19879_())) {
            currentAnim = animatable.getCurrentAnimationName();
        }
        if (currentAnim != null && !currentAnim.isEmpty()) {
            GeckoAnimationRegistry.AnimationFile animFile =
                    GeckoAnimationRegistry.findAnimationFile(currentAnim);
            if (animFile != null) {
                // Five categories are mapped. For example, "thunder" with id Y gives
                // animations/npc/thunder/Y.animation.json. Any other category gives null and drops
                // to the profile lookup below.
                String path = switch (animFile.category) {
                    case "water"   -> "animations/npc/water/"   + animFile.id + ".animation.json";
                    case "flame"   -> "animations/npc/flame/"   + animFile.id + ".animation.json";
                    case "thunder" -> "animations/npc/thunder/" + animFile.id + ".animation.json";
                    case "demon"   -> "animations/demon/"       + animFile.id + ".animation.json";
                    case "npc"     -> "animations/npc/"         + animFile.id + ".animation.json";
                    default        -> null;
                };
                if (path != null) return new ResourceLocation("kimetsucraft", path);
            }
        }
        // Reached when no name resolves. A profile animation location overrides DEFAULT_ANIMATION.
        NpcProfile profile = animatable.getProfile();
        return (profile != null && profile.animationLocation() != null)
                ? profile.animationLocation() : DEFAULT_ANIMATION;
    }
}
