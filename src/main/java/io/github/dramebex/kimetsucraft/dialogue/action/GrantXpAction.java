/*
 * Awards a fixed XP amount through LevelUpHandler and tells the player in chat which NPC gave it.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.xp.LevelUpHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

public record GrantXpAction(int amount) implements DialogueAction {
    public static GrantXpAction fromJson(JsonObject json) {
        return new GrantXpAction(GsonHelper.m_13927_(json, "amount"));
    }

    @Override
    public void execute(ServerPlayer player, Entity npc) {
        // Zero or negative amounts do nothing at all, not even the message.
        if (amount <= 0) {
            return;
        }

        // The NPC's m_20182_ value is passed when an NPC is given, otherwise the player's.
        LevelUpHandler.awardXp(player, amount, npc != null ? npc.m_20182_() : player.m_20182_());

        String npcName = npc != null ? npc.m_7755_().getString() : "NPC";
        MutableComponent message = Component.m_237113_("§a✦ ")
                .m_7220_(Component.m_237113_("§fYou received "))
                .m_7220_(Component.m_237113_("§e" + amount + " XP"))
                .m_7220_(Component.m_237113_("§f from "))
                .m_7220_(Component.m_237113_("§b" + npcName))
                .m_7220_(Component.m_237113_("§f!"));
        player.m_213846_(message);
    }
}
