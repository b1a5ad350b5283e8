/*
 * Holds one required BreathType, parsed from the JSON "breath" field, and passes only players
 * whose breath data records exactly that type.
 */
package io.github.dramebex.kimetsucraft.dialogue.condition;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

/** True when the player has the given breath type. */
public record HasBreathCondition(BreathType breath) implements DialogueCondition {

    public static HasBreathCondition fromJson(JsonObject json) {
        String s = GsonHelper.m_13906_(json, "breath");
        // "FIRE" is accepted as an alias for FLAME
        if ("FIRE".equalsIgnoreCase(s)) s = "FLAME";
        // Matching ignores case, so "fire" becomes "FLAME"; a name that is no BreathType constant
        // makes valueOf throw IllegalArgumentException.
        BreathType type = BreathType.valueOf(s.toUpperCase());
        return new HasBreathCondition(type);
    }

    @Override
    public boolean test(ServerPlayer player, Entity npc) {
        // A player without the breath capability fails.
        return player.getCapability(PlayerBreathProvider.CAPABILITY)
                .map(d -> ((IPlayerBreathData) d).getBreath() == breath)
                .orElse(false);
    }
}
