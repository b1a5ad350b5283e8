/*
 * Marks a named dialogue flag on the player's breath capability. fromJson reads the name from
 * "flag", and execute stores it through setDialogueFlag, doing nothing when the capability is
 * absent.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

public record SetFlagAction(String flag) implements DialogueAction {
    public static SetFlagAction fromJson(JsonObject json) {
        return new SetFlagAction(GsonHelper.m_13906_(json, "flag"));
    }

    @Override
    public void execute(ServerPlayer player, Entity npc) {
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> {
            IPlayerBreathData cap = data;
            cap.setDialogueFlag(flag);
        });
    }
}
