// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** A named render type; its buffers draw nothing. */
public abstract class RenderType extends RenderStateShard {
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // The format, mode, buffer size and both flags are dropped here, so the type keeps only
        // its name.
        super(name, setupState, clearState);
    }

    private static final class Composite extends RenderType {
        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort) {
            super(name, format, mode, bufferSize, crumbling, sort, () -> {}, () -> {});
        }
    }

    private static RenderType named(String name, ResourceLocation tex) {
        return new Composite(name + "[" + tex + "]", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false);
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, // create
                                       boolean crumbling, boolean sort, CompositeState state) {
        // state is ignored here; Minecraft sets up its composite type from the shards that the
        // state holds.
        return new Composite(name, format, mode, bufferSize, crumbling, sort);
    }

    public static RenderType m_110463_() { return new Composite("cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false); } // cutout
    public static RenderType m_110473_(ResourceLocation tex) { return named("entity_translucent", tex); } // entityTranslucent
    public static RenderType m_110452_(ResourceLocation tex) { return named("entity_cutout_no_cull", tex); } // entityCutoutNoCull
    public static RenderType m_110470_(ResourceLocation tex) { return named("entity_translucent_cull", tex); } // entityTranslucentCull
    public static RenderType m_110488_(ResourceLocation tex) { return named("eyes", tex); } // eyes
    public static RenderType m_110500_(ResourceLocation tex) { return named("text", tex); } // text

    /** The state a composite render type is made of. */
    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); } // builder

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard s) { shards.add(s); return this; }

            public CompositeStateBuilder m_173290_(RenderStateShard.EmptyTextureStateShard s) { return add(s); } // setTextureState
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard s) { return add(s); } // setShaderState
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard s) { return add(s); } // setTransparencyState
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard s) { return add(s); } // setCullState
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard s) { return add(s); } // setLightmapState
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard s) { return add(s); } // setOverlayState
            /**
             * outline is ignored here; Minecraft uses it to decide whether the type gets an
             * outline variant.
             */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(new ArrayList<>(shards)); } // createCompositeState
        }
    }
}
