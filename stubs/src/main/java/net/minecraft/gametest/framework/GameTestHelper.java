// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Runs one game test in a level around an origin: relative positions, delayed checks, success or failure.
 * Whoever runs the test calls tick() once per server tick until done() (or the timeout).
 */
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    final List<Runnable> everyTick = new ArrayList<>();
    private long tick;
    private boolean succeeded;
    private String failure;

    private record Scheduled(long at, Runnable task) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    // getLevel
    public ServerLevel m_177100_() {
        return level;
    }

    // absolutePos
    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    // setBlock
    public void m_177245_(BlockPos relative, Block block) {
        level.m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    // spawn: made by the type, placed at the block's centre, added to the level
    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos relative) {
        E entity = type.m_20615_(level);
        if (entity == null) throw new GameTestAssertException("Could not create " + type);
        BlockPos at = m_177449_(relative);
        entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(entity);
        return entity;
    }

    // assertTrue
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    // fail
    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    // succeed
    public void m_177412_() {
        if (failure == null) succeeded = true;
    }

    // runAfterDelay
    public void m_177306_(long delay, Runnable task) {
        scheduled.add(new Scheduled(tick + delay, task));
    }

    // startSequence
    public GameTestSequence m_177425_() {
        return new GameTestSequence(this);
    }

    /** Ticks since the test started. */
    public long tickCount() {
        return tick;
    }

    /**
     * One test tick, run by the test server after the levels have ticked: what is due runs, then the sequences;
     * a failed check or an exception ends the test as failed. The test's own function is due at tick 0.
     */
    public void tick() {
        if (done()) return;
        try {
            List<Scheduled> due = new ArrayList<>();
            for (Scheduled s : scheduled) if (s.at() <= tick) due.add(s);
            scheduled.removeAll(due);
            for (Scheduled s : due) {
                s.task().run();
                if (done()) break;
            }
            for (Runnable r : new ArrayList<>(everyTick)) if (!done()) r.run();
        } catch (GameTestAssertException e) {
            failure = e.getMessage();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            failure = cause.toString();
        }
        tick++;
    }

    public boolean done() {
        return succeeded || failure != null;
    }

    public boolean succeeded() {
        return succeeded;
    }

    /** The failure message, or null. */
    public String failure() {
        return failure;
    }
}
