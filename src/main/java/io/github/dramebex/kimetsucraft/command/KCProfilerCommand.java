/*
 * Builds the profiler command subtree and turns each subcommand into a call on KCProfilerService,
 * followed by feedback to the command source. Start, stop, status and report drive a profiling
 * session. The spike branch reads or changes the spike monitor's threshold and history. Stop and
 * report share publishReportSummary, which differs only in its closing line, and every handler
 * returns 1.
 */
package io.github.dramebex.kimetsucraft.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import io.github.dramebex.kimetsucraft.profiler.KCProfilerService;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class KCProfilerCommand {
  private KCProfilerCommand() {}

  /**
   * IntegerArgumentType enforces the argument bounds: seconds must lie in 5 to 7200 and ms in 10
   * to 1000, so out-of-range input is rejected before any handler runs.
   */
  public static LiteralArgumentBuilder<CommandSourceStack> buildCategory() {
    return Commands.m_82127_("profiler")
        .then(Commands.m_82127_("start")
            .executes(ctx -> startProfiler(ctx, 0))
            .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(5, 7200))
                .executes(ctx -> startProfiler(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))))
        .then(Commands.m_82127_("stop")
            .executes(KCProfilerCommand::stopProfiler))
        .then(Commands.m_82127_("status")
            .executes(KCProfilerCommand::statusProfiler))
        .then(Commands.m_82127_("report")
            .executes(KCProfilerCommand::reportProfiler))
        .then(Commands.m_82127_("spike")
            .then(Commands.m_82127_("status")
                .executes(KCProfilerCommand::spikeStatus))
            .then(Commands.m_82127_("threshold")
                .then(Commands.m_82129_("ms", IntegerArgumentType.integer(10, 1000))
                    .executes(KCProfilerCommand::spikeSetThreshold)))
            .then(Commands.m_82127_("history")
                .executes(KCProfilerCommand::spikeHistory))
            .then(Commands.m_82127_("clear")
                .executes(KCProfilerCommand::spikeClear)));
  }

  /**
   * Passes the source's m_81377_() to the service and echoes the message the service returns.
   */
  private static int startProfiler(CommandContext<CommandSourceStack> ctx, int durationSeconds) {
    CommandSourceStack src = ctx.getSource();
    KCProfilerService.StartResult result = KCProfilerService.start(src.m_81377_(), durationSeconds);
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] " + result.message()), false);
    // The usage hint is sent after every start attempt, whatever the start result says.
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] Use /kc others profiler status | report | stop"), false);
    return 1;
  }

  private static int stopProfiler(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    // Unlike reportProfiler, this ends the session, and the reason string is passed through to the
    // service.
    KCProfilerService.ReportResult report = KCProfilerService.stopAndReport(src.m_81377_(), "manual stop");
    publishReportSummary(src, report, true);
    return 1;
  }

  private static int statusProfiler(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    KCProfilerService.StatusResult status = KCProfilerService.status(src.m_81377_());
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] " + status.text()), false);
    return 1;
  }

  private static int reportProfiler(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    KCProfilerService.ReportResult report = KCProfilerService.instantReport(src.m_81377_(), "manual snapshot");
    publishReportSummary(src, report, false);
    return 1;
  }

  private static int spikeStatus(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    int threshold = KCProfilerService.getSpikeThresholdMs();
    int spikes = KCProfilerService.getRecentSpikes().size();
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] Spike monitor: threshold=" + threshold + "ms, events=" + spikes), false);
    return 1;
  }

  private static int spikeSetThreshold(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    int threshold = IntegerArgumentType.getInteger(ctx, "ms");
    KCProfilerService.setSpikeThresholdMs(threshold);
    // The threshold is read back from the service instead of echoing the argument, so the message
    // shows the value the service actually holds.
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] New spike threshold: "
        + KCProfilerService.getSpikeThresholdMs() + "ms"), false);
    return 1;
  }

  private static int spikeHistory(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    List<KCProfilerService.SpikeEvent> spikes = KCProfilerService.getRecentSpikes();
    if (spikes.isEmpty()) {
      src.m_288197_(() -> Component.m_237113_("[KCProfiler] No spikes captured."), false);
      return 1;
    }

    src.m_288197_(() -> Component.m_237113_("[KCProfiler] Recent spikes (max 5):"), false);
    // Only the last five entries in list order are shown. With 8 spikes, start is 3 and indices 3
    // to 7 are printed. With 2 spikes, start is 0.
    int start = Math.max(0, spikes.size() - 5);
    for (int i = start; i < spikes.size(); i++) {
      KCProfilerService.SpikeEvent spike = spikes.get(i);
      src.m_288197_(() -> Component.m_237113_(
          "[KCProfiler] tick=" + spike.serverTick()
              + " ms=" + String.format(Locale.ROOT, "%.2f", spike.tickMs())
              + " at=" + spike.timestamp()), false);
      List<String> stack = spike.stackTop();
      // Each spike prints at most four of its stackTop lines, and a spike with an empty stack
      // prints only its header line.
      int maxLines = Math.min(4, stack.size());
      for (int lineIndex = 0; lineIndex < maxLines; lineIndex++) {
        // Copied into a local so the feedback lambda captures an effectively final value.
        String stackLine = stack.get(lineIndex);
        src.m_288197_(() -> Component.m_237113_("[KCProfiler]   " + stackLine), false);
      }
    }
    return 1;
  }

  private static int spikeClear(CommandContext<CommandSourceStack> ctx) {
    CommandSourceStack src = ctx.getSource();
    KCProfilerService.clearSpikeHistory();
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] Spike history cleared."), false);
    return 1;
  }

  private static void publishReportSummary(
      CommandSourceStack src, KCProfilerService.ReportResult report, boolean fromStop) {
    src.m_288197_(() -> Component.m_237113_("[KCProfiler] " + report.summary()), false);
    // A null filePath is reported as an unsaved file through m_81352_ instead of the normal
    // feedback call.
    if (report.filePath() != null) {
      src.m_288197_(() -> Component.m_237113_("[KCProfiler] File: " + report.filePath()), false);
    } else {
      src.m_81352_(Component.m_237113_("[KCProfiler] Could not persist report file."));
    }
    List<String> highlights = report.highlights();
    // At most six highlights are shown, so ten highlights print only the first six.
    int maxLines = Math.min(highlights.size(), 6);
    for (int i = 0; i < maxLines; i++) {
      String line = highlights.get(i);
      src.m_288197_(() -> Component.m_237113_("[KCProfiler] " + line), false);
    }
    // fromStop is true only for stopProfiler, so snapshots from reportProfiler omit this line.
    if (fromStop) {
      src.m_288197_(() -> Component.m_237113_("[KCProfiler] Profiling stopped."), false);
    }
  }
}
