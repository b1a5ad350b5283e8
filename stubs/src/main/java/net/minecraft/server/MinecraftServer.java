// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server: its levels (the host adds an overworld), player list, commands, advancements, tick count and a
 * queue of tasks run at the start of each tick (execute).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Path worldDir;
    private Commands commands;
    private Supplier<CommandSourceStack> sourceFactory;
    private int tickCount;
    private long tickNanos;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        advancements.loadStandIn(new net.minecraft.server.packs.resources.MultiPackResourceManager(
                net.minecraft.server.packs.PackType.SERVER_DATA)); // the data pack's advancements, as at server start
    }

    public MinecraftServer() {
        this(Paths.get("run", "world"));
    }

    // ---- set-up by the host ----
    public ServerLevel addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
        return level;
    }
    public void setCommands(Commands commands) { this.commands = commands; }
    /** How createCommandSourceStack builds the server's own source (set by the host). */
    public void setCommandSourceFactory(Supplier<CommandSourceStack> factory) { this.sourceFactory = factory; }

    // ---- queries ----
    public Iterable<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); } // getAllLevels
    public ServerLevel m_129783_() { // overworld
        ServerLevel l = levels.get(Level.OVERWORLD);
        return l != null || levels.isEmpty() ? l : levels.values().iterator().next();
    }
    public PlayerList m_6846_() { return playerList; } // getPlayerList
    public int m_7416_() { return playerList.getPlayerCount(); }
    public int m_129921_() { return tickCount; } // getTickCount
    public float m_129903_() { return tickNanos / 1_000_000.0f; } // getAverageTickTime (ms, last tick)
    public Commands m_129892_() { return commands; } // getCommands
    public CommandSourceStack m_129893_() { return sourceFactory != null ? sourceFactory.get() : null; } // createCommandSourceStack
    public ServerAdvancementManager m_129889_() { return advancements; } // getAdvancements
    public Path m_129843_(LevelResource resource) { // getWorldPath
        return worldDir.resolve(resource.getId()).normalize();
    }

    // ---- tasks and ticks ----
    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /** Runs the queued tasks now. */
    public void runTasksStandIn() {
        while (true) {
            Runnable r;
            synchronized (tasks) { r = tasks.poll(); }
            if (r == null) return;
            r.run();
        }
    }

    /** tickServer: queued tasks, then one tick of every level (time, block entities, entities). */
    public void tickServer(BooleanSupplier hasTime) {
        long start = System.nanoTime();
        ++tickCount;
        runTasksStandIn();
        for (ServerLevel level : m_129785_()) level.tick(hasTime);
        tickNanos = System.nanoTime() - start;
    }

    /** Adds the player to the list and its level (the host's login). */
    public void placeNewPlayerStandIn(ServerPlayer player) {
        playerList.addPlayer(player);
        player.m_284548_().m_7967_(player);
    }
}
