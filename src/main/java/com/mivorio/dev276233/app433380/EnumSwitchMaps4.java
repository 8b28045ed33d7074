/*
 * Maps the constants of PlaylistStatus, PlaybackState and RepeatMode to case numbers starting at
 * 1, so code can switch on these int arrays rather than on the enums. Each array is indexed by
 * ordinal and sized to its enum's constant count; a constant that is not listed keeps 0.
 */
package com.mivorio.dev276233.app433380;

final class EnumSwitchMaps4 {

    /**
     * PlaylistStatus slots: ERROR_SAVING holds 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode;

    static {
        try {
            // Each store has its own try, so a constant that cannot be resolved at run time only
            // leaves its slot at 0 and does not fail class initialisation.
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        // PlaybackState slots: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }

        $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode = new int[RepeatMode.values().length];
        try {
            // Example: the slot at RepeatMode.ONE_TRACK.ordinal() holds 2 and ALL_TRACKS holds 3.
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
