// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A shader program by name; nothing is compiled. */
public class ShaderInstance implements AutoCloseable {
    private final String name;

    /**
     * Provider and format are ignored; Minecraft reads the shader files through the provider here.
     */
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = String.valueOf(name);
    }

    @Override
    public void close() {}
}
