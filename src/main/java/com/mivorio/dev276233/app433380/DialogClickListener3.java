/*
 * Clears showingTrackInfo when any button of its dialog is clicked. The which argument is ignored,
 * so every button has the same effect.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

    //region Constructors

    DialogClickListener3(Radio85034 radio) {
        this.radio = radio;
    }

    //endregion

    //region DialogInterface.OnClickListener

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        radio.showingTrackInfo = false;
    }

    //endregion

    //region Properties

    final Radio85034 radio;

    //endregion

}
