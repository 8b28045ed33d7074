/*
 * Stand-in for the device's media hardware (stubs/): under Robolectric a MediaPlayer plays nothing
 * by itself, so every data source gets a MediaInfo here, as a device would decode it. A bundled
 * or stored track lasts TRACK_MILLIS; a network source (http/https) plays as a live stream that
 * lasts STREAM_MILLIS. Preparing takes PREPARE_MILLIS of looper time.
 */
package com.mivorio.dev276233.app433380.device;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class DeviceMedia {

    public static final int TRACK_MILLIS = 30000;
    public static final int STREAM_MILLIS = 3600000;
    public static final int PREPARE_MILLIS = 100;

    private DeviceMedia() {
    }

    /** Gives every data source a MediaInfo, so that playback proceeds as on a device. */
    public static void install() {
        // Any source, even an unreadable one, prepares with a fixed length; a device reads the
        // length from the data and fails sources it cannot decode.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
                isStream(sourceOf(dataSource)) ? STREAM_MILLIS : TRACK_MILLIS, PREPARE_MILLIS));
    }

    /** The string a data source was made from (a path, URL or descriptor's text). */
    static String sourceOf(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return String.valueOf(field.get(dataSource));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    static boolean isStream(String source) {
        return source.startsWith("http://") || source.startsWith("https://");
    }
}
