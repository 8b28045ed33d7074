/*
 * WebChromeClient bound to a Website273580 that grants more storage when a database runs out of
 * quota. It also allows geolocation for an origin only while the site's geolocationEnabled flag is
 * true.
 */
package com.mivorio.dev276233.app433380;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class SiteChromeClient extends WebChromeClient {

    final Website273580 site;

    private SiteChromeClient(Website273580 website) {
        site = website;
    }

    /**
     * The byte argument is ignored and only selects this package-visible constructor over the
     * private one.
     */
    SiteChromeClient(Website273580 website, byte b) {
        this(website);
    }

    @Override
    public final void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2,
                                              WebStorage.QuotaUpdater quotaupdater) {
        // l1 is the estimated database size, so twice that is granted; for example, an estimate of
        // 5,000,000 bytes yields a quota of 10,000,000.
        long l3 = l1 * 2L;
        quotaupdater.updateQuota(l3);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Permission is granted for this request only (retain is false); when the flag is off the
        // callback is not called.
        if (site.geolocationEnabled) {
            callback.invoke(origin, true, false);
        }
    }

}
