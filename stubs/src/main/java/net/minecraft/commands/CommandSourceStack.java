// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: entity (maybe none), level, server, position, permission level, and where feedback goes.
 * Without an explicit output, feedback goes to the entity when it is a player (its sendSystemMessage), else to stdout.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(@Nullable Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, @Nullable Entity entity) {
        this(output, position, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(@Nullable Consumer<Component> output, Vec3 position, ServerLevel level, int permissionLevel,
                               String textName, MinecraftServer server, @Nullable Entity entity, boolean silent) {
        this.output = output != null ? output : defaultOutput(entity);
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    private static Consumer<Component> defaultOutput(@Nullable Entity entity) {
        if (entity instanceof Player p) return p::m_213846_;
        return c -> System.out.println(c.getString());
    }

    // getEntity
    @Nullable
    public Entity m_81373_() { return entity; }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw CommandErrors.at(null, -1, "A player is required to run this command here");
    }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    // getLevel
    public ServerLevel m_81372_() { return level; }

    // getServer
    public MinecraftServer m_81377_() { return server; }

    // getPosition
    public Vec3 m_81371_() { return position; }

    // hasPermission
    @Override
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    // withPermission
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(output, position, this.level, level, textName, server, entity, silent);
    }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(output, position, level, permissionLevel, textName, server, entity, true);
    }

    // sendSuccess
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // The broadcastToAdmins flag is ignored in this stub. In Minecraft, true also relays the
        // message to operators.
        if (!silent) output.accept(message.get());
    }

    // sendFailure (shown in red)
    public void m_81352_(Component message) {
        if (!silent) output.accept(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
