/*
 * Keeps, in static fields, the latest editor snapshot and save result, each paired with a counter
 * that every setter call increments. A screen can remember a counter value and compare it later to
 * notice that a new value arrived.
 */
package io.github.dramebex.kimetsucraft.client.screen;

import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideEditorSnapshot;
import io.github.dramebex.kimetsucraft.profileeditor.ProfileOverrideSaveResult;

import javax.annotation.Nullable;

public final class ProfileOverrideEditorClientState
{
	@Nullable
	private static ProfileOverrideEditorSnapshot lastSnapshot;

	/**
	 * A change here means a new set call, even if the same snapshot object was passed again.
	 */
	private static int snapshotVersion;

	@Nullable
	private static ProfileOverrideSaveResult lastSaveResult;

	private static int saveResultVersion;

	public static void setLastSnapshot(ProfileOverrideEditorSnapshot snapshot)
	{
		lastSnapshot = snapshot;
		snapshotVersion++;
	}

	@Nullable
	public static ProfileOverrideEditorSnapshot getLastSnapshot()
	{
		return lastSnapshot;
	}

	public static int getSnapshotVersion()
	{
		return snapshotVersion;
	}

	public static void setLastSaveResult(ProfileOverrideSaveResult saveResult)
	{
		lastSaveResult = saveResult;
		saveResultVersion++;
	}

	@Nullable
	public static ProfileOverrideSaveResult getLastSaveResult()
	{
		return lastSaveResult;
	}

	public static int getSaveResultVersion()
	{
		return saveResultVersion;
	}

	/**
	 * The version counters are left as they are, so they keep rising across resets.
	 */
	public static void reset()
	{
		lastSnapshot = null;
		lastSaveResult = null;
	}

	private ProfileOverrideEditorClientState()
	{
	}
}
