// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** Builds one recipe (plain data): result, inputs, unlock conditions, group; saved to a consumer. */
public abstract class RecipeBuilder {
    protected final String type;
    protected final RecipeCategory category;
    protected final Item result;
    protected final int count;
    protected final List<String> inputs = new ArrayList<>();
    protected final Map<String, InventoryChangeTrigger.TriggerInstance> criteria = new LinkedHashMap<>();
    protected String group;

    protected RecipeBuilder(String type, RecipeCategory category, ItemLike result, int count) {
        this.type = type;
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    // unlockedBy
    public RecipeBuilder m_126132_(String name, InventoryChangeTrigger.TriggerInstance trigger) {
        criteria.put(name, trigger);
        return this;
    }

    // group
    public RecipeBuilder m_126145_(String group) {
        this.group = group;
        return this;
    }

    // save(writer): id from the result's registry name
    public void m_176498_(Consumer<FinishedRecipe> writer) {
        ResourceLocation id = result == null ? null : ForgeRegistries.ITEMS.getKey(result);
        save(writer, id != null ? id : new ResourceLocation("minecraft", "unnamed"));
    }

    // save(writer, id)
    public void m_176500_(Consumer<FinishedRecipe> writer, String id) {
        save(writer, new ResourceLocation(id));
    }

    // save(writer, id)
    public void save(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        if (criteria.isEmpty()) throw new IllegalStateException("No way of obtaining recipe " + id);
        // In this stub the finished recipe carries only this text. Minecraft's finished recipe
        // holds the recipe JSON and its unlock advancement.
        String text = type + " " + category + " -> " + count + "x " + result + " from " + inputs
                + (group == null ? "" : " group " + group);
        writer.accept(new FinishedRecipe() {

            @Override
            public ResourceLocation getId() {
                return id;
            }

            @Override
            public String describe() {
                return text;
            }

            @Override
            public String toString() {
                return id + ": " + text;
            }
        });
    }
}
