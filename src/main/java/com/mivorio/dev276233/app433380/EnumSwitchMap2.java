/*
 * Maps enum ordinals to small case numbers for PlaylistStatus, PlaybackState and RepeatMode, all
 * filled once in the static initializer. Each array has one slot per enum constant. Listed
 * constants get numbers counting up from 1, and unlisted ones stay 0.
 */
package com.mivorio.dev276233.app433380;

// Ordinal lookup tables for switches over these enums
final class EnumSwitchMap2
{
    /**
     * Example: PlaylistStatus.ERROR_LOADING maps to 2, while any PlaylistStatus constant not
     * listed maps to 0 and so matches none of the numbered cases.
     */
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode;

    static
    {
        // Each store has its own try, so if a constant is missing at run time, the
        // NoSuchFieldError skips only that entry and the rest of the table still fills.
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        // Every array is sized by values().length, so any ordinal of that enum indexes within
        // range.
        $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev276233$app433380$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }

    EnumSwitchMap2()
    {
    }
}
