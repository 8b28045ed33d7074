/*
 * WebChromeClient bound to a Website273581 that raises the database quota when it is exceeded.
 * Geolocation is granted only while the site's geolocationEnabled flag is set.
 */
package com.mivorio.dev276233.app433380;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class SiteChromeClientAlt extends WebChromeClient {

    final Website273581 site;

    private SiteChromeClientAlt(Website273581 website) {
        site = website;
    }

    /**
     * The byte argument is unused and only picks this package-visible constructor.
     */
    SiteChromeClientAlt(Website273581 website, byte b) {
        this(website);
    }

    @Override
    public final void onExceededDatabaseQuota(String s, String s1, long l, long l1, long l2,
                                              WebStorage.QuotaUpdater quotaupdater) {
        // The int 2 is widened to long, so an estimated size of 5,000,000 bytes yields a quota of
        // 10,000,000 with no int overflow.
        long l3 = l1 * 2;
        quotaupdater.updateQuota(l3);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants for this origin without remembering the choice; nothing is invoked when the flag
        // is false.
        if (site.geolocationEnabled) {
            callback.invoke(origin, true, false);
        }
    }

}
