/*
 * Effect stored in a DialogueOption's action list and applied to a player, with an NPC entity as
 * context.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public interface DialogueAction {
    void execute(ServerPlayer player, Entity npc);
}
