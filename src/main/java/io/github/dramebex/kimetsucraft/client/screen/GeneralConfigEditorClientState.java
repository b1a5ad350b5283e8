/*
 * Holds, in static fields, the most recent config-editor snapshot and save result, each paired
 * with a counter that every setter call increments. A reader can keep the counter it last saw and
 * compare it with the current one to notice a new arrival, even when the new object equals the old
 * one. reset clears both objects but leaves the counters untouched, so the counters only ever
 * grow.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigEditorSnapshot;
import io.github.dramebex.kimetsucraft.configeditor.GeneralConfigSaveResult;

import javax.annotation.Nullable;

public final class GeneralConfigEditorClientState {

    @Nullable
    private static GeneralConfigEditorSnapshot lastSnapshot;

    private static int snapshotVersion;

    @Nullable
    private static GeneralConfigSaveResult lastSaveResult;

    private static int saveResultVersion;

    private GeneralConfigEditorClientState() {
    }

    public static void setLastSnapshot(GeneralConfigEditorSnapshot snapshot) {
        lastSnapshot = snapshot;
        snapshotVersion++;
    }

    @Nullable
    public static GeneralConfigEditorSnapshot getLastSnapshot() {
        return lastSnapshot;
    }

    public static int getSnapshotVersion() {
        return snapshotVersion;
    }

    public static void setLastSaveResult(GeneralConfigSaveResult saveResult) {
        lastSaveResult = saveResult;
        saveResultVersion++;
    }

    @Nullable
    public static GeneralConfigSaveResult getLastSaveResult() {
        return lastSaveResult;
    }

    public static int getSaveResultVersion() {
        return saveResultVersion;
    }

    public static void reset() {
        lastSnapshot = null;
        lastSaveResult = null;
    }
}
