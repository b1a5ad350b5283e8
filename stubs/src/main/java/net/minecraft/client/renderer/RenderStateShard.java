// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** Named render state pieces; nothing is set up with them. */
public abstract class RenderStateShard {
    private final String name;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        // setupState and clearState are ignored and never run here; Minecraft keeps them and runs
        // them around each draw that uses this state.
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(String name) { super(name, () -> {}, () -> {}); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        /**
         * blur and mipmap are dropped here; Minecraft binds the texture with them.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture[" + texture + "]"); }
    }

    public static class BooleanStateShard extends RenderStateShard {
        public BooleanStateShard(String name, boolean enabled) { super(name + "[" + enabled + "]", () -> {}, () -> {}); }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", cull); }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", lightmap); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", overlay); }
    }

    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> {}, () -> {}); // NO_TRANSPARENCY
    protected static final CullStateShard f_110110_ = new CullStateShard(false); // NO_CULL
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true); // LIGHTMAP
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true); // OVERLAY
}
