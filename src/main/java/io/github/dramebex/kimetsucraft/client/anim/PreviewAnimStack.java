/*
 * Drives one animation layer on a preview player through PlayerAnimClient's reflective helpers.
 * The layer is created and added to the player's animation stack on first play, each later play
 * swaps the animation on that layer, and tick advances the whole stack.
 */
package io.github.dramebex.kimetsucraft.client.anim;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** A single-layer PlayerAnimStack animator for the on-screen preview entity. */
public final class PreviewAnimStack {
    /**
     * Fixed priority under which the single layer is added to the preview player's stack.
     */
    private static final int LAYER_PRIORITY = 1000;

    private final AbstractClientPlayer preview;
    private Object layer;
    /**
     * Id of the last animation started; play passes it to usesShortArc to choose the fade for the
     * next transition.
     */
    private ResourceLocation current;

    public PreviewAnimStack(AbstractClientPlayer preview) { this.preview = preview; }

    /**
     * Returns without change whenever the layer, the asset or the player object cannot be
     * obtained. It uses a fade of fadeTicks when replaceAnimationWithFade succeeds and otherwise
     * sets the animation directly, and current changes only after one of the two has run.
     */
    public void play(ResourceLocation animId, int fadeTicks) {
        Object animationLayer = layer();
        if (animationLayer == null) return;
        Object asset = PlayerAnimClient.findAnimation(animId);
        if (asset == null) return;
        Object animation = PlayerAnimClient.createAnimationPlayer(asset, false);
        if (animation == null) return;
        animation = PlayerAnimClient.withSpeedModifier(animation, PlayerAnimClient.playbackSpeedFor(animId));
        if (!PlayerAnimClient.replaceAnimationWithFade(animationLayer, fadeTicks, animation, true,
                PlayerAnimClient.usesShortArc(current))) {
            PlayerAnimClient.invokeCompatible(animationLayer, "setAnimation", animation);
        }
        current = animId;
    }

    public void tick() {
        Object stack = PlayerAnimClient.getPlayerAnimStack(preview);
        if (stack != null) PlayerAnimClient.invoke(stack, "tick", new Class<?>[0]);
    }

    /**
     * Caches the layer after the first success. While the stack or the layer is unavailable it
     * returns null and retries on the next call.
     */
    private Object layer() {
        if (layer != null) return layer;
        Object stack = PlayerAnimClient.getPlayerAnimStack(preview);
        if (stack == null) return null;
        layer = PlayerAnimClient.createLayer();
        if (layer != null) PlayerAnimClient.invokeCompatible(stack, "addAnimLayer", LAYER_PRIORITY, layer);
        return layer;
    }
}
