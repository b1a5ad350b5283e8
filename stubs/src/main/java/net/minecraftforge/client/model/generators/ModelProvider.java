// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

// Makes models under "<folder>/" of the mod and keeps them by location.
public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    protected final PackOutput output;
    protected final String modid;
    protected final String folder;
    private final Function<ResourceLocation, T> factory;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();

    protected ModelProvider(PackOutput output, String modid, String folder, Function<ResourceLocation, T> factory, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.folder = folder;
        // The helper argument is dropped in this stub; Forge keeps it to check parents and
        // textures and to track generated models.
        this.factory = factory;
    }

    protected abstract void registerModels();

    /** Runs registerModels and answers the models by location. */
    @Override
    public Map<ResourceLocation, T> run() {
        registerModels();
        return generatedModels;
    }

    public T getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? new ResourceLocation(path) : new ResourceLocation(modid, path);
        if (!loc.m_135815_().contains("/")) loc = new ResourceLocation(loc.m_135827_(), folder + "/" + loc.m_135815_());
        return generatedModels.computeIfAbsent(loc, factory);
    }

    public ResourceLocation modLoc(String name) {
        return new ResourceLocation(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return new ResourceLocation(name);
    }

    public T withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(new ModelFile.UncheckedModelFile(parent));
    }

    public T singleTexture(String name, ResourceLocation parent, String textureKey, ResourceLocation texture) {
        return withExistingParent(name, parent).texture(textureKey, texture);
    }

    /**
     * Forge takes these parents from block/ always; here the provider's folder is used, so an item
     * provider points at item/cube_all.
     */
    public T cubeAll(String name, ResourceLocation texture) {
        return singleTexture(name, mcLoc(folder + "/cube_all"), "all", texture);
    }

    public T cross(String name, ResourceLocation cross) {
        return singleTexture(name, mcLoc(folder + "/cross"), "cross", cross);
    }

    public T fenceInventory(String name, ResourceLocation texture) {
        return singleTexture(name, mcLoc(folder + "/fence_inventory"), "texture", texture);
    }

    public T buttonInventory(String name, ResourceLocation texture) {
        return singleTexture(name, mcLoc(folder + "/button_inventory"), "texture", texture);
    }
}
