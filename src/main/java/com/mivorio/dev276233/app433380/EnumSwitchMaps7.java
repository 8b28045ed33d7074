/*
 * Builds three int arrays indexed by enum ordinal, filled once in the static initializer, so a
 * switch can turn a PlaylistStatus, PlaybackState or RepeatMode constant into a small case number.
 */
package com.mivorio.dev276233.app433380;

// Lookup tables that map enum constants to switch case numbers.
final class EnumSwitchMaps7
{

    /**
     * Sized from values() so every ordinal has a slot; any constant not assigned below reads as 0.
     */
    static final int errorTypeIds[] = new int[PlaylistStatus.values().length];
    static final int playbackStateIds[];
    static final int repeatModeIds[];

    static 
    {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // only that slot at 0 and the rest are still filled.
        try
        {
            errorTypeIds[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            errorTypeIds[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            errorTypeIds[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError error) { }
        // Numbering restarts at 1 in each table, so Preparing and ERROR_SAVING both get 1; a value
        // only means something within its own array.
        playbackStateIds = new int[PlaybackState.values().length];
        try
        {
            playbackStateIds[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            playbackStateIds[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            playbackStateIds[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            playbackStateIds[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError error) { }
        repeatModeIds = new int[RepeatMode.values().length];
        try
        {
            repeatModeIds[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            repeatModeIds[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError error) { }
        try
        {
            repeatModeIds[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError error) { }
    }
}
