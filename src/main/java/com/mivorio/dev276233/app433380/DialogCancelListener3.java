/*
 * Cancel listener for a Radio85043 dialog, paired with DialogClickListener4, so closing by cancel
 * or by button both leave showingTrackInfo false.
 */
package com.mivorio.dev276233.app433380;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {

  final Radio85043 radio;

  DialogCancelListener3(Radio85043 radio) {
    this.radio = radio;
  }

  /**
   * Clears the flag, so the info dialog no longer counts as showing.
   */
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }
}
