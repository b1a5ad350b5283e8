/*
 * Passes players whose breath data records BreathType.NONE; the JSON object has no fields and is
 * ignored.
 */
package io.github.dramebex.kimetsucraft.dialogue.condition;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** True when the player has no breath technique at all. */
public class NoBreathCondition implements DialogueCondition {

    public static NoBreathCondition fromJson(JsonObject json) {
        return new NoBreathCondition();
    }

    @Override
    public boolean test(ServerPlayer player, Entity npc) {
        // Unlike the other breath checks, a player with no breath capability passes, because
        // orElse defaults to true.
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(d -> ((IPlayerBreathData) d).getBreath() == BreathType.NONE)
                .orElse(true);
    }
}
