// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The advancements the server knows (the host adds them from the data files). */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); } // getAdvancement

    /** Stand-in: registers one advancement. */
    public void add(Advancement advancement) { advancements.put(advancement.getId(), advancement); }

    /** Stand-in: reads every data/<namespace>/advancements/<path>.json as the advancement <namespace>:<path>. */
    public void loadStandIn(ResourceManager data) {
        for (Map.Entry<ResourceLocation, Resource> e : data.m_214159_("advancements", l -> l.m_135815_().endsWith(".json")).entrySet()) {
            String path = e.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(e.getKey().m_135827_(),
                    path.substring("advancements/".length(), path.length() - ".json".length()));
            try (Reader reader = e.getValue().m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                add(Advancement.fromJson(id, json));
            } catch (Exception ex) {
                System.out.println("[host] advancement " + id + " not loaded: " + ex);
            }
        }
    }
}
