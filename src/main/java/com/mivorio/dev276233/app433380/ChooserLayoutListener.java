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
        // Nothing happens unless the popup is showing. Then it is shown or dismissed to match isShown().
        // Only showing sends subUiVisibilityChanged(true).
        if (chooserView.isShowingPopup()) {
            if (!chooserView.isShown()) {
                chooserView.getListPopupWindow().dismiss();
            }
            else {
                chooserView.getListPopupWindow().show();
                if (chooserView.provider != null) {
                    chooserView.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }

}
