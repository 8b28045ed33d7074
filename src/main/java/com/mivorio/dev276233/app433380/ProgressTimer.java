/*
 * Wraps a main looper Handler and a self-reposting tick, so the given task runs about every 500 ms
 * from start until stop.
 */
package com.mivorio.dev276233.app433380;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every half second between start and stop; pages blink their
 * elapsed time with it while paused.
 */
public final class ProgressTimer {

    private static final long PERIOD_MILLIS = 500L;

    /**
     * Bound to the main looper, so the task runs on the UI thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // The repost comes after task.run, so each next run is due 500 ms after the previous
            // one finishes. Calling stop from inside task therefore does not end the cycle.
            handler.postDelayed(this, PERIOD_MILLIS);
        }
    };

    public ProgressTimer(Runnable task) {
        this.task = task;
    }

    /** Starting a running timer starts it over. */
    public void start() {
        handler.removeCallbacks(tick);
        // The first run comes 500 ms after start, not at once.
        handler.postDelayed(tick, PERIOD_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
