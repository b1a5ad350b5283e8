// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

// A model referenced by location.
public abstract class ModelFile {
    protected ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    /**
     * No existence check here, unlike Forge, which asserts the model exists first.
     */
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(String location) {
            this(new ResourceLocation(location));
        }

        public UncheckedModelFile(ResourceLocation location) {
            super(location);
        }
    }
}
