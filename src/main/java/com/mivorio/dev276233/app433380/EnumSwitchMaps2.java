/*
 * Builds three lookup tables, one per enum, that turn a constant's ordinal into a small case
 * number starting at 1. This lets a switch over PlaylistStatus, PlaybackState or RepeatMode branch
 * on a fixed int. Every table is filled once, in the static initializer, when the class is first
 * used.
 */
package com.mivorio.dev276233.app433380;

final class EnumSwitchMaps2 {
	/**
	 * The table is sized by the enum's constant count. Any ordinal not assigned below keeps the
	 * default 0, which matches no case; for example, any PlaylistStatus other than the three error
	 * values.
	 */
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode;

	static {
		// Each entry is set in its own try, so a NoSuchFieldError for one constant leaves only
		// that slot at 0 and the rest still fill.
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }

		$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
