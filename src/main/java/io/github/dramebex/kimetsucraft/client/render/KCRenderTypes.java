package io.github.dramebex.kimetsucraft.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Render type cho entity hỗ trợ "flat shading" — không brightness tier, không
 * shadow theo hướng pháp tuyến — chỉ giữ texture × overlay × lightmap.
 *
 * <p>Thiết lập vanilla {@link RenderType#m_173215_(String, VertexFormat,
 * com.mojang.blaze3d.vertex.VertexFormat.Mode, int, boolean, boolean,
 * RenderType.CompositeState)} + shader tuỳ chỉnh
 * {@code kimetsucraft:rendertype_entity_flat}, đăng ký qua
 * {@link RegisterShadersEvent} trên bus MOD (chỉ DIST CLIENT).</p>
 */
@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KCRenderTypes extends RenderType {

    // Kế thừa RenderType chỉ để truy cập factory + state shard protected.
    private static final ResourceLocation FLAT_SHADER_ID =
            new ResourceLocation("kimetsucraft", "rendertype_entity_flat");

    @Nullable
    private static ShaderInstance flatShader;

    // Cache một RenderType cho mỗi texture.
    private static final Function<ResourceLocation, RenderType> ENTITY_FLAT =
            Util.m_143827_(texture -> m_173215_(
                    "kimetsucraft_entity_flat",
                    DefaultVertexFormat.f_85812_,
                    VertexFormat.Mode.QUADS,
                    256,
                    true, false,
                    RenderType.CompositeState.m_110628_()
                            .m_173292_(new RenderStateShard.ShaderStateShard(KCRenderTypes::flatShader))
                            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                            .m_110685_(f_110134_)
                            .m_110661_(f_110110_)
                            .m_110671_(f_110152_)
                            .m_110677_(f_110154_)
                            .m_110691_(true)));

    private KCRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                          boolean affectsCrumbling, boolean sortOnUpload,
                          Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
        throw new UnsupportedOperationException("Holder class, never instantiated");
    }

    /** Quad entity dùng shader phẳng, có lightmap + overlay. */
    public static RenderType entityFlat(ResourceLocation texture) {
        return ENTITY_FLAT.apply(texture);
    }

    /** {@code true} khi {@link RegisterShadersEvent} đã load shader thành công. */
    public static boolean isFlatShaderAvailable() {
        return flatShader != null;
    }

    @Nullable
    private static ShaderInstance flatShader() {
        return flatShader;
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        ResourceProvider provider = event.getResourceProvider();
        event.registerShader(
                new ShaderInstance(provider, FLAT_SHADER_ID, DefaultVertexFormat.f_85812_),
                shader -> flatShader = shader);
    }
}
