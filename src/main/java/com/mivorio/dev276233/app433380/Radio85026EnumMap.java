/*
 * Lookup tables from enum ordinals to small case numbers for PlaylistStatus, PlaybackState and
 * RepeatMode, filled once when the class loads. Other code indexes a table with a constant's
 * ordinal() and switches on the int it reads. Listed constants get 1, 2, 3 or 4, and every other
 * slot keeps the default 0. Each assignment sits in its own try, so a NoSuchFieldError for one
 * missing constant skips only that slot.
 */
package com.mivorio.dev276233.app433380;

final class Radio85026EnumMap {
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus = new int[PlaylistStatus.values().length];
	/**
	 * Assigned in the static block below, before any of its slots are written.
	 */
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode;

	static {
		try {
			// If ERROR_SAVING has ordinal k, element k holds 1; a constant without an entry reads
			// 0.
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		// Sized from values().length, so every constant's ordinal is a valid index.
		$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState = new int[PlaybackState.values().length];

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode = new int[RepeatMode.values().length];

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};

		try {
			Radio85026EnumMap.$SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError NoSuchFieldError) {};
	}
}
