/*
 * Builds a one-button about dialog titled with the app name, formatting the installed version name
 * into the about message; OK has no listener, so it only dismisses.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds dialog 0 of every page: the about dialog.
 */
public final class DialogFactory {

    /**
     * No instances are made; createDialog is static.
     */
    private DialogFactory() {
    }

    /** The about dialog: the app's name and version. */
    public static Dialog createDialog(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of the app's own package fails, the message is still built, with an
            // empty version.
            version = "";
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_message, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
