// Stand-in for PlayerAnimator (not served by a registry here).
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Animations by id; none are loaded from files here, so lookups find only registered ones. */
public class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    public static KeyframeAnimation getAnimation(ResourceLocation id) { return ANIMATIONS.get(id); }

    public static void registerAnimation(ResourceLocation id, KeyframeAnimation animation) { ANIMATIONS.put(id, animation); }
}
