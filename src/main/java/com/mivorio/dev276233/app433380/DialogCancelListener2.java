/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key, so the screen no longer treats that dialog as open.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

    //region Constructors

    DialogCancelListener2(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region DialogInterface.OnCancelListener

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        radio.showingTrackInfo = false;
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
