// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.tags.TagKey;

/** The providers of a data run; run() runs each in the order added and prints what it made. */
public class DataGenerator {
    private final PackOutput output = new PackOutput();
    private final List<DataProvider> providers = new ArrayList<>();

    public PackOutput getPackOutput() {
        return output;
    }

    /** addProvider(run, provider): added only when run is true. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Prints per provider how many entries it made and the first few (id = content); answers them by provider class. */
    public Map<Class<?>, Map<?, ?>> run() {
        Map<Class<?>, Map<?, ?>> all = new LinkedHashMap<>();
        for (DataProvider provider : providers) {
            Map<?, ?> made = provider.run();
            all.put(provider.getClass(), made);
            System.out.println("[data] " + provider.getClass().getSimpleName() + ": " + made.size() + " generated");
            made.entrySet().stream().limit(3).forEach(e -> System.out.println("[data]   "
                    + (e.getKey() instanceof TagKey<?> tag ? tag.location() : e.getKey()) + " = "
                    + (e.getValue() instanceof FinishedRecipe recipe ? recipe.describe() : e.getValue())));
        }
        return all;
    }
}
