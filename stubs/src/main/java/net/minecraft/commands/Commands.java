// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** The server's command dispatcher and the builder helpers. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Registers no commands, unlike Minecraft's constructor, which fills the dispatcher with the
     * vanilla commands, so only commands added later can run.
     */
    public Commands() {}

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    // literal
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    // argument
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // performPrefixedCommand: runs "/cmd ..." or "cmd ..."; errors go to the source as failure messages
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String before = e.getInput().substring(Math.max(0, cursor - 10), cursor);
                ErrorContext ctx = new ErrorContext(cursor > 10 ? "..." : "", before, e.getInput().substring(cursor));
                source.m_81352_(ctx.toComponent());
            }
            return 0;
        } catch (RuntimeException e) {
            // The failure text is plain English here, where Minecraft sends translatable messages.
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            e.printStackTrace();
            return 0;
        }
    }

    private record ErrorContext(String dots, String before, String after) {
        Component toComponent() {
            return Component.m_237113_(dots + before).m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(after).m_130944_(ChatFormatting.RED, ChatFormatting.UNDERLINE))
                    .m_7220_(Component.m_237113_("<--[HERE]").m_130944_(ChatFormatting.RED, ChatFormatting.ITALIC));
        }
    }
}
