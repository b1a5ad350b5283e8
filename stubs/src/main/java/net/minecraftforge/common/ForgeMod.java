// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

// Forge's own content: the attributes it adds to living entities / players.
public class ForgeMod {
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.of("minecraft", "attribute");

    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION =
            attribute("step_height_addition", new RangedAttribute("forge.step_height", 0.0D, -512.0D, 512.0D));
    public static final RegistryObject<Attribute> ENTITY_REACH =
            attribute("entity_reach", new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    private static RegistryObject<Attribute> attribute(String name, Attribute attribute) {
        ResourceLocation id = new ResourceLocation("forge", name);
        // Registers the attribute at once when this class loads, unlike Forge, which registers its
        // attributes through a deferred register during registry events.
        ATTRIBUTES.register(id, attribute);
        return RegistryObject.create(id, ATTRIBUTES);
    }

    private ForgeMod() {
    }
}
