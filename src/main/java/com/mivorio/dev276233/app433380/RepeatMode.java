/*
 * Three repeat settings, in ordinal order OFF, ONE_TRACK, ALL_TRACKS.
 */
package com.mivorio.dev276233.app433380;

/**
 * What happens at the end of a track: OFF stops after the last track, ONE_TRACK plays the current
 * track again, ALL_TRACKS starts over after the last track.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
