// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.client.model.generators;

// One model choice of a block state variant.
public final class ConfiguredModel {
    public final ModelFile model;

    public ConfiguredModel(ModelFile model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "model " + model.getLocation();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ModelFile model;

        public Builder modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public ConfiguredModel[] build() {
            return new ConfiguredModel[] { new ConfiguredModel(model) };
        }
    }
}
