/*
 * Builds geo and texture locations for a sword item from the itemName fixed at construction. It
 * ignores the animatable passed in, and creates a new ResourceLocation on each call.
 */
package io.github.dramebex.kimetsucraft.client.model.item;

import io.github.dramebex.kimetsucraft.item.GeckoSwordItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * 武器 GeoModel，依 itemName 取得 geo 與材質路徑。
 */
public class GeckoSwordModel extends GeoModel<GeckoSwordItem> {

    private final String itemName;

    /**
     * itemName is used verbatim as the file stem. For example, "x" maps to geo/item/x.geo.json and
     * textures/item/x.png.
     */
    public GeckoSwordModel(String itemName) {
        this.itemName = itemName;
    }

    @Override
    public ResourceLocation getModelResource(GeckoSwordItem animatable) {
        return new ResourceLocation("kimetsucraft", "geo/item/" + itemName + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GeckoSwordItem animatable) {
        return new ResourceLocation("kimetsucraft", "textures/item/" + itemName + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(GeckoSwordItem animatable) {
        // 不使用 animation file
        return null;
    }
}
