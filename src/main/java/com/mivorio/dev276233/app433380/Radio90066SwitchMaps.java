/*
 * Holds three static int arrays, each sized to its enum's constant count and indexed by ordinal,
 * that turn PlaylistStatus, PlaybackState and RepeatMode values into small case numbers. The
 * static block fills them once, when the class is first initialized. Constants not listed stay 0,
 * which matches no case. For example, whatever ordinal Stopped has, that slot holds 2, so a switch
 * on the looked-up value lands on case 2.
 */
package com.mivorio.dev276233.app433380;

// Ordinal lookup tables used by switch statements over enums.
final class Radio90066SwitchMaps {
    /**
     * Only ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3; every other status
     * reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus = new int[PlaylistStatus.values().length];
    /**
     * This array and the RepeatMode one are assigned in the static block after the PlaylistStatus
     * entries.
     */
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0. The remaining slots still fill, and class initialization does not fail.
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) { }
        // PlaybackState maps Preparing, Stopped, Playing and Paused to cases 1 to 4.
        $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) { }
        // RepeatMode constants OFF, ONE_TRACK and ALL_TRACKS become cases 1, 2 and 3.
        $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror8) { }
        try {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror9) { }
    }
}
