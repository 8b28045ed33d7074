/*
 * One helper per page: the first call decides home-as-up from the theme and the parent, and every
 * later call returns that answer.
 */
package com.mivorio.dev276233.app433380;

import android.app.Activity;

/**
 * Tells a page whether its home button shows as up, the same way as HomeUpHelper.
 */
public final class GalleryHelper {

    private boolean homeAsUp;
    private boolean homeAsUpChecked;

    /**
     * Computed once per instance and cached, so later calls ignore their arguments. True when
     * themeName isn't "none" or the activity has a parent.
     */
    public final boolean shouldUseHomeAsUp(Activity a, String themeName) {
        if (!this.homeAsUpChecked) {
            // Example: "none" with no parent gives false; null or any other theme gives true,
            // because equals is called on the literal and the parent is then not checked.
            this.homeAsUp = !"none".equals(themeName) || ActivityHelper.getParent(a) != null;
            this.homeAsUpChecked = true;
        }
        return this.homeAsUp;
    }
}
