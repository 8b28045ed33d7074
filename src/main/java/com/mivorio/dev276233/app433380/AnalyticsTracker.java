/*
 * Static hooks, each with an empty body, so any call returns at once with no effect whatever the
 * order or the page calling.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;

/**
 * The points at which the pages report their lifecycle. The app reports to no analytics service,
 * so the hooks record nothing.
 */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    /** Called in a page's onCreate. */
    public static void trackCreate() {
    }

    /** Called in a page's onRestart. */
    public static void trackRestart() {
    }

    /**
     * The activity argument here and in the hooks below is not used.
     */
    public static void trackStart(Activity activity) {
    }

    public static void trackResume(Activity activity) {
    }

    public static void trackPause(Activity activity) {
    }

    public static void trackStop(Activity activity) {
    }

    public static void trackDestroy(Activity activity) {
    }

    public static void trackBackPressed(Activity activity) {
    }

    /** Called by ActivityLauncher before it starts an activity. */
    public static void onActivityLaunch() {
    }
}
