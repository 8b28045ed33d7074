/*
 * Reads the stored playback mode from the app's default shared preferences and turns its name back
 * into a PlaybackMode constant, falling back to STREAM when nothing is stored.
 */
package com.mivorio.dev276233.app433380;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback settings, read from its default shared preferences.
 */
public final class PodcastPreferences {

    /** Key of the playback mode: the name of a PlaybackMode constant. */
    static final String PLAYBACK_MODE = "playback_mode";

    private PodcastPreferences() {
    }

    /** How tracks are played: streamed unless set otherwise. */
    public static PlaybackMode getPlaybackMode(Context context) {
        // Enum.valueOf needs an exact constant name, so a stored string that matches no constant
        // throws IllegalArgumentException instead of falling back to STREAM.
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }
}
