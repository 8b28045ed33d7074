/*
 * Turns a millisecond count into an h:mm:ss or m:ss string, and holds parallel tables of byte-unit
 * sizes and names.
 */
package com.mivorio.dev276233.app433380;

public final class TimeFormat {
    /**
     * The L on the first entry makes 1024 to the fourth power a long, since it is larger than an
     * int can hold.
     */
    static final long[] UNIT_SIZES = { 1024L * 1024 * 1024 * 1024, 1024 * 1024 * 1024, 1024 * 1024,
            1024, 1 };
    static final String[] UNIT_NAMES = { "TB", "GB", "MB", "KB", "bytes"};

    public static String formatDuration(int msDuration) {
        // Integer division drops the leftover milliseconds: 3723500 ms becomes 3723 s, which
        // formats as "1:02:03".
        int sec = msDuration / 1000;
        if (sec >= 60 * 60) {
            return String.format("%d:%02d:%02d",
                    sec / (60 * 60),
                    (sec % (60 * 60)) / 60,
                    (sec % 60));
        }
        // Zero, under one second or negative input all fall through to "0:00"; 999 ms gives sec 0.
        if (sec > 0) {
            return String.format("%d:%02d",
                    sec / 60,
                    (sec % 60));
        }
        return "0:00";
    }
}
