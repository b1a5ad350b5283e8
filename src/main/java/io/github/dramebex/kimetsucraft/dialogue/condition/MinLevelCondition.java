/*
 * Passes players whose breath level reaches a minimum taken from the JSON "level" field.
 */
package io.github.dramebex.kimetsucraft.dialogue.condition;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

/** True when the player's breath level is at least {@code level}. */
public record MinLevelCondition(int level) implements DialogueCondition {

    public static MinLevelCondition fromJson(JsonObject json) {
        return new MinLevelCondition(GsonHelper.m_13927_(json, "level"));
    }

    @Override
    public boolean test(ServerPlayer player, Entity npc) {
        // The bound is inclusive: with level 3, a player at 3 passes and one at 2 fails; a player
        // without the capability fails.
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(d -> ((IPlayerBreathData) d).getBreathLevel() >= level)
                .orElse(false);
    }
}
