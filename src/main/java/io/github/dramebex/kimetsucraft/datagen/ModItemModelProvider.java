/*
 * Hooks item model generation for the kimetsucraft namespace into Forge's ItemModelProvider, and
 * registerModels adds no models.
 */
package io.github.dramebex.kimetsucraft.datagen;

import net.minecraft.data.PackOutput;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "kimetsucraft", existingFileHelper);
    }

    @Override
    protected void registerModels() {
    }
}
