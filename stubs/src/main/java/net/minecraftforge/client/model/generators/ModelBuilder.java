// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// A generated model: parent, textures and render type (kept in memory; data generation does not run here).
public class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    protected ResourceLocation parent;
    protected final Map<String, ResourceLocation> textures = new LinkedHashMap<>();
    protected String renderType;

    protected ModelBuilder(ResourceLocation location) {
        super(location);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T parent(ModelFile parent) {
        this.parent = parent.getLocation();
        return self();
    }

    /**
     * Forge checks through the existing-file helper that the texture exists and throws if not;
     * this stub stores it unchecked.
     */
    public T texture(String key, ResourceLocation texture) {
        textures.put(key, texture);
        return self();
    }

    public T renderType(String renderType) {
        this.renderType = renderType;
        return self();
    }

    @Override
    public String toString() {
        return "parent " + parent + " textures " + textures + (renderType == null ? "" : " render type " + renderType);
    }

    public static class BlockModelBuilder extends ModelBuilder<BlockModelBuilder> {
        public BlockModelBuilder(ResourceLocation location) {
            super(location);
        }
    }

    public static class ItemModelBuilder extends ModelBuilder<ItemModelBuilder> {
        public ItemModelBuilder(ResourceLocation location) {
            super(location);
        }
    }
}
