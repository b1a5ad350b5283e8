package io.github.dramebex.kimetsucraft.item;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Spawn egg that injects a profile id into EntityTag.
 *
 * <ul>
 *   <li>profileId may be null: no profile id is injected</li>
 *   <li>profileId set: the spawned entity receives that profile</li>
 *   <li>Spawner: clicking ON a spawner configures it to always spawn that profile</li>
 * </ul>
 */
public class ProfileSpawnEggItem extends ForgeSpawnEggItem {

    private static final String PROFILE_ID_KEY    = "ProfileId";
    private static final String ENTITY_TAG_KEY    = "EntityTag";

    /** Null → no profileId injected. */
    @Nullable
    private final String profileId;

    public ProfileSpawnEggItem(
            Supplier<? extends EntityType<? extends Mob>> entityTypeSupplier,
            @Nullable String profileId,
            int primaryColor,
            int secondaryColor,
            Item.Properties properties
    ) {
        super(entityTypeSupplier, primaryColor, secondaryColor, properties);
        this.profileId = profileId;
    }

    @Nullable
    public String getProfileId() {
        return profileId;
    }

    @Override
    public int m_43211_(int tintIndex) {
        return -1;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Check if the block clicked is a mob spawner — if so, configure it instead
        InteractionResult spawnerResult = tryConfigureSpawner(context);
        if (spawnerResult != null) return spawnerResult;

        // Normal spawn-egg behaviour
        return withProfileTag(context.m_43722_(), () -> super.m_6225_(context));
    }

    /**
     * If the clicked block is a {@link SpawnerBlockEntity}, bind this egg's entity type
     * + profile to the spawner's SpawnData so it always spawns that profile.
     *
     * @return a result if the spawner was handled, null otherwise
     */
    @Nullable
    private InteractionResult tryConfigureSpawner(UseOnContext context) {
        if (profileId == null || profileId.isBlank()) return null;

        Level level = context.m_43725_();
        BlockState state = level.m_8055_(context.m_8083_());

        if (!state.m_60713_(Blocks.f_50085_)) return null;

        if (!(level.m_7702_(context.m_8083_()) instanceof SpawnerBlockEntity spawner)) return null;

        if (level.m_5776_()) return InteractionResult.SUCCESS;

        ItemStack stack = context.m_43722_();
        EntityType<?> entityType = this.m_43228_(stack.m_41783_());

        // Build SpawnData.entity = { id: <entity type id>, ProfileId: <profile id>, PersistenceRequired: true }
        CompoundTag entityTag = new CompoundTag();
        ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
        if (entityKey == null) return null;
        entityTag.m_128359_("id", entityKey.toString());
        entityTag.m_128359_(PROFILE_ID_KEY, profileId);
        entityTag.m_128379_("PersistenceRequired", true);

        CompoundTag spawnData = new CompoundTag();
        spawnData.m_128365_("entity", entityTag);

        CompoundTag spawnerTag = spawner.m_187482_();
        spawnerTag.m_128365_("SpawnData", spawnData);
        // Clear SpawnPotentials so only this one entry is used
        spawnerTag.m_128473_("SpawnPotentials");
        spawner.m_142466_(spawnerTag);
        spawner.m_6596_();
        level.m_7260_(context.m_8083_(), state, state, 3);
        level.m_142346_(context.m_43723_(), GameEvent.f_157792_, context.m_8083_());

        stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        return withProfileTag(stack, () -> super.m_7203_(level, player, hand));
    }

    @Override
    protected DispenseItemBehavior createDispenseBehavior() {
        return (source, stack) -> withProfileTag(stack, () -> {
            Direction direction = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
            EntityType<?> entityType = ((SpawnEggItem) (Object) stack.m_41720_()).m_43228_(stack.m_41783_());

            try {
                entityType.m_20592_(
                        source.m_7727_(), stack, null,
                        source.m_7961_().m_121945_(direction),
                        MobSpawnType.DISPENSER,
                        direction != Direction.UP, false
                );
            } catch (Exception exception) {
                DispenseItemBehavior.f_181892_.error("Error while dispensing profile spawn egg from dispenser at {}", source.m_7961_(), exception);
                return ItemStack.f_41583_;
            }

            stack.m_41774_(1);
            source.m_7727_().m_220407_(GameEvent.f_157810_, source.m_7961_(), GameEvent.Context.m_223722_(source.m_6414_()));
            return stack;
        });
    }


    /**
     * Temporarily sets EntityTag.ProfileId on {@code stack} for the duration of {@code action},
     * then restores the original tag.
     */
    private <T> T withProfileTag(ItemStack stack, Supplier<T> action) {
        if (profileId == null || profileId.isBlank()) {
            return action.get();
        }

        CompoundTag originalTag = stack.m_41782_() ? stack.m_41783_().m_6426_() : null;

        applyProfileTag(stack);
        try {
            return action.get();
        } finally {
            stack.m_41751_(originalTag);
        }
    }

    private void applyProfileTag(ItemStack stack) {
        CompoundTag root = stack.m_41784_();
        root.m_128359_(PROFILE_ID_KEY, profileId);
        CompoundTag entityTag = root.m_128469_(ENTITY_TAG_KEY);
        entityTag.m_128359_(PROFILE_ID_KEY, profileId);
        root.m_128365_(ENTITY_TAG_KEY, entityTag);
    }
}
