/*
 * Shared helpers that tie every page to its row in the page table, set up and title its action
 * bar, and handle the options items common to all pages. getActivityIndex finds a page's row by
 * its class's simple name, and that index is then passed to applyTheme or updateActionBar, which
 * look the title up with getAppTitle. handleOptionsItem lets a page handle home and about the same
 * way and returns false so the page can handle any other item itself.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The page chrome every page shares: its index and title in the page table (R.array.page_classes
 * and R.array.page_titles), its action bar, and the items of the default options menu.
 */
public final class UiHelper {

    /**
     * Only static methods; no instances.
     */
    private UiHelper() {
    }

    /**
     * Returns the index of the context's page in the page table, or -1 when the page is not listed.
     */
    public static int getActivityIndex(Context context) {
        // The table holds simple class names, not full names, so two pages with the same simple
        // name in other packages would share a row.
        String[] classes = context.getResources().getStringArray(R.array.page_classes);
        String name = context.getClass().getSimpleName();
        for (int i = 0; i < classes.length; i++) {
            // The first match wins; if the table held Gallery, Radio85020 in that order, a
            // Radio85020 context would give 1.
            if (classes[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the title of the page at the given index of the page table, or the app's name when
     * the index is not in the table.
     */
    public static String getAppTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.page_titles);
        // Guards both ends, so -1 from getActivityIndex falls back to the app's name instead of
        // throwing.
        if (index >= 0 && index < titles.length) {
            return titles[index];
        }
        return context.getString(R.string.app_name);
    }

    /**
     * Sets whether the action bar shows the logo, and whether home shows as up (back to the start
     * page, see handleOptionsItem).
     */
    public static void setupActionBar(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        // The same flag enables the home button and shows the up indicator, so they never differ.
        actionBar.setHomeButtonEnabled(homeAsUp);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Shows the page's title from the page table in the action bar. */
    public static void applyTheme(Context context, ActionBar actionBar, int index) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getAppTitle(context, index));
    }

    /** Shows the page's title again, as the page comes to the front. */
    public static void updateActionBar(ActionBar actionBar, int index) {
        // A page without an action bar is skipped.
        if (actionBar != null) {
            // The title is looked up with the action bar's themed context, so no Context needs to
            // be passed in.
            actionBar.setTitle(getAppTitle(actionBar.getThemedContext(), index));
        }
    }

    /**
     * Handles the items every page shares: home/up goes back to the start page and the default
     * menu's about item opens dialog 0. Returns false for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(activity, Gallery.class);
                // CLEAR_TOP finishes the activities above a Gallery already in the task rather
                // than stacking a new one over them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launchActivity(activity, intent);
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                // False tells the calling page that the item is its own to handle.
                return false;
        }
    }
}
