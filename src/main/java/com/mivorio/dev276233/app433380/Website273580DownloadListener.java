/*
 * Sends a download the Website273580 page starts to whatever app views the link, by an ACTION_VIEW
 * intent built from the URL alone. User agent, content disposition, mime type and length are not
 * used.
 */
package com.mivorio.dev276233.app433380;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link of Website273580 to the app that views its content.
 */
final class Website273580DownloadListener implements DownloadListener {

    final Website273580 site;

    Website273580DownloadListener(Website273580 website) {
        site = website;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // The intent carries only the URI; the mime type is not set, so the system picks a viewer
        // from the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // Started from the page, so the viewer opens on top of it.
            site.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device views it; the page stays as it is.
        }
    }
}
