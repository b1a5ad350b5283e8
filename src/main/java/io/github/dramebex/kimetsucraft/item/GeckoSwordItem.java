/*
 * Adds a nichirin sword that GeckoLib can draw: initializeClient hands Forge a client extension
 * whose custom renderer is a GeckoSwordRenderer built around this item, and the per-item instance
 * cache holds GeckoLib's animation state for it.
 */
package io.github.dramebex.kimetsucraft.item;

import io.github.dramebex.kimetsucraft.client.render.item.GeckoSwordRenderer;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GeckoSwordItem extends NichirinSwordItem implements GeoItem {

    /**
     * Created once per item object when the item is constructed; getAnimatableInstanceCache
     * returns this same instance on every call.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Stored unchanged by the constructor and read in this class only by getItemName.
     */
    private final String itemName;

    public GeckoSwordItem(String itemName, Tier tier, int attackDamage, float attackSpeed, Item.Properties props) {
        super(tier, attackDamage, attackSpeed, props);
        this.itemName = itemName;
    }

    public String getItemName() { return itemName; }

    @Override
    public void initializeClient(@Nonnull Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private GeckoSwordRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request rather than in initializeClient, then reused by this
                // extension object for every later call.
                if (renderer == null) {
                    renderer = new GeckoSwordRenderer(GeckoSwordItem.this);
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
