/*
 * Static-only holder. The private constructor prevents instances, and init does nothing with the
 * activity it receives.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;

/**
 * Called by every page in onCreate, right after its create hook. The app starts no outside
 * service here; the pages bind their own services in onStart.
 */
public final class ServiceHelper {

    private ServiceHelper() {
    }

    public static void init(Activity activity) {
    }
}
