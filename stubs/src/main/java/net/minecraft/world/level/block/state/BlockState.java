// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with one value for each of its properties. Canonical: one instance per block and values. */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    // getBlock
    public Block m_60734_() {
        return owner;
    }

    // hasProperty
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(v);
    }

    // setValue
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (old.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.getStateDefinition().stateFor(next);
    }

    // is(Block)
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    // is(TagKey)
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isInTag(tag);
    }

    // isAir
    public boolean m_60795_() {
        return owner.isAirBlock();
    }

    // getFluidState
    public FluidState m_60819_() {
        return owner.m_5888_(this);
    }

    // getShape(ctx)
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.m_5940_(this, level, pos, ctx);
    }

    // getCollisionShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5909_(this, level, pos, CollisionContext.empty());
    }

    // getCollisionShape(level, pos, context) (the mod calls it by this name only)
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return owner.m_5909_(this, level, pos, ctx);
    }

    // isFaceSturdy: the collision shape covers the whole face
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // The face argument is ignored: every face counts as sturdy exactly when the whole
        // collision shape is a full block, whereas Minecraft tests the support shape of the given
        // face.
        return m_60812_(level, pos).isFullBlock();
    }

    public int getLightEmission() {
        return owner.lightEmission(this);
    }

    // canBeReplaced
    public boolean m_247087_() {
        return owner.isReplaceableBlock();
    }

    // isSolid
    public boolean m_280555_() {
        // Minecraft works this out from the size of the state's collision shape; here any non-air
        // block that has collision and is not replaceable counts, whatever its shape.
        return !m_60795_() && owner.hasCollisionBlock() && !owner.isReplaceableBlock();
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(Property property, Comparable value) {
        return property.getName(value);
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return "Block{" + owner.registryName() + "}";
        StringBuilder sb = new StringBuilder("Block{" + owner.registryName() + "}[");
        boolean first = true;
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
        }
        return sb.append(']').toString();
    }
}
