/*
 * Stand-in for the device's media hardware (stubs/): under Robolectric a MediaPlayer plays nothing
 * by itself, so every data source gets a MediaInfo here, as a device would decode it. A bundled
 * or stored track lasts TRACK_MILLIS; a network source (http/https) plays as a live stream that
 * lasts STREAM_MILLIS. Preparing takes PREPARE_MILLIS of looper time.
 */
package com.mivorio.dev276233.app433380.device;

import org.robolectric.shadows.ShadowMediaPlayer;

public final class DeviceMedia {

    public static final int TRACK_MILLIS = 30000;
    public static final int STREAM_MILLIS = 3600000;
    public static final int PREPARE_MILLIS = 100;

    private DeviceMedia() {
    }

    /** Gives every data source a MediaInfo, so that playback proceeds as on a device. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                isStream(String.valueOf(dataSource)) ? STREAM_MILLIS : TRACK_MILLIS, PREPARE_MILLIS));
    }

    static boolean isStream(String source) {
        return source.startsWith("http://") || source.startsWith("https://");
    }
}
