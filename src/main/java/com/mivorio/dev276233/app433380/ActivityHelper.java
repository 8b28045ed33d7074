/*
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;

/**
 * Activity utilities.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** Returns the activity's parent when it is embedded in another activity, else null. */
    public static Object getParent(Activity activity) {
        return activity.getParent();
    }
}
