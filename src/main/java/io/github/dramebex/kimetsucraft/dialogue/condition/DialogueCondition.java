package io.github.dramebex.kimetsucraft.dialogue.condition;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Dialogue start / option visibility predicate, deserialized from JSON via
 * {@link ConditionRegistry}.
 */
public interface DialogueCondition {
    boolean test(ServerPlayer player, Entity npc);
}
