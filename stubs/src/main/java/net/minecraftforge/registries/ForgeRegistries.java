// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.world.BiomeModifier;

/**
 * This stub defines only these eight registries, while Forge's ForgeRegistries has more, such as
 * FLUIDS and MOB_EFFECTS.
 */
public class ForgeRegistries {
    // Created in this order: RegisterEvent fires blocks before items.
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of("minecraft", "block");
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of("minecraft", "item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of("minecraft", "entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.of("minecraft", "block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = ForgeRegistry.of("minecraft", "menu");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of("minecraft", "sound_event");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = ForgeRegistry.of("minecraft", "enchantment");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.of("minecraft", "particle_type");

    private ForgeRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(new ResourceLocation("forge", "biome_modifier_serializers"));

        private Keys() {
        }
    }
}
