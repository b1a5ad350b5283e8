// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;

// A spawn egg whose entity type is looked up late (the type is registered after the item is built).
public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Item.Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
    }

    @Override
    protected EntityType<?> getDefaultType() {
        return typeSupplier.get();
    }

    // The dispenser behaviour for this egg (no dispensers run here: leaves the stack as it is).
    protected DispenseItemBehavior createDispenseBehavior() {
        return (source, stack) -> stack;
    }
}
