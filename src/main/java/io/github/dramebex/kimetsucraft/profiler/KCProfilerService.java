/*
 * Measures how long each server tick takes during a profiling session and turns the results into a
 * text report. Forge tick events time each tick from its START phase to its END phase. While a
 * session runs, the END phase records the duration into a bounded window, captures spikes with a
 * stack snapshot, takes a runtime sample whenever the tick value is a multiple of 20 and can stop
 * the session automatically. All session state is static and shared, guarded by the class monitor.
 * start captures GC and CPU baselines that every later report measures its deltas against, and a
 * server-stopped event resets the session.
 */
package io.github.dramebex.kimetsucraft.profiler;

import com.sun.management.OperatingSystemMXBean;

import io.github.dramebex.kimetsucraft.KimetsuCraft;

import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DecimalFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCProfilerService {
    private static final int SAMPLE_INTERVAL_TICKS = 20;
    /**
     * Holds 3600 tick durations: at 20 ticks per second that covers about the last three minutes,
     * and older values are dropped from the front.
     */
    private static final int MAX_TICK_SAMPLES = 20 * 60 * 3;
    /**
     * Used until setSpikeThresholdMs changes it; the setter clamps any value into 10..1000 ms.
     */
    private static final int DEFAULT_SPIKE_THRESHOLD_MS = 60;
    private static final int MAX_SPIKE_EVENTS = 64;
    private static final int STACK_LINES_PER_SPIKE = 14;
    /**
     * Has one-second resolution, so two reports written in the same second get the same file name,
     * and the later write replaces the earlier because of TRUNCATE_EXISTING.
     */
    private static final DateTimeFormatter FILE_TS = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private static final DecimalFormat DECIMAL_2 = new DecimalFormat("0.00");

    /**
     * Newest duration at the tail; trimmed to MAX_TICK_SAMPLES on each append.
     */
    private static final ArrayDeque<Long> tickDurationsNanos = new ArrayDeque<>();
    /**
     * One entry per sample since the session started, with no size cap; emptied by start and on
     * server stop.
     */
    private static final ArrayList<RuntimeSample> runtimeSamples = new ArrayList<>();
    /**
     * Kept after a session stops until start, clearSpikeHistory or server stop clears it, so
     * status and snapshot reports can still show the count.
     */
    private static final ArrayDeque<SpikeEvent> spikeEvents = new ArrayDeque<>();

    private static boolean running = false;
    /**
     * Zero means no session timing is available; buildReportText and computeCpuDelta check for
     * values above zero before measuring elapsed time.
     */
    private static long startNanos = 0L;
    private static int startTick = 0;
    /**
     * -1 (or any value of zero or less) disables auto-stop, because both status and onServerTick
     * test stopTick > 0.
     */
    private static int stopTick = -1;
    /**
     * Written by the START phase of each tick; it stays 0 until the first START is seen, and the
     * END phase then skips the sample.
     */
    private static long tickStartNanos = 0L;
    private static int spikeThresholdMs = DEFAULT_SPIKE_THRESHOLD_MS;

    /**
     * GC and CPU baselines taken by start; reports subtract them to get per-session deltas, and -1
     * for the CPU baseline marks it as unavailable.
     */
    private static long gcCountBaseline = 0L;
    private static long gcTimeBaselineMs = 0L;
    private static Map<String, Long> gcCollectorCountBaseline = new LinkedHashMap<>();
    private static Map<String, Long> gcCollectorTimeBaselineMs = new LinkedHashMap<>();
    private static long processCpuTimeBaselineNanos = -1L;

    private KCProfilerService() {
    }

    /**
     * A second call while running does nothing and returns started=false. Otherwise it clears all
     * three windows and sets the stop tick 20 ticks per second ahead: with a tick value of 1000
     * and durationSeconds 30, stopTick is 1600. Zero or negative durations run until stopped.
     */
    public static synchronized StartResult start(MinecraftServer server, int durationSeconds) {
        if (running) {
            return new StartResult(false, "Profiler was already running.");
        }

        running = true;
        startNanos = System.nanoTime();
        startTick = server.m_129921_();
        stopTick = durationSeconds > 0 ? startTick + durationSeconds * 20 : -1;

        tickDurationsNanos.clear();
        runtimeSamples.clear();
        spikeEvents.clear();
        // Runs after the clears so that GC and CPU deltas in later reports cover only this
        // session.
        captureBaselines();

        String durationText = durationSeconds > 0
                ? "duration=" + durationSeconds + "s"
                : "duration=infinite";
        return new StartResult(true, "Profiler started (" + durationText + ", spike>=" + spikeThresholdMs + "ms).");
    }

    /**
     * When no session is active, this gives a snapshot of whatever data remains and does not use
     * the caller's reason. Otherwise running is cleared before the report is built, so the report
     * shows running=false.
     */
    public static synchronized ReportResult stopAndReport(MinecraftServer server, String reason) {
        if (!running) {
            return instantReport(server, "snapshot (profiler stopped)");
        }
        running = false;
        return buildAndPersistReport(server, "stop: " + reason);
    }

    /**
     * Leaves running as it is, so an active session keeps collecting after the report.
     */
    public static synchronized ReportResult instantReport(MinecraftServer server, String reason) {
        return buildAndPersistReport(server, reason);
    }

    /**
     * When stopped, it returns zeros for time, but still the current threshold and the spike
     * count.
     */
    public static synchronized StatusResult status(MinecraftServer server) {
        if (!running) {
            return new StatusResult(false, "Profiler stopped.", 0L, 0L, spikeThresholdMs, spikeEvents.size());
        }
        long elapsedMs = Duration.ofNanos(System.nanoTime() - startNanos).toMillis();
        // Integer division rounds down: stopTick 1600 at tick 1390 gives 210 / 20 = 10 s. The
        // result is floored at 0 once the stop tick has passed, and is -1 when there is no stop
        // tick.
        long remainingSeconds = stopTick > 0 ? Math.max(0, (stopTick - server.m_129921_()) / 20) : -1;
        String text = remainingSeconds >= 0
                ? "Profiler active. Elapsed=" + formatDuration(elapsedMs) + ", remaining=" + remainingSeconds + "s"
                : "Profiler active. Elapsed=" + formatDuration(elapsedMs) + ", remaining=infinite";
        text += ", spike>=" + spikeThresholdMs + "ms, capturedSpikes=" + spikeEvents.size();
        return new StatusResult(true, text, elapsedMs, remainingSeconds, spikeThresholdMs, spikeEvents.size());
    }

    public static synchronized int getSpikeThresholdMs() {
        return spikeThresholdMs;
    }

    public static synchronized void setSpikeThresholdMs(int thresholdMs) {
        // Clamps the value, for example 5 becomes 10 and 5000 becomes 1000.
        spikeThresholdMs = Math.max(10, Math.min(1000, thresholdMs));
    }

    public static synchronized void clearSpikeHistory() {
        // Only spikes are cleared; tick durations and runtime samples remain.
        spikeEvents.clear();
    }

    public static synchronized List<SpikeEvent> getRecentSpikes() {
        // Returns a copy, so callers can iterate it without holding the class lock.
        return new ArrayList<>(spikeEvents);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            tickStartNanos = System.nanoTime();
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Gives 0 when no START has been seen yet; the check below then drops that sample.
        long elapsedNanos = tickStartNanos > 0L ? (System.nanoTime() - tickStartNanos) : 0L;

        synchronized (KCProfilerService.class) {
            if (!running) {
                return;
            }

            if (elapsedNanos > 0L) {
                tickDurationsNanos.addLast(elapsedNanos);
                while (tickDurationsNanos.size() > MAX_TICK_SAMPLES) {
                    tickDurationsNanos.removeFirst();
                }

                // Converts the threshold to nanoseconds in long arithmetic, for example 60 ms
                // becomes 60,000,000 ns; a tick equal to the threshold also counts as a spike.
                long spikeThresholdNanos = (long) spikeThresholdMs * 1_000_000L;
                if (elapsedNanos >= spikeThresholdNanos) {
                    recordSpikeEvent(elapsedNanos);
                }
            }

            // The server is looked up through the lifecycle hooks because the event itself is not
            // used for it.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return;
            }

            int currentTick = server.m_129921_();
            // Samples on absolute tick values, so the first sample may arrive fewer than 20 ticks
            // after start.
            if (currentTick % SAMPLE_INTERVAL_TICKS == 0) {
                runtimeSamples.add(captureRuntimeSample(server, currentTick, false));
            }

            // running is cleared before the report is built, so the report shows running=false and
            // later ticks return early. The file path and highlights are written to the log, since
            // no command caller receives this result.
            if (stopTick > 0 && currentTick >= stopTick) {
                running = false;
                ReportResult result = buildAndPersistReport(server, "auto-stop");
                KimetsuCraft.LOGGER.info("[KCProfiler] Auto-stop completed: {}", result.filePath() != null ? result.filePath() : "no file");
                for (String line : result.highlights()) {
                    KimetsuCraft.LOGGER.info("[KCProfiler] {}", line);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (KCProfilerService.class) {
            running = false;
            tickDurationsNanos.clear();
            runtimeSamples.clear();
            spikeEvents.clear();
            startNanos = 0L;
            startTick = 0;
            stopTick = -1;
        }
    }

    /**
     * Copies the collector maps from a fresh snapshot. When the com.sun OS bean is unavailable,
     * the CPU baseline is -1, which makes computeCpuDelta report unavailable.
     */
    private static void captureBaselines() {
        GcRawSnapshot gcRaw = readGcRawSnapshot();
        gcCountBaseline = gcRaw.totalCount;
        gcTimeBaselineMs = gcRaw.totalTimeMs;
        gcCollectorCountBaseline = gcRaw.collectorCount;
        gcCollectorTimeBaselineMs = gcRaw.collectorTimeMs;

        OperatingSystemMXBean osBean = osBean();
        processCpuTimeBaselineNanos = osBean != null ? osBean.getProcessCpuTime() : -1L;
    }

    /**
     * Runs inside the END handler on the current thread. The stored frames are therefore the call
     * path that reached onServerTick at that moment, capped at STACK_LINES_PER_SPIKE entries.
     */
    private static void recordSpikeEvent(long elapsedNanos) {
        double tickMs = nanosToMs(elapsedNanos);
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        ArrayList<String> stackLines = new ArrayList<>();
        // Start at 2 to skip getStackTrace and this method
        for (int i = 2; i < stack.length && stackLines.size() < STACK_LINES_PER_SPIKE; i++) {
            StackTraceElement element = stack[i];
            stackLines.add(element.getClassName() + "." + element.getMethodName()
                    + "(" + element.getFileName() + ":" + element.getLineNumber() + ")");
        }
        spikeEvents.addLast(new SpikeEvent(
                LocalDateTime.now(),
                tickMs,
                ServerLifecycleHooks.getCurrentServer() != null ? ServerLifecycleHooks.getCurrentServer().m_129921_() : -1,
                stackLines
        ));
        // Drops the oldest spikes so that at most MAX_SPIKE_EVENTS remain.
        while (spikeEvents.size() > MAX_SPIKE_EVENTS) {
            spikeEvents.removeFirst();
        }
    }

    /**
     * Called only from synchronized code. It takes a fresh detailed sample first, because the
     * average falls back to it and the world section reads its per-dimension data. GC and CPU
     * deltas are then measured against the start baselines. If writing the file fails, the error
     * is logged and the result carries a null path but still the full text.
     */
    private static ReportResult buildAndPersistReport(MinecraftServer server, String reason) {
        RuntimeSample now = captureRuntimeSample(server, server.m_129921_(), true);
        TickStats tickStats = computeTickStats();
        RuntimeSample avgRuntime = computeAverageRuntime(now);
        GcDeltaSnapshot gcDelta = computeGcDelta();
        CpuDelta cpuDelta = computeCpuDelta();
        List<String> highlights = buildHighlights(tickStats, avgRuntime, now, gcDelta);
        String reportText = buildReportText(server, reason, tickStats, avgRuntime, now, gcDelta, cpuDelta, highlights);

        Path filePath = null;
        try {
            filePath = writeReportFile(server, reportText);
        } catch (IOException e) {
            KimetsuCraft.LOGGER.error("[KCProfiler] Could not save report", e);
        }

        return new ReportResult(
                "Report generated. Samples=" + runtimeSamples.size() + ", ticks=" + tickDurationsNanos.size() + ", spikes=" + spikeEvents.size(),
                filePath,
                highlights,
                reportText
        );
    }

    /**
     * Averages the numeric fields over all samples, for example heap readings of 1, 2 and 3 GB
     * give 2 GB. CPU loads are averaged only over samples whose process load was available: loads
     * 0.2, -1 and 0.4 give 0.3 from two samples. The maps and CPU time are taken from the
     * fallback, because they cannot be averaged.
     */
    private static RuntimeSample computeAverageRuntime(RuntimeSample fallback) {
        if (runtimeSamples.isEmpty()) {
            return fallback;
        }
        double heapUsed = 0, heapMax = 0, nonHeapUsed = 0, cpuProcess = 0, cpuSystem = 0;
        double threadCount = 0, players = 0, dimensions = 0, loadedChunks = 0;
        int cpuSamples = 0;
        for (RuntimeSample sample : runtimeSamples) {
            heapUsed += sample.heapUsedBytes;
            heapMax += sample.heapMaxBytes;
            nonHeapUsed += sample.nonHeapUsedBytes;
            threadCount += sample.threadCount;
            players += sample.playerCount;
            dimensions += sample.dimensionCount;
            loadedChunks += sample.loadedChunkCount;
            if (sample.processCpuLoad >= 0) {
                cpuProcess += sample.processCpuLoad;
                cpuSystem += sample.systemCpuLoad;
                cpuSamples++;
            }
        }

        int count = runtimeSamples.size();
        // With no sample that has CPU data, the load stays -1, which formatCpu prints as n/a.
        return new RuntimeSample(
                fallback.serverTick,
                (long) (heapUsed / count),
                (long) (heapMax / count),
                (long) (nonHeapUsed / count),
                cpuSamples > 0 ? (cpuProcess / cpuSamples) : -1.0D,
                cpuSamples > 0 ? (cpuSystem / cpuSamples) : -1.0D,
                (int) Math.round(threadCount / count),
                (int) Math.round(players / count),
                (int) Math.round(dimensions / count),
                (int) Math.round(loadedChunks / count),
                fallback.chunksPerDimension,
                fallback.dimensionLoad,
                fallback.processCpuTimeNanos
        );
    }

    /**
     * Produces five fixed summary lines followed by warning lines, one for each threshold that is
     * crossed. The same list goes into the report and the auto-stop log.
     */
    private static List<String> buildHighlights(TickStats tickStats, RuntimeSample avgRuntime, RuntimeSample now, GcDeltaSnapshot gcDelta) {
        ArrayList<String> items = new ArrayList<>();
        items.add("Tick avg=" + DECIMAL_2.format(tickStats.avgMs) + "ms, p95=" + DECIMAL_2.format(tickStats.p95Ms) + "ms, max=" + DECIMAL_2.format(tickStats.maxMs) + "ms, TPS≈" + DECIMAL_2.format(tickStats.estimatedTps));
        items.add("Heap avg=" + formatBytes(avgRuntime.heapUsedBytes) + " / " + formatBytes(avgRuntime.heapMaxBytes) + " (" + DECIMAL_2.format(percentage(avgRuntime.heapUsedBytes, avgRuntime.heapMaxBytes)) + "%)");
        items.add("CPU process avg=" + formatCpu(avgRuntime.processCpuLoad) + ", CPU system avg=" + formatCpu(avgRuntime.systemCpuLoad));
        items.add("GC delta=" + gcDelta.deltaCount + " collections, " + gcDelta.deltaTimeMs + "ms accumulated pause");
        items.add("Players=" + now.playerCount + ", dimensions=" + now.dimensionCount + ", loaded chunks=" + now.loadedChunkCount + ", threads=" + now.threadCount + ", spikes=" + spikeEvents.size());

        // 50 ms is the time available per tick at 20 ticks per second, so an average above it
        // means fewer than 20 ticks run each second.
        if (tickStats.avgMs > 50.0D) {
            items.add("⚠ Tick avg above 50ms: sustained server lag.");
        }
        if (tickStats.p95Ms > 60.0D) {
            items.add("⚠ High tick p95: frequent lag spikes.");
        }
        if (percentage(avgRuntime.heapUsedBytes, avgRuntime.heapMaxBytes) > 85.0D) {
            items.add("⚠ Heap >85%: risk of aggressive GC and stutter.");
        }
        // Load is a fraction between 0 and 1, so 0.90 means 90%; an unavailable -1 never crosses
        // it.
        if (avgRuntime.processCpuLoad > 0.90D) {
            items.add("⚠ Process CPU very high: possible bottleneck from logic/computation.");
        }
        if (gcDelta.deltaTimeMs > 2_500L) {
            items.add("⚠ High GC pauses during profiling window.");
        }
        if (!spikeEvents.isEmpty()) {
            // The deque tail is the most recent spike.
            SpikeEvent last = spikeEvents.getLast();
            items.add("⚠ Last spike: " + DECIMAL_2.format(last.tickMs) + "ms at tick " + last.serverTick);
        }
        return items;
    }

    /**
     * Builds the report in a fixed section order: header, Host, JVM/Minecraft, GC, TickStats,
     * WorldLoad, SpikeEvents and Highlights. Current values come from now and averages from
     * avgRuntime.
     */
    private static String buildReportText(
            MinecraftServer server,
            String reason,
            TickStats tickStats,
            RuntimeSample avgRuntime,
            RuntimeSample now,
            GcDeltaSnapshot gcDelta,
            CpuDelta cpuDelta,
            List<String> highlights
    ) {
        OperatingSystemMXBean osBean = osBean();
        ThreadMXBean threadMx = ManagementFactory.getThreadMXBean();

        // Time since start; it shows 0s when no session has set startNanos.
        long uptimeMs = startNanos > 0L ? Duration.ofNanos(System.nanoTime() - startNanos).toMillis() : 0L;

        StringBuilder sb = new StringBuilder(4096);
        sb.append("KimetsuCraft Profiler Report\n");
        sb.append("timestamp=").append(LocalDateTime.now()).append('\n');
        sb.append("reason=").append(reason).append('\n');
        sb.append("running=").append(running).append('\n');
        sb.append("duration=").append(formatDuration(uptimeMs)).append('\n');
        sb.append("samples=").append(runtimeSamples.size()).append(", tickSamples=").append(tickDurationsNanos.size()).append('\n');
        sb.append("spikeThresholdMs=").append(spikeThresholdMs).append(", spikesCaptured=").append(spikeEvents.size()).append("\n\n");

        sb.append("[Host]\n");
        sb.append("os=").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
          .append(" (arch=").append(System.getProperty("os.arch")).append(")\n");
        sb.append("logicalCores=").append(Runtime.getRuntime().availableProcessors()).append('\n');
        // osBean is null when the platform bean is not the com.sun subtype, so the memory and swap
        // lines fall back to n/a.
        if (osBean != null) {
            sb.append("systemMemory=").append(formatBytes(osBean.getTotalMemorySize() - osBean.getFreeMemorySize())).append(" / ")
              .append(formatBytes(osBean.getTotalMemorySize())).append('\n');
            sb.append("swap=").append(formatBytes(osBean.getTotalSwapSpaceSize() - osBean.getFreeSwapSpaceSize())).append(" / ")
              .append(formatBytes(osBean.getTotalSwapSpaceSize())).append('\n');
        } else {
            sb.append("systemMemory=n/a\n");
        }

        sb.append("\n[JVM/Minecraft]\n");
        // Prints the value from m_129903_ as the server's own figure, next to this profiler's own
        // tick statistics.
        sb.append("serverTick=").append(server.m_129921_()).append(", avgTickTimeMc=").append(DECIMAL_2.format(server.m_129903_())).append("ms\n");
        sb.append("heapNow=").append(formatBytes(now.heapUsedBytes)).append(" / ")
          .append(formatBytes(now.heapMaxBytes)).append(" (").append(DECIMAL_2.format(percentage(now.heapUsedBytes, now.heapMaxBytes))).append("%)\n");
        sb.append("heapAvg=").append(formatBytes(avgRuntime.heapUsedBytes)).append(" / ")
          .append(formatBytes(avgRuntime.heapMaxBytes)).append(" (").append(DECIMAL_2.format(percentage(avgRuntime.heapUsedBytes, avgRuntime.heapMaxBytes))).append("%)\n");
        sb.append("nonHeapNow=").append(formatBytes(now.nonHeapUsedBytes)).append('\n');
        sb.append("threadCountNow=").append(now.threadCount).append(", peakThreadCountJvm=").append(threadMx.getPeakThreadCount()).append('\n');
        sb.append("cpuProcessAvg=").append(formatCpu(avgRuntime.processCpuLoad)).append(", cpuSystemAvg=").append(formatCpu(avgRuntime.systemCpuLoad)).append('\n');
        sb.append("cpuProcessTimeDelta=").append(cpuDelta.deltaProcessCpuMs).append("ms").append(", cpuBusyEstimate=").append(DECIMAL_2.format(cpuDelta.estimatedBusyPercent)).append("%\n");

        sb.append("\n[GC]\n");
        sb.append("deltaCollections=").append(gcDelta.deltaCount).append(", deltaTime=").append(gcDelta.deltaTimeMs).append("ms\n");
        // One line per collector, in the order the JVM lists its collectors.
        if (!gcDelta.perCollector.isEmpty()) {
            for (Map.Entry<String, GcCollectorDelta> entry : gcDelta.perCollector.entrySet()) {
                GcCollectorDelta d = entry.getValue();
                sb.append(" - ").append(entry.getKey())
                  .append(" => deltaCount=").append(d.deltaCount)
                  .append(", deltaTime=").append(d.deltaTimeMs).append("ms\n");
            }
        }

        sb.append("\n[TickStats]\n");
        sb.append("avg=").append(DECIMAL_2.format(tickStats.avgMs)).append("ms")
          .append(", p95=").append(DECIMAL_2.format(tickStats.p95Ms)).append("ms")
          .append(", max=").append(DECIMAL_2.format(tickStats.maxMs)).append("ms")
          .append(", estTPS=").append(DECIMAL_2.format(tickStats.estimatedTps))
          .append(", slowTicks(>50ms)=").append(tickStats.slowTicks).append('\n');

        sb.append("\n[WorldLoad]\n");
        sb.append("players=").append(now.playerCount).append(", dimensions=").append(now.dimensionCount)
          .append(", loadedChunks=").append(now.loadedChunkCount).append("\n");
        // Only detailed samples fill dimensionLoad; now is always detailed here.
        if (!now.dimensionLoad.isEmpty()) {
            for (Map.Entry<String, DimensionLoadSnapshot> entry : now.dimensionLoad.entrySet()) {
                DimensionLoadSnapshot snapshot = entry.getValue();
                sb.append(" - ").append(entry.getKey())
                  .append(" => chunks=").append(snapshot.loadedChunks)
                  .append(", blockEntities=").append(snapshot.blockEntityCount >= 0 ? snapshot.blockEntityCount : "n/a")
                  .append(", entities=").append(snapshot.entityCount)
                  .append('\n');
                if (!snapshot.topEntities.isEmpty()) {
                    sb.append("   topEntities=");
                    // Puts a comma before every entry except the first.
                    int i = 0;
                    for (Map.Entry<String, Integer> top : snapshot.topEntities.entrySet()) {
                        if (i++ > 0) {
                            sb.append(", ");
                        }
                        sb.append(top.getKey()).append(':').append(top.getValue());
                    }
                    sb.append('\n');
                }
            }
        }

        sb.append("\n[SpikeEvents]\n");
        if (spikeEvents.isEmpty()) {
            sb.append(" - none\n");
        } else {
            int idx = 1;
            // Iterates from the deque head, so spikes are numbered oldest first.
            for (SpikeEvent spike : spikeEvents) {
                sb.append(" - #").append(idx++)
                  .append(" tick=").append(spike.serverTick)
                  .append(", ms=").append(DECIMAL_2.format(spike.tickMs))
                  .append(", at=").append(spike.timestamp)
                  .append('\n');
                for (String stackLine : spike.stackTop) {
                    sb.append("    ").append(stackLine).append('\n');
                }
            }
        }

        sb.append("\n[Highlights]\n");
        for (String highlight : highlights) {
            sb.append(" - ").append(highlight).append('\n');
        }
        return sb.toString();
    }

    /**
     * Creates the kc-profiler directory under the path from m_129843_(LevelResource.f_78182_) if
     * it is missing, then writes UTF-8 text to a file named after the current second.
     */
    private static Path writeReportFile(MinecraftServer server, String content) throws IOException {
        Path dir = server.m_129843_(LevelResource.f_78182_).resolve("kc-profiler");
        Files.createDirectories(dir);
        Path file = dir.resolve("profile-" + LocalDateTime.now().format(FILE_TS) + ".txt");
        Files.writeString(
                file,
                content,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE
        );
        return file;
    }

    /**
     * Walks every level from m_129785_, adding up chunk counts and recording them per dimension.
     * Only when includeDetailedWorld is set does it also iterate every entity and read block
     * entities, which only report builds request; periodic samples skip that work.
     */
    private static RuntimeSample captureRuntimeSample(MinecraftServer server, int tick, boolean includeDetailedWorld) {
        MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
        MemoryUsage heap = mem.getHeapMemoryUsage();
        MemoryUsage nonHeap = mem.getNonHeapMemoryUsage();
        ThreadMXBean thread = ManagementFactory.getThreadMXBean();

        int totalChunks = 0;
        int dimensions = 0;
        Map<String, Integer> chunksPerDim = new LinkedHashMap<>();
        Map<String, DimensionLoadSnapshot> dimensionLoad = new LinkedHashMap<>();

        for (ServerLevel level : server.m_129785_()) {
            dimensions++;
            String dimId = level.m_46472_().m_135782_().toString();

            int loadedChunks = readLoadedChunksReflective(level);
            // A -1 from the reflective read is left out of the total but still stored in the
            // per-dimension map.
            if (loadedChunks >= 0) {
                totalChunks += loadedChunks;
            }
            chunksPerDim.put(dimId, loadedChunks);

            if (includeDetailedWorld) {
                int blockEntityCount = readBlockEntityCountReflective(level);
                Map<String, Integer> entityTypeCounts = new LinkedHashMap<>();
                int entityCount = 0;
                for (Entity entity : level.m_8583_()) {
                    entityCount++;
                    String typeId = entity.m_6095_().m_147048_();
                    // Counts entities per type id from m_147048_; merge starts each new id at 1.
                    entityTypeCounts.merge(typeId, 1, Integer::sum);
                }

                List<Map.Entry<String, Integer>> sorted = new ArrayList<>(entityTypeCounts.entrySet());
                // ArrayList.sort is stable, so types with equal counts keep the order in which
                // they were first seen. Only the 8 largest are kept.
                sorted.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()));
                LinkedHashMap<String, Integer> top = new LinkedHashMap<>();
                for (int i = 0; i < Math.min(8, sorted.size()); i++) {
                    Map.Entry<String, Integer> e = sorted.get(i);
                    top.put(e.getKey(), e.getValue());
                }

                dimensionLoad.put(dimId, new DimensionLoadSnapshot(loadedChunks, blockEntityCount, entityCount, top));
            }
        }

        OperatingSystemMXBean osBean = osBean();
        // -1 marks CPU values as unavailable when the com.sun bean is missing;
        // computeAverageRuntime and formatCpu rely on negative values meaning missing.
        double processCpu = osBean != null ? osBean.getProcessCpuLoad() : -1.0D;
        double systemCpu = osBean != null ? osBean.getCpuLoad() : -1.0D;
        long processCpuTime = osBean != null ? osBean.getProcessCpuTime() : -1L;

        return new RuntimeSample(
                tick,
                heap.getUsed(),
                heap.getMax(),
                nonHeap.getUsed(),
                processCpu,
                systemCpu,
                thread.getThreadCount(),
                server.m_7416_(),
                dimensions,
                totalChunks,
                chunksPerDim,
                dimensionLoad,
                processCpuTime
        );
    }

    /**
     * Looks up a public no-argument getLoadedChunksCount on the chunk source's runtime class from
     * m_7726_. A missing method, a non-Integer result or any thrown error gives -1.
     */
    private static int readLoadedChunksReflective(ServerLevel level) {
        try {
            Object chunkSource = level.m_7726_();
            Method method = chunkSource.getClass().getMethod("getLoadedChunksCount");
            Object value = method.invoke(chunkSource);
            return value instanceof Integer integer ? integer : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns the size of the first matching field only when it holds a List; any other type, no
     * match or any error gives -1.
     */
    private static int readBlockEntityCountReflective(ServerLevel level) {
        try {
            // Field names differ between versions, so try each known candidate
            Field field = findField(level.getClass(), "blockEntityList", "blockEntityTickers", "pendingFreshBlockEntities");
            if (field == null) {
                return -1;
            }
            field.setAccessible(true);
            Object value = field.get(level);
            if (value instanceof List<?> list) {
                return list.size();
            }
            return -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Tries the candidate names in order and searches the whole class hierarchy for each one
     * before moving on, so an earlier name found in a superclass wins over a later name declared
     * on the class itself. It returns null when no name matches.
     */
    private static Field findField(Class<?> type, String... candidates) {
        for (String name : candidates) {
            Class<?> current = type;
            while (current != null) {
                try {
                    return current.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * With no samples, it reports zeros and 20 TPS. Otherwise it sorts a copy of the window,
     * leaving the deque order intact.
     */
    private static TickStats computeTickStats() {
        if (tickDurationsNanos.isEmpty()) {
            return new TickStats(0.0D, 0.0D, 0.0D, 20.0D, 0);
        }

        ArrayList<Long> values = new ArrayList<>(tickDurationsNanos);
        long sum = 0L;
        long max = 0L;
        int slowTicks = 0;
        for (Long value : values) {
            sum += value;
            if (value > max) {
                max = value;
            }
            // 50,000,000 ns is 50 ms; a tick of exactly that length counts as slow.
            if (value >= 50_000_000L) {
                slowTicks++;
            }
        }

        Collections.sort(values);
        double avgMs = nanosToMs((double) sum / values.size());
        double maxMs = nanosToMs(max);
        // Nearest-rank 95th percentile: 3600 values give index ceil(3420) - 1 = 3419, and a single
        // value gives index 0.
        int idx95 = Math.min(values.size() - 1, (int) Math.ceil(values.size() * 0.95D) - 1);
        double p95Ms = nanosToMs(values.get(idx95));
        // TPS is estimated from the average tick time and capped at 20: an average of 80 ms gives
        // 12.5, while 40 ms would give 25 and is capped to 20.
        double estTps = avgMs > 0.0D ? Math.min(20.0D, 1000.0D / avgMs) : 20.0D;

        return new TickStats(avgMs, p95Ms, maxMs, estTps, slowTicks);
    }

    /**
     * Negative counts or times, which the JVM reports as undefined, count as 0. Collectors with
     * the same name share one map entry, with the later one winning, while both still add to the
     * totals.
     */
    private static GcRawSnapshot readGcRawSnapshot() {
        long totalCount = 0L;
        long totalTimeMs = 0L;
        Map<String, Long> byCount = new LinkedHashMap<>();
        Map<String, Long> byTime = new LinkedHashMap<>();

        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            long count = gc.getCollectionCount() >= 0 ? gc.getCollectionCount() : 0L;
            long time = gc.getCollectionTime() >= 0 ? gc.getCollectionTime() : 0L;
            byCount.put(gc.getName(), count);
            byTime.put(gc.getName(), time);
            totalCount += count;
            totalTimeMs += time;
        }

        return new GcRawSnapshot(totalCount, totalTimeMs, byCount, byTime);
    }

    /**
     * Each delta is clamped at 0. A collector missing from the baseline uses a baseline of 0, so
     * its full count since JVM start appears.
     */
    private static GcDeltaSnapshot computeGcDelta() {
        GcRawSnapshot current = readGcRawSnapshot();

        long deltaCount = Math.max(0L, current.totalCount - gcCountBaseline);
        long deltaTimeMs = Math.max(0L, current.totalTimeMs - gcTimeBaselineMs);
        LinkedHashMap<String, GcCollectorDelta> perCollector = new LinkedHashMap<>();

        for (Map.Entry<String, Long> e : current.collectorCount.entrySet()) {
            String name = e.getKey();
            long currentCount = e.getValue();
            long currentTime = current.collectorTimeMs.getOrDefault(name, 0L);
            long baseCount = gcCollectorCountBaseline.getOrDefault(name, 0L);
            long baseTime = gcCollectorTimeBaselineMs.getOrDefault(name, 0L);
            perCollector.put(
                    name,
                    new GcCollectorDelta(Math.max(0L, currentCount - baseCount), Math.max(0L, currentTime - baseTime))
            );
        }

        return new GcDeltaSnapshot(deltaCount, deltaTimeMs, perCollector);
    }

    /**
     * Returns -1 ms and 0% when the bean, the baseline or the start time is missing. The busy
     * percent is CPU time divided by wall time, so it can exceed 100 on several cores: 4 s of CPU
     * over 2 s of wall time gives 200%.
     */
    private static CpuDelta computeCpuDelta() {
        OperatingSystemMXBean osBean = osBean();
        if (osBean == null || processCpuTimeBaselineNanos < 0L || startNanos <= 0L) {
            return new CpuDelta(-1L, 0.0D);
        }
        long nowProcessCpuNanos = osBean.getProcessCpuTime();
        if (nowProcessCpuNanos < 0L) {
            return new CpuDelta(-1L, 0.0D);
        }
        long deltaCpuNanos = Math.max(0L, nowProcessCpuNanos - processCpuTimeBaselineNanos);
        // The floor of 1 ns keeps the division defined even when no time has passed.
        long elapsedNanos = Math.max(1L, System.nanoTime() - startNanos);
        double busyPercent = (deltaCpuNanos * 100.0D) / elapsedNanos;
        return new CpuDelta(deltaCpuNanos / 1_000_000L, busyPercent);
    }

    /**
     * Returns the com.sun subtype that has process CPU and memory methods, or null when the
     * platform bean is a different type or the lookup throws.
     */
    private static OperatingSystemMXBean osBean() {
        try {
            java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
            return bean instanceof OperatingSystemMXBean cast ? cast : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static double nanosToMs(double nanos) {
        return nanos / 1_000_000D;
    }

    /**
     * Returns 0 when total is zero or negative; for example, a heap maximum of -1, which
     * MemoryUsage uses for undefined, gives 0%.
     */
    private static double percentage(long value, long total) {
        if (total <= 0L) {
            return 0.0D;
        }
        return (value * 100.0D) / total;
    }

    private static String formatCpu(double load) {
        if (load < 0.0D) {
            return "n/a";
        }
        return DECIMAL_2.format(load * 100.0D) + "%";
    }

    /**
     * Negative values print as n/a, and values under 1024 are printed as bytes. Larger values are
     * divided by 1024 until they fall below it or reach TB: 1536 gives 1.50 KB and 5,368,709,120
     * gives 5.00 GB.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 0) {
            return "n/a";
        }
        if (bytes < 1024L) {
            return bytes + " B";
        }
        double value = bytes;
        String[] units = {"KB", "MB", "GB", "TB"};
        int idx = -1;
        while (value >= 1024.0D && idx < units.length - 1) {
            value /= 1024.0D;
            idx++;
        }
        return String.format(Locale.ROOT, "%.2f %s", value, units[Math.max(0, idx)]);
    }

    /**
     * Drops milliseconds and omits leading zero units: 3,725,000 ms gives 1h 2m 5s, and 59,999 ms
     * gives 59s.
     */
    private static String formatDuration(long millis) {
        long totalSeconds = millis / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    public record StartResult(boolean started, String message) {}

    public record StatusResult(boolean running, String text, long elapsedMs, long remainingSeconds, int spikeThresholdMs, int spikesCaptured) {}

    /**
     * filePath is null when the write failed.
     */
    public record ReportResult(String summary, Path filePath, List<String> highlights, String fullText) {}

    /**
     * stackTop holds at most STACK_LINES_PER_SPIKE formatted frames; serverTick is -1 when no
     * server was reachable.
     */
    public record SpikeEvent(LocalDateTime timestamp, double tickMs, int serverTick, List<String> stackTop) {}

    private record TickStats(double avgMs, double p95Ms, double maxMs, double estimatedTps, int slowTicks) {}

    /**
     * CPU loads are -1 when unavailable; dimensionLoad is empty unless the sample was detailed.
     */
    private record RuntimeSample(
            int serverTick,
            long heapUsedBytes,
            long heapMaxBytes,
            long nonHeapUsedBytes,
            double processCpuLoad,
            double systemCpuLoad,
            int threadCount,
            int playerCount,
            int dimensionCount,
            int loadedChunkCount,
            Map<String, Integer> chunksPerDimension,
            Map<String, DimensionLoadSnapshot> dimensionLoad,
            long processCpuTimeNanos
    ) {}

    /**
     * blockEntityCount is -1 when it could not be read; topEntities holds at most 8 types in
     * descending count order.
     */
    private record DimensionLoadSnapshot(
            int loadedChunks,
            int blockEntityCount,
            int entityCount,
            Map<String, Integer> topEntities
    ) {}

    private record GcRawSnapshot(
            long totalCount,
            long totalTimeMs,
            Map<String, Long> collectorCount,
            Map<String, Long> collectorTimeMs
    ) {}

    private record GcCollectorDelta(long deltaCount, long deltaTimeMs) {}

    private record GcDeltaSnapshot(long deltaCount, long deltaTimeMs, Map<String, GcCollectorDelta> perCollector) {}

    private record CpuDelta(long deltaProcessCpuMs, double estimatedBusyPercent) {}
}
