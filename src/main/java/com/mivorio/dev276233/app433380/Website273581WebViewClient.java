/*
 * Keeps Website273581's loading state in step with its web view. A page start sets both the
 * loading and progress flags and shows the progress view; a page finish clears them and hides it.
 * Each flag is set before the matching show or hide call.
 */
package com.mivorio.dev276233.app433380;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client for Website273581: the progress view shows in place of the refresh item while a
 * page loads.
 */
final class Website273581WebViewClient extends WebViewClient {

    /**
     * The page whose loading flags and progress view this client drives.
     */
    final Website273581 site;

    private Website273581WebViewClient(Website273581 website) {
        site = website;
    }

    /**
     * The byte argument is ignored. It only gives callers a non-private way to reach the private
     * constructor.
     */
    Website273581WebViewClient(Website273581 website, byte b) {
        this(website);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each start sets these flags and each finish clears them, so after a finish both are
        // false whatever happened in between.
        site.loading = true;
        site.progressVisible = true;
        site.showProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        site.loading = false;
        site.progressVisible = false;
        site.hideProgress();
    }
}
