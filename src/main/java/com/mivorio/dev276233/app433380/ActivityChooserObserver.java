/*
 * Forwards each data set change to the chooser view, calling the base handler first and then
 * updateAppearance.
 */
package com.mivorio.dev276233.app433380;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
    final ActivityChooserView view;

    ActivityChooserObserver(ActivityChooserView view) {
        this.view = view;
    }

    public final void onChanged() {
        super.onChanged();
        this.view.updateAppearance();
    }
}
