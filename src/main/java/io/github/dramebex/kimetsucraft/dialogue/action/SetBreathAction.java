/*
 * Switches the player's breathing style to a fixed BreathType and refreshes what depends on it.
 * fromJson reads the name from "breath". execute updates the player's capability and reapplies
 * passives, unlocks, stat effects and the badge sync. It also grants an advancement the first time
 * the player gains a breathing style.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.advancement.AdvancementHelper;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.system.PassiveSystem;
import io.github.dramebex.kimetsucraft.system.StatEffectSystem;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

public record SetBreathAction(BreathType breath) implements DialogueAction {
    public static SetBreathAction fromJson(JsonObject json) {
        String rawBreath = GsonHelper.m_13906_(json, "breath");
        // "FIRE" is accepted as an alias for FLAME
        if ("FIRE".equalsIgnoreCase(rawBreath)) {
            rawBreath = "FLAME";
        }
        // Matching ignores case, so "flame" and "Flame" both work; a name not in BreathType makes
        // valueOf throw, which skips the whole file during reload.
        BreathType breathType = BreathType.valueOf(rawBreath.toUpperCase());
        return new SetBreathAction(breathType);
    }

    @Override
    public void execute(ServerPlayer player, Entity npc) {
        // A player without the capability is left unchanged.
        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(data -> {
            IPlayerBreathData cap = data;
            // Read before setBreath, since both initializeBreathingProgression and the advancement
            // check need the earlier value.
            BreathType oldBreath = cap.getBreath();

            cap.setBreath(breath);
            cap.initializeBreathingProgression(oldBreath);
            PassiveSystem.applyFor(player, breath);
            TechUnlocker.ensureUnlockedFor(player, cap);
            StatEffectSystem.applyAll(player, cap);
            BreathSync.syncBadgeIdentityChange(player);

            // Only a move from NONE to a real style grants it; switching between two styles does
            // not.
            if (oldBreath == BreathType.NONE && breath != BreathType.NONE) {
                AdvancementHelper.grant(player, "slayer/learn_breathing", "learned");
            }
        });
    }
}
