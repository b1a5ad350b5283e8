package io.github.dramebex.kimetsucraft.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Debug item that makes two entities fight each other (attack each other)
 * Right-click on first entity, then right-click on second entity to make them fight
 */
public class AggroStickItem extends Item {

    // Store first selected entity per player (UUID -> Entity UUID)
    private static final Map<UUID, UUID> firstSelection = new HashMap<>();

    public AggroStickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(@Nonnull ItemStack stack, @Nonnull Player player,
                                                   @Nonnull LivingEntity target, @Nonnull InteractionHand hand) {
        if (player.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        UUID playerId = player.m_20148_();
        UUID targetId = target.m_20148_();

        if (firstSelection.containsKey(playerId)) {
            // This is the second entity - make them fight!
            UUID firstId = firstSelection.get(playerId);

            // Check if same entity was clicked twice
            if (firstId.equals(targetId)) {
                player.m_5661_(
                    Component.m_237113_("§cCannot select the same entity twice! Click another entity."), true
                );
                return InteractionResult.SUCCESS;
            }

            // Find the first entity
            Entity firstEntity = findEntityByUUID(player.m_9236_(), firstId);

            if (firstEntity == null || !firstEntity.m_6084_()) {
                player.m_5661_(
                    Component.m_237113_("§cFirst entity no longer exists! Selecting new first entity..."), true
                );
                // Reset and set this as new first entity
                firstSelection.put(playerId, targetId);
                player.m_5661_(
                    Component.m_237113_("§aSelected: §f" + target.m_7755_().getString() + " §7(click another entity)"), true
                );
                return InteractionResult.SUCCESS;
            }

            if (!(firstEntity instanceof LivingEntity firstLiving)) {
                player.m_5661_(
                    Component.m_237113_("§cFirst entity is not a living entity!"), true
                );
                firstSelection.remove(playerId);
                return InteractionResult.SUCCESS;
            }

            // Make both entities fight each other
            makeEntitiesAggro(firstLiving, target);

            player.m_5661_(
                Component.m_237113_("§a✓ Made §f" + firstLiving.m_7755_().getString() +
                                " §aand §f" + target.m_7755_().getString() + " §afight each other!"),
                false
            );

            // Clear selection
            firstSelection.remove(playerId);

        } else {
            // This is the first entity
            firstSelection.put(playerId, targetId);
            player.m_5661_(
                Component.m_237113_("§aSelected: §f" + target.m_7755_().getString() +
                                " §7(click another entity to make them fight)"),
                true
            );
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Makes two entities fight each other (attack each other)
     */
    private void makeEntitiesAggro(LivingEntity entity1, LivingEntity entity2) {
        // Make entity1 attack entity2
        setEntityAggro(entity1, entity2);

        // Make entity2 attack entity1
        setEntityAggro(entity2, entity1);
    }

    /**
     * Sets up entity to attack target
     * - If entity is Mob: directly set target
     * - Otherwise: mark as last hurt by target
     */
    private void setEntityAggro(LivingEntity attacker, LivingEntity target) {
        if (attacker instanceof Mob mob) {
            // Mobs use target system - they will attack target
            mob.m_6710_(target);
            // Mark attacker as recently hurt by target
            mob.m_6703_(target);
            return;
        }
        // Other LivingEntities - mark as last hurt by target
        attacker.m_6703_(target);
    }

    /**
     * Finds entity by UUID in the level
     */
    @Nullable
    private Entity findEntityByUUID(Level level, UUID uuid) {
        // Search in a large area around the first player in the level
        List<? extends Player> playerList = level.m_6907_();
        if (playerList.isEmpty()) {
            return null;
        }

        // Use first player as anchor for entity search
        Player anchor = playerList.get(0);
        AABB searchBox = anchor.m_20191_().m_82400_(100.0);

        for (Entity entity : level.m_45933_(null, searchBox)) {
            if (entity != null && entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }

        return null;
    }

    @Override
    public void m_7373_(@Nonnull ItemStack stack, @Nullable Level level, @Nonnull List<Component> tooltip,
                                 @Nonnull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Debug item for testing combat").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("Right-click on an entity to select it").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Then right-click on another entity").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("to make them fight each other!").m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Clears first selection for a player
     */
    public static void clearSelection(Player player) {
        firstSelection.remove(player.m_20148_());
    }
}
