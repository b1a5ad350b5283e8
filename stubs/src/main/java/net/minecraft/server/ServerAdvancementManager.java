// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The advancements the server knows (the host adds them from the data files). */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); } // getAdvancement

    /** Stand-in: registers one advancement. */
    public void add(Advancement advancement) { advancements.put(advancement.m_138327_(), advancement); }
}
