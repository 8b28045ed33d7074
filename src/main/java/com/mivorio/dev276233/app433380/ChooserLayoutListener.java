package com.mivorio.dev276233.app433380;

import android.view.ViewTreeObserver;

// Shows or dismisses the popup on layout, following the view's visibility.
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public final void onGlobalLayout() {
        // Nothing happens unless c() holds. Then f() is shown or dismissed to match isShown().
        // Only showing sends subUiVisibilityChanged(true).
        if (chooserView.c()) {
            if (!chooserView.isShown()) {
                chooserView.f().dismiss();
            }
            else {
                chooserView.f().show();
                if (chooserView.a != null) {
                    chooserView.a.subUiVisibilityChanged(true);
                }
            }
        }
    }

}
