// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Entity/player target argument: a name, a UUID or a selector (@s, @p, @a, @r, @e[...]). */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    // entity
    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }

    // entities
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }

    // player
    public static EntityArgument m_91466_() { return new EntityArgument(true, true); }

    // getEntity
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // This stub never checks permission, so any source may use selectors. Minecraft requires
        // permission level 2 for them.
        List<? extends Entity> found = selector(context, name).findEntities(context.getSource());
        if (found.isEmpty()) throw CommandErrors.at(null, -1, "No entity was found");
        if (found.size() > 1) throw CommandErrors.at(null, -1, "Only one entity is allowed, but the provided selector allows more than one");
        return found.get(0);
    }

    // getEntities
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).findEntities(context.getSource());
        if (found.isEmpty()) throw CommandErrors.at(null, -1, "No entity was found");
        return found;
    }

    // getPlayer
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = selector(context, name).findEntities(context.getSource());
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : found) if (e instanceof ServerPlayer p) players.add(p);
        if (players.isEmpty()) throw CommandErrors.at(null, -1, "No player was found");
        if (players.size() > 1) throw CommandErrors.at(null, -1, "Only one player is allowed, but the provided selector allows more than one");
        return players.get(0);
    }

    private static EntitySelector selector(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, EntitySelector.class);
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector s = EntitySelector.parse(reader);
        if (single && s.getMaxResults() > 1) {
            reader.setCursor(start);
            throw CommandErrors.at(reader, playersOnly
                    ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && s.includesEntities() && !s.describe().equals("@s")) {
            reader.setCursor(start);
            throw CommandErrors.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
        }
        return s;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // This stub suggests only these bare selectors and online player names, at any permission
        // level. Minecraft also completes options inside brackets and offers selectors only at
        // level 2.
        List<String> options = new ArrayList<>(List.of("@s", "@p", "@a", "@r", "@e"));
        if (context.getSource() instanceof CommandSourceStack src && src.m_81377_() != null) {
            for (ServerPlayer p : src.m_81377_().m_6846_().m_11314_()) options.add(p.m_6302_());
        }
        return SharedSuggestionProvider.m_82970_(options, builder);
    }
}
