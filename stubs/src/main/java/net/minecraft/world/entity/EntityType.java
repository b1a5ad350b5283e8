// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

/** An entity kind: factory, category, size; known by its id ("ns:path") once built. */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new ConcurrentHashMap<>();

    public static final EntityType<Zombie> f_20501_ = // ZOMBIE
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6f, 1.95f).m_20712_("minecraft:zombie");
    public static final EntityType<Player> PLAYER = // PLAYER (players are built by the host, not by this factory)
            Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6f, 1.8f).m_20712_("minecraft:player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune,
                      boolean canSerialize, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.canSerialize = canSerialize;
        this.id = id;
        // Building a type adds it to this static id map; Minecraft's build only makes the type,
        // and lookups go through the entity type registry.
        if (id != null) BY_ID.put(id, this);
    }

    public T m_20615_(Level level) { return factory.create(this, level); }
    public MobCategory m_20674_() { return category; } // getCategory
    public EntityDimensions getDimensions() { return dimensions; }
    public String getDescriptionId() {
        if (id == null) return "entity.unknown";
        return "entity." + id.replace(':', '.');
    }
    public Component m_20676_() { return Component.m_237115_(getDescriptionId()); } // getDescription
    public String m_147048_() { // toShortString
        return id == null ? "unknown" : id.substring(id.indexOf(':') + 1);
    }
    /** The "ns:path" this type was built with (host and NBT lookups). */
    public String getIdStandIn() { return id; }

    /** spawn: create, place at pos (centre of block, y raised by one when asked), finalize (after Forge's
     *  MobSpawnEvent.FinalizeSpawn) and add to the level. */
    public T m_20592_(ServerLevel level, ItemStack stack, Player player, BlockPos pos, MobSpawnType reason,
                      boolean alignPosition, boolean invertY) {
        T e = m_20615_(level);
        if (e == null) return null;
        // invertY is ignored and the raise is a flat 1.0; Minecraft also offsets y by the
        // collision shape below when asked, and applies the stack's custom name.
        double y = pos.m_123342_() + (alignPosition ? 1.0 : 0.0);
        e.m_7678_(pos.m_123341_() + 0.5, y, pos.m_123343_() + 0.5, level.m_213780_().m_188501_() * 360.0f, 0.0f);
        if (e instanceof Mob mob) {
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, mob.m_20185_(), mob.m_20186_(),
                    mob.m_20189_(), reason);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) return null;
            if (!event.isCanceled()) {
                mob.m_6518_(level, level.m_6436_(pos), reason, null,
                        stack != null && stack.m_41783_() != null && stack.m_41783_().m_128441_("EntityTag")
                                ? stack.m_41783_().m_128469_("EntityTag") : null);
            }
        }
        level.m_7967_(e);
        return e;
    }

    public static Optional<EntityType<?>> byString(String id) {
        return Optional.ofNullable(BY_ID.get(id.contains(":") ? id : "minecraft:" + id));
    }

    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) { // by(tag)
        return byString(tag.m_128461_("id"));
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) { // create(tag, level)
        return m_20637_(tag).map(t -> {
            Entity e = t.m_20615_(level);
            if (e != null) e.load(tag);
            return e;
        });
    }

    /** loadEntityRecursive: creates the entity from its tag and hands it to the visitor. */
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> visitor) {
        // Passengers in the tag are not loaded or attached, unlike Minecraft's
        // loadEntityRecursive.
        return create(tag, level).map(visitor).orElse(null);
    }

    @Override
    public String toString() { return "EntityType[" + id + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);
        private boolean fireImmune;
        private boolean serialize = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { // of
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; } // sized
        /**
         * Both this and updateInterval ignore their argument here; Minecraft stores them on the
         * type.
         */
        public Builder<T> m_20702_(int range) { return this; } // clientTrackingRange
        public Builder<T> m_20717_(int interval) { return this; } // updateInterval
        public Builder<T> m_20719_() { fireImmune = true; return this; } // fireImmune
        public Builder<T> m_20716_() { serialize = false; return this; } // noSave
        public EntityType<T> m_20712_(String id) { // build
            return new EntityType<>(factory, category, dimensions, fireImmune, serialize, id);
        }
    }
}
