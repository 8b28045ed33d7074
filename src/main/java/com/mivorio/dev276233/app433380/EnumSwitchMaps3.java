/*
 * Builds lookup tables that map enum ordinals to case numbers from 1 to 4, so code can switch on
 * an int instead of the enum. Each array is sized from its enum's values(), and constants that are
 * not listed keep the default 0.
 */
package com.mivorio.dev276233.app433380;

final class EnumSwitchMaps3 {

    //region Constants

    final static int[] playlistLoadResult = new int[PlaylistStatus.values().length];

    final static int[] playbackState;

    final static int[] repeatMode;

    //endregion

    //region Constructors

    static {
        // Each entry sits in its own try block. A missing enum constant raises NoSuchFieldError,
        // which then skips only that entry and leaves its slot at 0.
        try {
            playlistLoadResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            playlistLoadResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            playlistLoadResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }

        // playbackState and repeatMode are final, so they are assigned here in the static block,
        // with sizes taken from values() when the class initialises.
        playbackState = new int[PlaybackState.values().length];

        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nsfe) {
        }

        repeatMode = new int[RepeatMode.values().length];

        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nsfe) {
        }

        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nsfe) {
        }
    }

    //endregion

}
