// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

/** An item made of a tier; its durability comes from the tier. */
public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }
}
