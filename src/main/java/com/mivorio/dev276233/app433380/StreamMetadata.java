/*
 * Holds one immutable snapshot of a stream server's status, set once through the constructor and
 * read only through getters. A single shared EMPTY instance stands for no status. The listeners
 * test for it with != rather than by comparing fields, so only that exact instance takes the
 * no-status path, not another instance with equal values.
 */
package com.mivorio.dev276233.app433380;

/**
 * A live stream's status as its server reports it: the song playing, whether the stream is up
 * (any non-zero status is online), listener counts and bitrate in kbit/s.
 */
public final class StreamMetadata {

    /**
     * Created once when the class loads, with an empty song title and every count zero.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0);

    private final String songTitle;
    private final int streamStatus;
    private final int currentListeners;
    private final int uniqueListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int bitrate;

    /**
     * Package-private, so instances come only from code in this package. Values are stored as
     * given with no range checks, so negative counts reach the dialog text unchanged.
     */
    StreamMetadata(String songTitle, int streamStatus, int currentListeners, int uniqueListeners,
            int peakListeners, int maxListeners, int bitrate) {
        this.songTitle = songTitle;
        this.streamStatus = streamStatus;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
    }

    /**
     * The one instance that stands for "no status"; callers compare it by identity.
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public final String getSongTitle() {
        return songTitle;
    }

    public final int getStreamStatus() {
        return streamStatus;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }
}
