/*
 * Runs a server command from dialogue JSON on behalf of the server, after putting the player's
 * name into it. execute substitutes and trims the text, passes it through isSafeAllowedCommand,
 * and only then dispatches it. Blocked commands and failures are logged as warnings and never
 * thrown.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.util.Locale;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;

public record RunCommandAction(String command) implements DialogueAction {
    /**
     * Matched against the lower-cased first word, so "Advancement" and "/advancement" both count
     * as allowed roots.
     */
    private static final Set<String> ALLOWED_ROOT_COMMANDS = Set.of("advancement");
    private static final int MAX_COMMAND_LENGTH = 256;

    public static RunCommandAction fromJson(JsonObject json) {
        return new RunCommandAction(GsonHelper.m_13906_(json, "command"));
    }

    @Override
    public void execute(ServerPlayer player, Entity npc) {
        // Every "{player}" is replaced before the check, so the length and character tests see the
        // final command.
        String resolved = command.replace("{player}", player.m_36316_().getName()).trim();
        try {
            if (!isSafeAllowedCommand(resolved)) {
                KimetsuCraft.LOGGER.warn("Blocked dialogue run_command (not allowed): '{}'", resolved);
                return;
            }
            // Runs from the server source at permission level 2, with feedback suppressed
            CommandSourceStack source = player.f_8924_.m_129893_().m_81325_(2).m_81324_();
            player.f_8924_.m_129892_().m_230957_(source, resolved);
        } catch (Exception ex) {
            KimetsuCraft.LOGGER.warn("Dialogue run_command failed: '{}' — {}", resolved, ex.getMessage());
        }
    }

    /**
     * For "/Advancement grant Player1 only x" there is no newline or semicolon, the slash is
     * dropped, and the first word lower-cases to "advancement", so it passes; "say hi" yields root
     * "say" and fails.
     */
    private static boolean isSafeAllowedCommand(String resolved) {
        if (resolved.isEmpty() || resolved.length() > MAX_COMMAND_LENGTH) {
            return false;
        }
        if (resolved.indexOf('\n') >= 0 || resolved.indexOf('\r') >= 0 || resolved.indexOf(';') >= 0) {
            return false;
        }

        String normalized = resolved.charAt(0) == '/' ? resolved.substring(1) : resolved;
        int spaceIndex = normalized.indexOf(' ');
        String root = (spaceIndex >= 0 ? normalized.substring(0, spaceIndex) : normalized).toLowerCase(Locale.ROOT);
        return ALLOWED_ROOT_COMMANDS.contains(root);
    }
}
