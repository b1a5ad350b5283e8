/*
 * Negated flag check: reads a flag name from the JSON "flag" field and passes players whose breath
 * data does not hold that dialogue flag.
 */
package io.github.dramebex.kimetsucraft.dialogue.condition;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

/**
 * True when the player <em>does not</em> have the given dialogue flag set.
 */
public record NotFlagCondition(String flag) implements DialogueCondition {

    public static NotFlagCondition fromJson(JsonObject json) {
        return new NotFlagCondition(GsonHelper.m_13906_(json, "flag"));
    }

    @Override
    public boolean test(ServerPlayer player, Entity npc) {
        // A player without the capability passes, treated as lacking every flag.
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(d -> !((IPlayerBreathData) d).hasDialogueFlag(flag))
                .orElse(true);
    }
}
