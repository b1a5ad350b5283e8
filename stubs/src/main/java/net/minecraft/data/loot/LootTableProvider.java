// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Data generation of loot tables: runs each sub provider and collects its tables. */
public class LootTableProvider implements DataProvider {
    protected final PackOutput output;
    private final Set<ResourceLocation> requiredTables;
    private final List<SubProviderEntry> subProviders;

    public LootTableProvider(PackOutput output, Set<ResourceLocation> requiredTables, List<SubProviderEntry> subProviders) {
        this.output = output;
        this.requiredTables = requiredTables;
        this.subProviders = List.copyOf(subProviders);
    }

    /** Runs the sub providers and answers every table by id. */
    @Override
    public Map<ResourceLocation, LootTable.Builder> run() {
        // Writes no files and neither builds nor checks the tables, unlike Minecraft, whose
        // provider builds each one, validates it and saves it as JSON under the pack output;
        // paramSet is never read here.
        Map<ResourceLocation, LootTable.Builder> out = new LinkedHashMap<>();
        for (SubProviderEntry e : subProviders) {
            e.provider().get().generate((id, table) -> {
                if (out.put(id, table) != null) throw new IllegalStateException("Duplicate loot table " + id);
            });
        }
        for (ResourceLocation id : requiredTables) {
            if (!out.containsKey(id)) throw new IllegalStateException("Missing loot table " + id);
        }
        return out;
    }

    public record SubProviderEntry(Supplier<LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
