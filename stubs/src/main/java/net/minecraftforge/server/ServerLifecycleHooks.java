// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.server;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

// The running server; the host sets it when the server starts and clears it when it stops.
public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }

    /**
     * Forge's part of the server start, once the server configs are loaded: reads each
     * data/<namespace>/forge/biome_modifier/<name>.json (decoded by the codec its "type" names) and applies them
     * to every biome of the server's levels.
     */
    public static void runModifiers(MinecraftServer server, ResourceManager data) {
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Resource> e : data.m_214159_("forge/biome_modifier", l -> l.m_135815_().endsWith(".json")).entrySet()) {
            try (Reader reader = e.getValue().m_215508_()) {
                Map<?, ?> json = new Gson().fromJson(reader, Map.class);
                Codec<? extends BiomeModifier> codec = ForgeRegistry.of(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS)
                        .getValue(new ResourceLocation(String.valueOf(json.get("type"))));
                if (codec == null) throw new IllegalArgumentException("no biome modifier type " + json.get("type"));
                modifiers.add(codec.decode(json));
            } catch (Exception ex) {
                System.out.println("[host] biome modifier " + e.getKey() + " not loaded: " + ex);
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
            for (ResourceLocation name : List.copyOf(biomes.keySet())) {
                Holder.Reference<Biome> biome = biomes.m_246971_(ResourceKey.m_135785_(Registries.f_256952_, name));
                biome.value().modifiableBiomeInfo().applyBiomeModifiers(biome, modifiers);
            }
        }
    }
}
