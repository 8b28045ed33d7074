/*
 * Builds three lookup tables, indexed by enum ordinal, that give constants of PlaylistStatus,
 * PlaybackState and RepeatMode small case numbers. Each table is sized to its enum's constant
 * count, so every ordinal is a valid index.
 */
package com.mivorio.dev276233.app433380;

final class EnumSwitchMaps5 {
    /**
     * Listed constants are numbered from 1 in the order written, and all others keep 0. For
     * example, PlaybackState.Playing maps to 3.
     */
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // A NoSuchFieldError is swallowed, so a constant missing from its enum leaves only that
        // entry at 0 instead of failing class setup.
        try {
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }

        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }

        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }

        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }

        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }

        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
    }
}
