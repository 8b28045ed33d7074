/*
 * Forwards both change and invalidation notices from an observed data set to the adapter held by
 * the given ActivityChooserView, so its list redraws or resets whenever the source data does.
 */
package com.mivorio.dev276233.app433380;

import android.database.DataSetObserver;

// Propagates data set changes to the chooser view's adapter.
final class ActivityChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;
    
    ActivityChooserDataObserver(ActivityChooserView view) {
        super();
        this.view = view;
    }

    public void onChanged() {
        super.onChanged();
        view.adapter.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        view.adapter.notifyDataSetInvalidated();
    }
}
