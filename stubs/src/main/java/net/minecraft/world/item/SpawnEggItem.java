// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Spawns its entity type (or the one named in EntityTag.id) where it is used. */
public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    // getColor
    public int m_43211_(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    /** Forge: the type spawned when the stack names none. */
    protected EntityType<?> getDefaultType() {
        return defaultType;
    }

    // getType: EntityTag.id of the stack's tag if it names a known type, else the default type
    public EntityType<?> m_43228_(CompoundTag tag) {
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            CompoundTag entityTag = tag.m_128469_("EntityTag");
            if (entityTag.m_128425_("id", 8)) {
                ResourceLocation id = ResourceLocation.m_135820_(entityTag.m_128461_("id"));
                EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
                if (type != null) return type;
            }
        }
        return getDefaultType();
    }

    // useOn: spawn the entity on the clicked face
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.face() == null ? context.m_8083_() : context.m_8083_().m_121945_(context.face());
        EntityType<?> type = m_43228_(stack.m_41783_());
        if (type.m_20592_(server, stack, context.m_43723_(), pos, MobSpawnType.SPAWN_EGG, true, false) != null) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
